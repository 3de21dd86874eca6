/*
 * Makes each joining player who is not op and lacks captcha.bypass prove they are human: random
 * words are shown in a hover tooltip, and the player must type the word at a chosen position. The
 * pending answer lives in keywords and a repeating resend task lives in tasks, both keyed by
 * player. The chat, command, move and quit handlers check these maps until the right word is typed
 * or the player is kicked. Chat packets are built through reflection on the server's internal
 * classes, and if those handles are not found, useCaptcha stays false and every handler does
 * nothing.
 */
package com.welvinia.captcha;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class CAPTCHAEventListener implements Listener{


    private RandomWordGenerator rwgen;
    private CAPTCHA plugin;

    /**
     * A player having a key here is what marks them as still under challenge in every handler.
     */
    private ConcurrentHashMap<Player, String> keywords = new ConcurrentHashMap<Player, String>();
    /**
     * Holds the scheduler task id of each pending player's repeating resend, so the task can be
     * cancelled when the challenge ends.
     */
    private ConcurrentHashMap<Player, Integer> tasks   = new ConcurrentHashMap<Player, Integer>();

    /**
     * Set by the first tryCAPTCHA that resolves the player-side handles; it is volatile because
     * the chat handler reads it off the main thread.
     */
    private volatile boolean  useCaptcha = false;

    static Method icbc_a          = null;
    static Constructor ppoc_const = null;
    static Method nmsp_m    = null;
    static Field pcon_f     = null;
    static Method sendp_m   = null;
    static boolean is1_7    = false;

    /**
     * The fourth dot-separated segment of the server class name, which is the versioned package
     * holding the internal classes; it is declared before the static block so getNMSClass can use
     * it there.
     */
    private static String bukkitVersion = Bukkit.getServer().getClass().getName().split("\\.")[3];


    static{
        // Tries the nested serializer class name first and falls back to the top-level name,
        // because the serializer sits in different places on different server builds.
        try {
            icbc_a = getNMSClass("IChatBaseComponent$ChatSerializer").getMethod("a", String.class);
        } catch (Exception e) {
            try {
                icbc_a = getNMSClass("ChatSerializer").getMethod("a", String.class);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        // The chat packet constructor takes a byte on some builds and an int on others; is1_7
        // records which one was found so sendAction passes the matching type.
        try {
            ppoc_const = getNMSClass("PacketPlayOutChat").getConstructor(getNMSClass("IChatBaseComponent"), byte.class);
        } catch (Exception e) {
            try {
                ppoc_const = getNMSClass("PacketPlayOutChat").getConstructor(getNMSClass("IChatBaseComponent"), int.class);
                is1_7 = true;
            } catch (Exception ee) {
                e.printStackTrace();
            }
        }

        bukkitVersion = Bukkit.getServer().getClass().getName().split("\\.")[3];
    }

    public CAPTCHAEventListener(CAPTCHA plugin){
        this.plugin = plugin;
        rwgen = new RandomWordGenerator();
    }


    void tryCAPTCHA(final Player player){

        // Resolve the reflection handles on first use.
        if(nmsp_m == null){
            try{
                nmsp_m = player.getClass().getMethod("getHandle");
                final Object nmsp = nmsp_m.invoke(player);
                pcon_f = nmsp.getClass().getField("playerConnection");
                final Object pcon = pcon_f.get(nmsp);

                sendp_m = pcon.getClass().getMethod("sendPacket", getNMSClass("Packet"));

                // The challenge runs only if the static block also found the serializer method and
                // packet constructor; these handles are shared by all players.
                useCaptcha = icbc_a != null && ppoc_const != null;
            }catch(Exception e){
                useCaptcha = false;
                e.printStackTrace();
            }
        }


        // Abort CAPTCHA if reflection failed.
        if(!useCaptcha){
            return;
        }


        String[] words = rwgen.getWords(plugin.config.word_length, plugin.config.word_count);
        // Picks the answer position from 0 to word_count-1; with the defaults, index 2 selects the
        // third of four words.
        final int keyword_index = new Random().nextInt(plugin.config.word_count);
        keywords.put(player, words[keyword_index]);




        // Converts the zero-based index to the ordinal shown to the player, e.g. 2 becomes "3rd".
        final String ith = getIndexStr(keyword_index);


        if(plugin.DEBUG) {
            System.out.println("[CAPTCHA]: "+words[keyword_index]);
            System.out.println("[CAPTCHA]: "+keyword_index);
        }

        // Generate the word list for the hover tooltip in the message.
        final StringBuilder wordlist = new StringBuilder();
        for(int i=0; i<words.length; i++){
            wordlist.append(words[i]);
            if(i<words.length-1){
                wordlist.append("\n");
            }
        }


        // Construct the CAPTCHA message.
        String main_msg = "{\"text\":\""+ plugin.config.captcha_message.replace("%index%", ith);
        main_msg = main_msg.replace("%captcha%", "\", \"extra\":[{\"text\":\"&bHERE\",\"hoverEvent\":{\"action\":\"show_text\",\"value\":\""+wordlist.toString()+"\"}}]}");
        // Color codes are translated after the JSON is assembled so that the '&b' before HERE is
        // converted too.
        final String captcha_msg = ChatColor.translateAlternateColorCodes('&', main_msg);


        // Sends the prompt as a chat packet 20 ticks after join and then every 200 ticks until
        // cancelled; the containsKey check skips sending once the answer entry is gone.
        final int taskID = plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable(){
            @Override
            public void run() {
                if(keywords.containsKey(player)){
                    sendAction(player, captcha_msg);
                }
            }


            private void sendAction(Player p, String msg){
                try {
                    final Object icbc = icbc_a.invoke(null, msg);
                    // Passes 1 as a byte or an int to match the constructor signature found in the
                    // static block.
                    final Object ppoc = !is1_7 ? ppoc_const.newInstance(icbc, (byte) 1) : ppoc_const.newInstance(icbc, 1);
                    final Object nmsp = nmsp_m.invoke(p);
                    final Object pcon = pcon_f.get(nmsp);
                    sendp_m.invoke(pcon, ppoc);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }, 20L, 200L);


        tasks.put(player, taskID);
    }



    /**
     * Ops and holders of captcha.bypass are never challenged.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onJoin(final PlayerJoinEvent event){
        final Player player = event.getPlayer();
        if(player.isOp() || player.hasPermission("captcha.bypass")){
            return;
        }
        tryCAPTCHA(player);
    }



    /**
     * Indexes 0, 1 and 2 give 1st, 2nd and 3rd; higher ones use the number plus "-th", e.g. index
     * 4 gives "5-th".
     */
    private String getIndexStr(int index){
        index++;

        String ret = ""+index+"-th";
        switch(index){
            default: break;
            case 1:  ret = "1st"; break;
            case 2:  ret = "2nd"; break;
            case 3:  ret = "3rd"; break;
        }

        return ret;
    }





    /**
     * Runs at LOWEST priority so the answer is checked before other chat handlers. Only the first
     * space-separated token is compared, case-sensitively, with the keyword. Either way the
     * message is blanked and cancelled so other players never see it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(final AsyncPlayerChatEvent event){
        if(!useCaptcha) return;
        final Player player = event.getPlayer();
        if(keywords.containsKey(player)){

            // The resend stops as soon as the player chats, whether or not the answer is right.
            plugin.getServer().getScheduler().cancelTask(tasks.get(player));

            final String message = event.getMessage();
            final String words[] = message.split(" ");

            if(words.length > 0 && words[0].equals(keywords.get(player))){
                keywords.remove(player);
                tasks.remove(player);
                player.sendMessage(plugin.config.success_message);
                event.setMessage("");
                event.setCancelled(true);
            }else{
                player.sendMessage(plugin.config.fail_message);
                event.setMessage("");
                event.setCancelled(true);
                // The chat event fires asynchronously, so the kick is deferred to a synchronous
                // task on the server thread.
                plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable(){
                    @Override
                    public void run() {
                        player.kickPlayer(plugin.config.fail_message);
                    }
                });
            }
        }
    }


    /**
     * Typing the keyword as a command, e.g. "/aBcD", also passes the challenge and lets that
     * command through; any other command is cancelled while the challenge is pending.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerCommandPreprocess(final PlayerCommandPreprocessEvent event){
        if(!useCaptcha) return;
        final Player player = event.getPlayer();
        if(keywords.containsKey(player)){

            final String message = event.getMessage();
            final String words[] = message.split(" ");

            if(words.length > 0 && words[0].equals("/"+keywords.get(player))){
                plugin.getServer().getScheduler().cancelTask(tasks.remove(player));
                keywords.remove(player);
            }else{
                event.setCancelled(true);
            }
        }
    }


    /**
     * Drops the pending challenge and stops its resend task so the maps do not keep holding the
     * departed player.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPlayerQuit(final PlayerQuitEvent event){
        if(!useCaptcha) return;
        final Player player = event.getPlayer();
        if(keywords.containsKey(player)){
            plugin.getServer().getScheduler().cancelTask(tasks.remove(player));
            keywords.remove(player);
        }
    }


    /**
     * Pending players keep their horizontal position: X and Z are reset to the starting point on
     * each move, while height and view direction may still change.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPlayerMove(final PlayerMoveEvent event){
        if(!this.useCaptcha) return;
        final Player player = event.getPlayer();

        if(keywords.containsKey(player)){
            Location  from = event.getFrom();
            Location    to = event.getTo().clone();

            to.setX(from.getX());
            to.setZ(from.getZ());

            event.setTo(to);
        }
    }





    /**
     * Produces words of random mixed-case letters: each character gets a letter offset from 0 to
     * 25 added to either the 'a' or the 'A' code point, each with equal chance.
     */
    class RandomWordGenerator {

        private Random RAND = new Random();

        private RandomWordGenerator(){}

        private String getWord(final int length) {
            final StringBuilder sb = new StringBuilder();
            for(int i = 0; i < length; i++) {
                sb.append((char)(RAND.nextInt(26) + (RAND.nextInt(2) == 0 ? 0x61 : 0x41)));
            }
            return sb.toString();
        }

        private String[] getWords(final int length, final int count){
            final String[] words = new String[count];

            for(int i=0; i<count; i++){
                words[i] = getWord(length);
            }

            return words;
        }
    }


    /**
     * Returns null instead of throwing when the class is missing; the static block's getMethod
     * calls then throw, which sends them into their fallback catch blocks.
     */
    private static Class getNMSClass(String className)
    {
        try
        {
            return Class.forName("net.minecraft.server." + bukkitVersion + "." + className);
        }
        catch (Exception e)
        {
            if(CAPTCHA.DEBUG) e.printStackTrace();
        }

        return null;
    }

    /**
     * Derives the version segment from the server class's package name instead of the cached
     * field, and lets ClassNotFoundException propagate instead of returning null.
     */
    private static Class<?> getNmsClass(String nmsClassName) throws ClassNotFoundException {
        return Class.forName("net.minecraft.server." + Bukkit.getServer().getClass().getPackage().getName().replace(".", ",").split(",")[3] + "." + nmsClassName);
    }

}
