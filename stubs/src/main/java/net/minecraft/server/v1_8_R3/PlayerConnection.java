// Minecraft server stand-in: not served here.
package net.minecraft.server.v1_8_R3;

import org.bukkit.entity.Player;

public class PlayerConnection{

    private final Player player;

    PlayerConnection(Player player){
        this.player = player;
    }

    public void sendPacket(Packet packet){
        // Non-chat packets throw ClassCastException here, while the real connection sends any
        // packet.
        player.sendMessage(((PacketPlayOutChat) packet).component.toString());
    }
}
