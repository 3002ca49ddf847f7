package org.bukkit.event;

/**
 * Stand-in for Bukkit's Listener: a class holding event handlers.
 */
public interface Listener {
}
