// Bukkit API stand-in: not served here.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable{

    private String message;

    /**
     * The real constructor also takes an async flag and recipients.
     */
    public AsyncPlayerChatEvent(Player player, String message){
        super(player);
        this.message = message;
    }

    public String getMessage(){
        return message;
    }

    public void setMessage(String message){
        this.message = message;
    }
}
