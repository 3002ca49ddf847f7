package net.minecraft.server.v1_8_R3;

/**
 * Stand-in for Minecraft 1.8's packet type: something sent to a player's connection.
 */
public interface Packet {
}
