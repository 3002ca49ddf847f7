package me.clip.placeholderapi;

import org.bukkit.entity.Player;

/**
 * Stand-in for the PlaceholderAPI plug-in: knows %player_name% alone; other placeholders stay as
 * they are.
 */
public class PlaceholderAPI {

    public static String setPlaceholders(Player player, String text) {
        return text.replace("%player_name%", player.getName());
    }
}
