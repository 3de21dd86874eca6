// Minecraft server stand-in: not served here.
package org.bukkit.craftbukkit.v1_8_R3;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.*;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.*;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class CraftServer implements Server, PluginManager, BukkitScheduler{

    public final Map<String, CraftPlayer> players = new HashMap<>();

    private final List<Map.Entry<Method, Listener>> handlers = new ArrayList<>();
    private final Map<Integer, Runnable> tasks = new TreeMap<>();
    private long ticks;
    private int lastId;

    public CraftServer(){
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception{
        CraftServer server = new CraftServer();
        server.load(new File(args[0]));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            Scanner in = new Scanner(System.in);
            while(in.hasNextLine()) lines.add(in.nextLine());
            lines.add("stop");
        });
        console.setDaemon(true);
        console.start();
        while(true){
            for(String line; (line = lines.poll()) != null; server.dispatch(line)){
                if(line.equals("stop")) return;
            }
            server.tick();
            Thread.sleep(50);
        }
    }

    public JavaPlugin load(File jarOrFolder) throws Exception{
        ClassLoader loader = new URLClassLoader(new URL[]{jarOrFolder.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try(InputStream in = loader.getResourceAsStream("plugin.yml")){
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
        plugin.init(this, new File("plugins", (String) description.get("name")));
        plugin.onEnable();
        return plugin;
    }

    public void dispatch(String line){
        String[] words = line.split(" ");
        try{
            String name = words[1];
            CraftPlayer player = players.get(name);
            if(words[0].equals("join")){
                player = new CraftPlayer(name, Arrays.asList(words).subList(2, words.length));
                players.put(name, player);
                System.out.println(name + " joined");
                fire(new PlayerJoinEvent(player));
            }else if(player == null){
                throw new IllegalArgumentException();
            }else if(words[0].equals("chat")){
                String text = line.replaceFirst("\\S+ \\S+ ?", "");
                if(text.startsWith("/")){
                    if(!fire(new PlayerCommandPreprocessEvent(player, text)).isCancelled()) System.out.println("Unknown command " + text);
                }else{
                    // Fired on the calling thread, whereas in Bukkit this event usually runs
                    // asynchronously, off the main thread.
                    AsyncPlayerChatEvent event = fire(new AsyncPlayerChatEvent(player, text));
                    if(!event.isCancelled()) System.out.println("<" + name + "> " + event.getMessage());
                }
            }else if(words[0].equals("move")){
                Location to = new Location(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                PlayerMoveEvent event = fire(new PlayerMoveEvent(player, player.location.clone(), to));
                if(!event.isCancelled()) player.location = event.getTo();
                System.out.println(name + " is at " + player.location.getX() + " " + player.location.getY() + " " + player.location.getZ());
            }else if(words[0].equals("quit")){
                System.out.println(name + " left");
                fire(new PlayerQuitEvent(player));
                players.remove(name);
            }else{
                throw new IllegalArgumentException();
            }
        }catch(IllegalArgumentException | IndexOutOfBoundsException e){
            System.out.println("usage: join NAME [op] [PERMISSION...] | chat NAME TEXT | move NAME X Y Z | quit NAME | stop");
        }
    }

    /** Only the cancellable events can be cancelled. */
    private <T extends PlayerEvent> T fire(T event){
        for(Map.Entry<Method, Listener> handler : handlers){
            Method method = handler.getKey();
            if(method.getParameterTypes()[0].isInstance(event) && !(event.isCancelled() && method.getAnnotation(EventHandler.class).ignoreCancelled())){
                try{
                    method.invoke(handler.getValue(), event);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return event;
    }

    public void tick(){
        ticks++;
        for(Runnable task : new ArrayList<>(tasks.values())) task.run();
    }

    public BukkitScheduler getScheduler(){
        return this;
    }

    public PluginManager getPluginManager(){
        return this;
    }

    public void registerEvents(Listener listener, Plugin plugin){
        // Only public methods are picked up here, whereas Bukkit also registers non-public
        // @EventHandler methods declared in the listener's class.
        for(Method method : listener.getClass().getMethods()){
            if(method.isAnnotationPresent(EventHandler.class)) handlers.add(new AbstractMap.SimpleEntry<>(method, listener));
        }
        handlers.sort(Comparator.comparing(handler -> handler.getKey().getAnnotation(EventHandler.class).priority()));
    }

    /** A period of 0 runs it once. */
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period){
        int id = ++lastId;
        long[] next = {ticks + delay};
        tasks.put(id, () -> {
            if(tasks.containsKey(id) && next[0] <= ticks){
                // A period of 0 cancels after one run, whereas CraftBukkit's scheduler treats 0 as
                // 1 and repeats every tick.
                if(period > 0) next[0] += period; else cancelTask(id);
                task.run();
            }
        });
        return id;
    }

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task){
        return scheduleSyncRepeatingTask(plugin, task, 1, 0);
    }

    public void cancelTask(int taskId){
        tasks.remove(taskId);
    }
}
