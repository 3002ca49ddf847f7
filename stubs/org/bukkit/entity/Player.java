package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.v1_8_R3.PlayerConnection;

import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffectType;

/**
 * Stand-in for Bukkit's Player and CraftBukkit's CraftPlayer, which is also its own server-side
 * handle: getHandle() gives the object holding the playerConnection that packets are sent to.
 */
public class Player extends CommandSender {

    public final PlayerConnection playerConnection = new PlayerConnection(this);
    public final Set<Player> hidden = new HashSet<>();
    public final Set<PotionEffectType> effects = new HashSet<>();
    private String displayName;
    private String playerListName;

    public Player(String name, String... permissions) {
        super(name, permissions);
        displayName = playerListName = name;
    }

    public Player getHandle() {
        return this;
    }

    /**
     * For the EazyNick stand-in: a nicked player's name is the nick.
     */
    public void setName(String name) {
        this.name = name;
    }

    public boolean canSee(Player player) {
        return !hidden.contains(player);
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.contains(type);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPlayerListName() {
        return playerListName;
    }

    public void setPlayerListName(String playerListName) {
        // Unlike CraftBukkit, which resets a null name to the player's name, null throws here.
        if (!playerListName.equals(this.playerListName))
            System.out.println("[tab " + name + "] " + playerListName);
        this.playerListName = playerListName;
    }
}
