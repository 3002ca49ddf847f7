package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;

/**
 * Stand-in for Bukkit's CommandSender and the console: the console has every permission, a player
 * those given. Messages are kept and printed as the sender would see them.
 */
public class CommandSender {

    public final List<String> messages = new ArrayList<>();
    private final Set<String> permissions;
    protected String name;

    public CommandSender(String name, String... permissions) {
        this.name = name;
        this.permissions = new HashSet<>(Arrays.asList(permissions));
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        // Bukkit also grants permissions that plugin.yml defaults to true.
        return !(this instanceof Player) || permissions.contains(permission);
    }

    public void sendMessage(String message) {
        messages.add(message);
        System.out.println((this instanceof Player ? "[to " + name + "] " : "[console] ") + message);
    }
}
