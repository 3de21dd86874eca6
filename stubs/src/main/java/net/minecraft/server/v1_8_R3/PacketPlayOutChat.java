// Minecraft server stand-in: not served here.
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutChat implements Packet{

    final IChatBaseComponent component;

    public PacketPlayOutChat(IChatBaseComponent component, byte type){
        this.component = component;
    }
}
