package org.bukkit.potion;

/**
 * Stand-in for Bukkit's potion effect types: only the one the plug-in asks about.
 */
public enum PotionEffectType {
    INVISIBILITY
}
