package net.pelnovia.eazynick.api;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

/**
 * Stand-in for the EazyNick plug-in's API: a nicked player's name is the nick, and the real name is
 * kept here.
 */
public class NickManager {

    private static final Map<Player, String> REAL_NAMES = new HashMap<>();
    private final Player player;

    public NickManager(Player player) {
        this.player = player;
    }

    public boolean isNicked() {
        return REAL_NAMES.containsKey(player);
    }

    public String getRealName() {
        return REAL_NAMES.getOrDefault(player, player.getName());
    }

    public void nickPlayer(String nick) {
        REAL_NAMES.putIfAbsent(player, player.getName());
        player.setName(nick);
    }
}
