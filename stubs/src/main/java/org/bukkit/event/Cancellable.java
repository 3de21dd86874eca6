// Bukkit API stand-in: not served here.
package org.bukkit.event;

public interface Cancellable{

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
