// Minecraft server stand-in: not served here.
package net.minecraft.server.v1_8_R3;

public interface Packet{
}
