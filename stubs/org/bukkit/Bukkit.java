package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

/**
 * Stand-in for Bukkit's static access to the running server (see CraftServer). The stand-in
 * server is its own scheduler.
 */
public final class Bukkit {

    private static CraftServer server;

    public static void setServer(CraftServer server) {
        // Overwrites freely; Bukkit refuses a second server.
        Bukkit.server = server;
    }

    public static CraftServer getServer() {
        return server;
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.players.values();
    }

    public static CraftServer getScheduler() {
        return server;
    }

    public static CommandSender getConsoleSender() {
        return server.console;
    }
}
