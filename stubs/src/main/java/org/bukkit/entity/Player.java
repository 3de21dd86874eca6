// Bukkit API stand-in: not served here.
package org.bukkit.entity;

public interface Player{

    boolean isOp();

    boolean hasPermission(String permission);

    void sendMessage(String message);

    void kickPlayer(String message);
}
