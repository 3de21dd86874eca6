package com.welvinia.captcha;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CAPTCHATest{

    static ByteArrayOutputStream out = new ByteArrayOutputStream();
    static File config = new File("plugins/CAPTCHA/config.yml");
    static CraftServer server;
    static CAPTCHA plugin;

    @BeforeAll
    static void load() throws Exception{
        // Removes any config left by an earlier run so saveDefaultConfig writes the bundled one
        // again.
        config.delete();
        System.setOut(new PrintStream(out, true));
        server = new CraftServer();
        plugin = (CAPTCHA) server.load(new File("target/classes"));
    }

    static void ticks(int count){
        for(int i = 0; i < count; i++) server.tick();
    }

    static CraftPlayer join(String line){
        server.dispatch("join " + line);
        // Twenty ticks, so anything due soon after joining has happened before the caller inspects
        // the player.
        ticks(20);
        return server.players.get(line.split(" ")[0]);
    }

    static boolean printed(String text){
        return out.toString().contains(text);
    }

    static String last(CraftPlayer player){
        return player.shown.get(player.shown.size() - 1);
    }

    /** The word that the last prompt names, once its words are checked. */
    static String keyword(CraftPlayer player, int length, int count){
        // The first extra part's hover text lists the words one per line, and the top-level text's
        // digits give a one-based index, so a lone 3 picks words[2].
        JsonObject prompt = JsonParser.parseString(last(player)).getAsJsonObject();
        String[] words = prompt.getAsJsonArray("extra").get(0).getAsJsonObject().getAsJsonObject("hoverEvent").get("value").getAsString().split("\n");
        assertEquals(count, words.length);
        for(String word : words) assertTrue(word.matches("[a-zA-Z]{" + length + "}"));
        return words[Integer.parseInt(prompt.get("text").getAsString().replaceAll("\\D", "")) - 1];
    }

    @Test
    void joinPrompts(){
        CraftPlayer ann = join("ann"), bob = join("bob op"), cat = join("cat captcha.bypass");
        keyword(ann, 4, 4);
        ticks(400);
        assertTrue(bob.shown.isEmpty() && cat.shown.isEmpty());
    }

    @Test
    void reminds(){
        CraftPlayer dan = join("dan");
        // Only the prompt is shown for 219 ticks after joining, a second message arrives on the
        // 220th, and after the answer 400 ticks add just one more.
        ticks(199);
        assertEquals(1, dan.shown.size());
        ticks(1);
        server.dispatch("chat dan " + keyword(dan, 4, 4));
        ticks(400);
        assertEquals(3, dan.shown.size());
    }

    @Test
    void answerPassesOrKicks(){
        CraftPlayer eve = join("eve"), fay = join("fay"), gus = join("gus");
        String word = keyword(fay, 4, 4);
        server.dispatch("chat eve " + keyword(eve, 4, 4) + " more");
        // XOR with 32 flips an ASCII letter's case, 'a' (97) to 'A' (65), so a case change alone
        // must fail.
        server.dispatch("chat fay " + (char) (word.charAt(0) ^ 32) + word.substring(1));
        server.dispatch("chat gus");
        assertEquals(plugin.config.success_message, last(eve));
        assertEquals(plugin.config.fail_message, last(fay));
        assertEquals(plugin.config.fail_message, last(gus));
        // Nothing is broadcast and nobody is kicked within the same tick, because the kick waits
        // for the next one.
        assertFalse(printed("<") || printed("kicked"));
        ticks(1);
        assertTrue(printed("fay was kicked: " + plugin.config.fail_message) && printed("gus left") && !printed("eve was"));
    }

    @Test
    void commandsWaitForAnswer(){
        CraftPlayer hal = join("hal");
        server.dispatch("chat hal /hal");
        assertFalse(printed("command /hal"));
        server.dispatch("chat hal " + keyword(hal, 4, 4));
        server.dispatch("chat hal /hal");
        assertTrue(printed("command /hal"));
    }

    @Test
    void movesKeepXAndZ(){
        CraftPlayer ivy = join("ivy");
        // Before the answer, the move ends at 0 60 0: X and Z are held, Y follows.
        server.dispatch("move ivy 5 60 7");
        server.dispatch("chat ivy " + keyword(ivy, 4, 4));
        server.dispatch("move ivy 5 70 7");
        assertTrue(printed("ivy is at 0.0 60.0 0.0") && printed("ivy is at 5.0 70.0 7.0"));
    }

    @Test
    void quitDropsChallenge(){
        CraftPlayer jon = join("jon");
        server.dispatch("quit jon");
        // After quitting, 400 ticks bring jon nothing more, and rejoining under the same name
        // gives a different prompt.
        ticks(400);
        assertEquals(1, jon.shown.size());
        assertNotEquals(last(jon), last(join("jon")));
    }

    @Test
    void settings() throws Exception{
        byte[] saved = Files.readAllBytes(config.toPath());
        Files.write(config.toPath(), "word_length: 6\nword_count: 2\nsuccess_message: '&dYes'".getBytes());
        plugin.config.reloadConfig();
        assertEquals("§dYes §c [VK] : Some error occured.", plugin.config.success_message + " " + plugin.config.error_msg);
        keyword(join("kim"), 6, 2);
        Files.write(config.toPath(), saved);
        plugin.config.reloadConfig();
    }
}
