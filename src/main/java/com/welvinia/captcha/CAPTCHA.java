/*
 * On enable, writes the default config if none exists, builds the settings from it, then registers
 * the event listener.
 */
package com.welvinia.captcha;

import org.bukkit.plugin.java.JavaPlugin;

public class CAPTCHA extends JavaPlugin{

    static boolean DEBUG = false;

    CAPTCHAConfig config;



    @Override
    public void onEnable(){
        saveDefaultConfig();
        config = new CAPTCHAConfig(this, getConfig());
        getServer().getPluginManager().registerEvents(new CAPTCHAEventListener(this), this);
    }

}
