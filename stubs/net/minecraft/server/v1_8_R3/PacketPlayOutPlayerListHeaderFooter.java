package net.minecraft.server.v1_8_R3;

/**
 * Stand-in for Minecraft 1.8's tab list packet: a is the header, b the footer.
 */
public class PacketPlayOutPlayerListHeaderFooter implements Packet {

    public IChatBaseComponent a;
    public IChatBaseComponent b;
}
