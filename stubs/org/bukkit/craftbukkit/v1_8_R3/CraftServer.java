package org.bukkit.craftbukkit.v1_8_R3;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.pelnovia.eazynick.api.NickManager;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;

/**
 * Stand-in for a Minecraft 1.8.8 server (CraftBukkit v1_8_R3, the package the plug-in reads the
 * version from). No game runs: it loads the plug-in that plugin.yml names, keeps the players that
 * join on its console, runs the scheduled tasks as ticks pass and prints what players and the
 * console would see.
 */
public class CraftServer {

    public final PluginManager pluginManager = new PluginManager();
    public final Map<String, Player> players = new LinkedHashMap<>();
    public final CommandSender console = new CommandSender("console");
    public final JavaPlugin plugin;
    // Each task with its next tick and its period.
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private long currentTick;

    /**
     * Enables the plug-in with its data folder in pluginsFolder; otherPlugins are the names of the
     * other plug-ins present (PlaceholderAPI, EazyNick).
     */
    public CraftServer(File pluginsFolder, String... otherPlugins) throws ReflectiveOperationException {
        Bukkit.setServer(this);
        for (String name : otherPlugins)
            pluginManager.plugins.put(name, new JavaPlugin());

        PluginDescriptionFile description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName(description.getMain()).newInstance();
        plugin.init(description, new File(pluginsFolder, description.getName()));
        pluginManager.plugins.put(description.getName(), plugin);
        plugin.onEnable();
    }

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        // A task runs only on its exact tick, so a negative delay never runs here, while Bukkit
        // treats it as zero.
        tasks.put(task, new long[] {currentTick + delay, Math.max(1, period)});
        return tasks.size();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++, currentTick++)
            for (Map.Entry<Runnable, long[]> task : tasks.entrySet())
                if (task.getValue()[0] == currentTick) {
                    task.getValue()[0] += task.getValue()[1];
                    task.getKey().run();
                }
    }

    public void join(Player player) throws ReflectiveOperationException {
        players.put(player.getName(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    public void quit(String name) throws ReflectiveOperationException {
        pluginManager.callEvent(new PlayerQuitEvent(players.get(name)));
        players.remove(name);
    }

    public void kick(String name) throws ReflectiveOperationException {
        // Only the kick event; Bukkit follows a kick with PlayerQuitEvent as well.
        pluginManager.callEvent(new PlayerKickEvent(players.get(name)));
        players.remove(name);
    }

    /**
     * Returns the chat line: the event's format applied to the display name and the message.
     */
    public String chat(String name, String message) throws ReflectiveOperationException {
        Player player = players.get(name);
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        pluginManager.callEvent(event);

        String line = String.format(event.getFormat(), player.getDisplayName(), message);
        System.out.println("[chat] " + line);
        return line;
    }

    /**
     * Runs a command as the player of that name, or as the console for "console".
     */
    public void command(String senderName, String label, String... args) {
        Command command = plugin.getCommand(label);
        // The result is dropped; Bukkit shows the command's usage when onCommand returns false.
        command.getExecutor().onCommand(senderName.equals("console") ? console : players.get(senderName), command, label, args);
    }

    public void stop() {
        plugin.onDisable();
    }

    /**
     * Starts the server in the working folder and reads console lines from standard input until
     * "stop" or the end of the input. The arguments name the other plug-ins present.
     */
    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer(new File("plugins"), args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));

        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            String[] words = line.trim().split(" +");
            try {
                switch (words[0]) {
                    case "join":
                        server.join(new Player(words[1], Arrays.copyOfRange(words, 2, words.length)));
                        break;
                    case "quit":
                        server.quit(words[1]);
                        break;
                    case "kick":
                        server.kick(words[1]);
                        break;
                    case "chat":
                        server.chat(words[1], line.trim().split(" +", 3)[2]);
                        break;
                    case "cmd":
                        server.command(words[1], words[2], Arrays.copyOfRange(words, 3, words.length));
                        break;
                    case "invisible":
                        if (!server.players.get(words[1]).effects.remove(PotionEffectType.INVISIBILITY))
                            server.players.get(words[1]).effects.add(PotionEffectType.INVISIBILITY);
                        break;
                    case "hide":
                        server.players.get(words[1]).hidden.add(server.players.get(words[2]));
                        break;
                    case "nick":
                        new NickManager(server.players.get(words[1])).nickPlayer(words[2]);
                        break;
                    case "tick":
                        server.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                        break;
                    default:
                        System.out.println("Unknown console line: " + line);
                }
            } catch (Exception e) {
                System.out.println("Could not run \"" + line + "\": " + e);
            }
        }

        server.stop();
    }
}
