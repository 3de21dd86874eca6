// Bukkit API stand-in: not served here.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Times are in ticks, 20 a second. */
public interface BukkitScheduler{

    int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);

    int scheduleSyncDelayedTask(Plugin plugin, Runnable task);

    void cancelTask(int taskId);
}
