package net.minecraft.server.v1_8_R3;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for Minecraft 1.8's scoreboard team packet, with the fields the plug-in sets: a team
 * name, b display name, c prefix, d suffix, e name tag visibility, g members, h mode (0 creates
 * the team, 1 removes it).
 */
public class PacketPlayOutScoreboardTeam implements Packet {

    public String a;
    public String b;
    public String c;
    public String d;
    public String e;
    public Collection<String> g = new ArrayList<>();
    public int h;
}
