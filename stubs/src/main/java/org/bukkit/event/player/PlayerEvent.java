// Bukkit API stand-in: not served here.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** Those that implement Cancellable take their flag from here. */
public abstract class PlayerEvent extends Event{

    private final Player player;
    private boolean cancelled;

    public PlayerEvent(Player player){
        this.player = player;
    }

    public Player getPlayer(){
        return player;
    }

    public boolean isCancelled(){
        return cancelled;
    }

    public void setCancelled(boolean cancel){
        cancelled = cancel;
    }
}
