package org.bukkit.command;

/**
 * Stand-in for Bukkit's Command and PluginCommand: a command named in plugin.yml and its executor.
 */
public class Command {

    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }
}
