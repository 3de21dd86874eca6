// Bukkit API stand-in: not served here.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin{

    private Server server;
    private File configFile;
    private FileConfiguration config;

    /** Called by the server before onEnable. */
    public void init(Server server, File dataFolder){
        this.server = server;
        configFile = new File(dataFolder, "config.yml");
    }

    public void onEnable(){
    }

    public Server getServer(){
        return server;
    }

    public FileConfiguration getConfig(){
        if(config == null) reloadConfig();
        return config;
    }

    public void reloadConfig(){
        // Unlike Bukkit's, sets no defaults from the bundled config.yml, so missing keys stay
        // missing.
        config = new FileConfiguration(configFile);
    }

    public void saveDefaultConfig(){
        if(configFile.exists()) return;
        configFile.getParentFile().mkdirs();
        try(InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")){
            Files.copy(in, configFile.toPath());
        }catch(IOException e){
            throw new UncheckedIOException(e);
        }
    }
}
