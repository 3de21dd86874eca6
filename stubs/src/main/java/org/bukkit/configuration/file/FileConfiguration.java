// Bukkit API stand-in: not served here.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** The top-level keys of a YAML file. */
public class FileConfiguration{

    private final Map<String, Object> values = new HashMap<>();

    /**
     * Bukkit's FileConfiguration is abstract and has no File constructor; this one reads the file
     * at once.
     */
    public FileConfiguration(File file){
        try(InputStream in = new FileInputStream(file)){
            Map<String, Object> map = new Yaml().load(in);
            if(map != null) values.putAll(map);
        }catch(IOException e){
            // A missing file reads as empty.
            if(file.exists()) e.printStackTrace();
        }
    }

    public String getString(String path, String def){
        Object value = values.get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def){
        Object value = values.get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public void set(String path, Object value){
        values.put(path, value);
    }
}
