/*
 * Reads the plugin's CAPTCHA settings from a Bukkit configuration into plain fields and turns '&'
 * color markers into '§' so the messages can be sent as they are. reloadConfig rereads the file
 * before loading, and save writes the error message back with '§' turned into '&' again.
 */
package com.welvinia.captcha;

import java.util.Calendar;

import org.bukkit.configuration.file.FileConfiguration;

public class CAPTCHAConfig{

    static Calendar CALENDAR = Calendar.getInstance();

    String error_msg;

    int word_length;
    int word_count;

    String captcha_message;

    String success_message;
    String fail_message;



    CAPTCHA plugin;


    CAPTCHAConfig(final CAPTCHA plugin, final FileConfiguration config){
        this.plugin = plugin;
        load(config);
    }




    public void reloadConfig(){
        plugin.reloadConfig();
        load(plugin.getConfig());
    }


    /**
     * Each key falls back to a built-in default when it is missing, so an empty configuration
     * still gives four words of four letters.
     */
    void load(final FileConfiguration config){
        error_msg = config.getString("error_msg", "&c [VK] : Some error occured.").replace('&', '§');

        word_length   = config.getInt("word_length", 4);
        word_count    = config.getInt("word_count", 4);

        captcha_message = config.getString("captcha_message", "&e[CAPTCHA]: Type the &a%index% &eword you see in %captcha%").replace('&', '§');

        success_message = config.getString("success_message", "&a[CAPTCHA]: You seem to be a human!").replace('&', '§');
        fail_message    = config.getString("fail_message", "&c[CAPTCHA]: You do not appear to be a human!").replace('&', '§');
    }


    void setErrorMsg(String msg){
        error_msg = msg.replace('&', '§');
    }
    String getErrorMsg(){
        return error_msg;
    }

    void save(final FileConfiguration config){
        config.set("error_msg", error_msg.replace('§', '&'));
    }

}
