// Bukkit API stand-in: not served here.
package org.bukkit.event;

public enum EventPriority{
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
