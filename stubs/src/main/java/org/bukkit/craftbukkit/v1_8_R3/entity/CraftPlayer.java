// Minecraft server stand-in: not served here.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.v1_8_R3.EntityPlayer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.entity.Player;

public class CraftPlayer implements Player{

    /** Oldest first. */
    public final List<String> shown = new ArrayList<String>();
    public Location location = new Location(0, 64, 0);

    private final String name;
    /** "op" has every permission. */
    private final List<String> permissions;

    public CraftPlayer(String name, List<String> permissions){
        this.name = name;
        this.permissions = permissions;
    }

    public EntityPlayer getHandle(){
        // Makes a new handle on each call, whereas CraftBukkit returns the player's one entity.
        return new EntityPlayer(this);
    }

    public boolean isOp(){
        return permissions.contains("op");
    }

    public boolean hasPermission(String permission){
        return isOp() || permissions.contains(permission);
    }

    public void sendMessage(String message){
        System.out.println("[to " + name + "] " + message);
        shown.add(message);
    }

    public void kickPlayer(String message){
        // Quits at once without a PlayerKickEvent, unlike CraftBukkit's kick.
        System.out.println(name + " was kicked: " + message);
        ((CraftServer) Bukkit.getServer()).dispatch("quit " + name);
    }
}
