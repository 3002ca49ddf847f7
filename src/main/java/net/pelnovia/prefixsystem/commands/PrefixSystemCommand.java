/*
 * Handles the plugin's command. A sender with prefixsystem.reload whose first argument is "reload"
 * gets the config reloaded and the rank teams rebuilt. Every other call prints the plugin's name,
 * version, authors and resource page.
 */
package net.pelnovia.prefixsystem.commands;

import net.pelnovia.prefixsystem.PrefixSystem;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;

public class PrefixSystemCommand implements CommandExecutor {


    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        PrefixSystem prefixSystem = PrefixSystem.getInstance();
        PluginDescriptionFile desc = prefixSystem.getDescription();
        // The prefix is read before any reload, so the reload confirmation still uses the previous
        // prefix.
        String prefix = prefixSystem.getPrefix();

        if (sender.hasPermission("prefixsystem.reload")) {
            // Matched case-insensitively, and any arguments after the first are ignored.
            if (args.length >= 1 && args[0].equalsIgnoreCase("reload")) {
                // The freshly loaded config is passed straight into the rebuild of the team maps
                // and the prefix.
                prefixSystem.reloadConfig(prefixSystem.getFileUtils().reloadConfig());

                sender.sendMessage(prefix + "§eThe configuration file has been reloaded§7!");
            } else {
                sender.sendMessage(prefix + "§7§m-----§8 [ §a" + desc.getName() + " §8] §7§m-----");
                sender.sendMessage(prefix);
                sender.sendMessage(prefix + "§7Version§8: §e" + desc.getVersion());
                // The author list's toString brackets are stripped, so [A, B] prints as "A, B".
                sender.sendMessage(prefix + "§7Authors§8: §e" + desc.getAuthors().toString().replace("[", "").replace("]", ""));
                sender.sendMessage(prefix + "§7Resource page§8: §e" + desc.getWebsite() + " §7or §ehttps://plugins.example/resources/prefixsystem/");
                sender.sendMessage(prefix);
                sender.sendMessage(prefix + "§7§m-----§8 [ §a" + desc.getName() + " §8] §7§m-----");
            }
        } else {
            sender.sendMessage(prefix + "§7§m-----§8 [ §a" + desc.getName() + " §8] §7§m-----");
            sender.sendMessage(prefix);
            sender.sendMessage(prefix + "§7Version§8: §e" + desc.getVersion());
            sender.sendMessage(prefix + "§7Authors§8: §e" + desc.getAuthors().toString().replace("[", "").replace("]", ""));
            sender.sendMessage(prefix + "§7Resource page§8: §e" + desc.getWebsite() + " §7or §ehttps://plugins.example/resources/prefixsystem/");
            sender.sendMessage(prefix);
            sender.sendMessage(prefix + "§7§m-----§8 [ §a" + desc.getName() + " §8] §7§m-----");
        }

        // Always returns true, so Bukkit never shows the command's usage text.
        return true;
    }
}
