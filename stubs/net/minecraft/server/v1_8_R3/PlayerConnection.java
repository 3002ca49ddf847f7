package net.minecraft.server.v1_8_R3;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * Stand-in for Minecraft 1.8's player connection: keeps the packets sent to the player and prints
 * each with its fields.
 */
public class PlayerConnection {

    public final List<Packet> packets = new ArrayList<>();
    private final Player player;

    public PlayerConnection(Player player) {
        this.player = player;
    }

    public void sendPacket(Packet packet) throws IllegalAccessException {
        packets.add(packet);

        StringBuilder line = new StringBuilder("[packet to " + player.getName() + "] " + packet.getClass().getSimpleName());
        for (Field field : packet.getClass().getDeclaredFields())
            line.append(' ').append(field.getName()).append('=').append(field.get(packet));
        System.out.println(line);
    }
}
