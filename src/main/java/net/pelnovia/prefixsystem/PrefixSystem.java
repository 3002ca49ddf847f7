/*
 * Runs a Bukkit plugin that sorts online players into rank teams, each with its own prefix and
 * suffix for name tags, chat and the tab list, and can also draw a tab-list header and footer. On
 * enable it builds the helpers, registers the listeners and the command, and loads rank data from
 * the config into the TeamUtils maps. It then starts a repeating task. Each run sends every player
 * the header and footer, moves each player into or out of their team by invisibility and nick
 * state, and then calls updateTeams. reloadConfig fills the maps that the task reads, and the
 * command calls it again to rebuild them.
 */
package net.pelnovia.prefixsystem;

import java.util.ArrayList;

import me.clip.placeholderapi.PlaceholderAPI;

import net.pelnovia.eazynick.api.NickManager;
import net.pelnovia.prefixsystem.commands.PrefixSystemCommand;
import net.pelnovia.prefixsystem.listeners.AsyncPlayerChatListener;
import net.pelnovia.prefixsystem.listeners.PlayerJoinListener;
import net.pelnovia.prefixsystem.listeners.PlayerKickListener;
import net.pelnovia.prefixsystem.listeners.PlayerQuitListener;
import net.pelnovia.prefixsystem.utils.FileUtils;
import net.pelnovia.prefixsystem.utils.ReflectUtils;
import net.pelnovia.prefixsystem.utils.TeamUtils;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;

public class PrefixSystem extends JavaPlugin {

    /**
     * Set in onEnable, so getInstance returns null until the plugin has been enabled.
     */
    private static PrefixSystem instance;
    private ReflectUtils reflectUtils;
    private FileUtils fileUtils;
    private TeamUtils teamUtils;

    /**
     * Colored chat prefix read from the "Prefix" key by reloadConfig; it stays null until the
     * first reload, which is why onEnable prints its message only after loading the config.
     */
    private String prefix;

    public static PrefixSystem getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;

        fileUtils = new FileUtils();
        reflectUtils = new ReflectUtils();
        teamUtils = new TeamUtils();

        PluginManager pm = Bukkit.getPluginManager();
        pm.registerEvents(new AsyncPlayerChatListener(), this);
        pm.registerEvents(new PlayerJoinListener(), this);
        pm.registerEvents(new PlayerQuitListener(), this);
        pm.registerEvents(new PlayerKickListener(), this);

        this.getCommand("prefixsystem").setExecutor(new PrefixSystemCommand());

        // The config is loaded before scheduling because the task's period comes from
        // Settings.Delay, and the task keeps reading this same cfg object on every run.
        YamlConfiguration cfg = fileUtils.getConfig();
        reloadConfig(cfg);

        // First run happens at once (delay 0), then it repeats every Settings.Delay server ticks
        // on the main thread.
        Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {

            public void run() {
                for (Player all : Bukkit.getOnlinePlayers()) {
                    if (cfg.getBoolean("Settings.HeaderAndFooter")) {
                        // The count is per viewer: with 5 players online and 2 hidden from this
                        // viewer, %canseeonline% becomes 3 in that viewer's header and footer.
                        int online = 0;
                        for (Player all2 : Bukkit.getOnlinePlayers())
                            if (all.canSee(all2))
                                online++;

                        sendTablistHeaderFooter(all, formatText(all, fileUtils.getColoredString("Settings.Header")).replace("%canseeonline%", String.valueOf(online)),
                                formatText(all, fileUtils.getColoredString("Settings.Footer")).replace("%canseeonline%", String.valueOf(online)));
                    }

                    // An invisible player is taken out of their team on every run and is only
                    // added back on a later run once the effect is gone.
                    if (all.hasPotionEffect(PotionEffectType.INVISIBILITY))
                        teamUtils.removePlayerFromTeam(teamUtils.getTeamName(all), all.getName());
                    else {
                        if (isEazyNickInstalled()) {
                            NickManager api = new NickManager(all);

                            // For a nicked player the real name, not the shown name, is removed
                            // from the team.
                            if (!api.isNicked())
                                teamUtils.addPlayerToTeam(teamUtils.getTeamName(all), all.getName());
                            else
                                teamUtils.removePlayerFromTeam(teamUtils.getTeamName(all), api.getRealName());
                        } else
                            teamUtils.addPlayerToTeam(teamUtils.getTeamName(all), all.getName());
                    }
                }

                // Runs once per cycle, after every player's membership change.
                teamUtils.updateTeams();
            }
        }, 0, cfg.getInt("Settings.Delay"));

        Bukkit.getConsoleSender().sendMessage(prefix + "§eThe system has been §aenabled§7!");
    }

    @Override
    public void onDisable() {
        // Tears down each configured team (null keys skipped) when the plugin stops.
        teamUtils.getTeamMembers().keySet().stream().filter(currentTeam -> currentTeam != null).forEach(teamUtils::destroyTeam);

        Bukkit.getConsoleSender().sendMessage(prefix + "§eThe system has been §cdisabled§7!");
    }

    public void reloadConfig(YamlConfiguration cfg) {
        // Each map is emptied first, so ranks deleted from the config do not survive a reload.
        teamUtils.getTeamMembers().clear();
        teamUtils.getTeamPrefixes().clear();
        teamUtils.getTeamSuffixes().clear();
        teamUtils.getTeamPrefixesChat().clear();
        teamUtils.getTeamSuffixesChat().clear();
        teamUtils.getTeamPrefixesPlayerList().clear();
        teamUtils.getTeamSuffixesPlayerList().clear();

        // Every index from 1 to 1000000 is checked, so gaps are allowed: Rank1 and Rank5 load even
        // if Rank2 to Rank4 are absent.
        for (int i = 1; i <= 1000000; i++) {
            if (cfg.get("Settings.Rank" + i) != null) {
                // zero-pad the rank number so team names sort in rank order
                String numberRank = "";
                // Pads to 7 digits: for i = 42 the loop adds 7 - 2 = 5 zeros, giving the team name
                // "0000042Rank".
                for (int j = 0; j < 7 - String.valueOf(i).length(); j++)
                    numberRank += "0";

                String rankName = numberRank + i + "Rank";

                teamUtils.getTeamMembers().put(rankName, new ArrayList<>());
                teamUtils.getTeamPrefixes().put(rankName, fileUtils.getColoredString("Settings.Rank" + i + ".Prefix.NameTag"));
                teamUtils.getTeamSuffixes().put(rankName, fileUtils.getColoredString("Settings.Rank" + i + ".Suffix.NameTag"));
                teamUtils.getTeamPrefixesChat().put(rankName, fileUtils.getColoredString("Settings.Rank" + i + ".Prefix.Chat"));
                teamUtils.getTeamSuffixesChat().put(rankName, fileUtils.getColoredString("Settings.Rank" + i + ".Suffix.Chat"));
                teamUtils.getTeamPrefixesPlayerList().put(rankName, fileUtils.getColoredString("Settings.Rank" + i + ".Prefix.PlayerList"));
                teamUtils.getTeamSuffixesPlayerList().put(rankName, fileUtils.getColoredString("Settings.Rank" + i + ".Suffix.PlayerList"));

                // Permissions are appended in increasing rank number, so their order matches the
                // order of the rank teams.
                teamUtils.getPermissions().add(cfg.getString("Settings.Rank" + i + ".Permission"));
            }
        }

        // The default team starts with '9', while every padded rank name starts with '0' or '1'
        // (at most "1000000Rank"), so the default team name sorts after every rank.
        teamUtils.getTeamMembers().put("999999999Default", new ArrayList<>());
        teamUtils.getTeamPrefixes().put("999999999Default", fileUtils.getColoredString("Settings.DefaultRank.Prefix.NameTag"));
        teamUtils.getTeamSuffixes().put("999999999Default", fileUtils.getColoredString("Settings.DefaultRank.Suffix.NameTag"));
        teamUtils.getTeamPrefixesChat().put("999999999Default", fileUtils.getColoredString("Settings.DefaultRank.Prefix.Chat"));
        teamUtils.getTeamSuffixesChat().put("999999999Default", fileUtils.getColoredString("Settings.DefaultRank.Suffix.Chat"));
        teamUtils.getTeamPrefixesPlayerList().put("999999999Default", fileUtils.getColoredString("Settings.DefaultRank.Prefix.PlayerList"));
        teamUtils.getTeamSuffixesPlayerList().put("999999999Default", fileUtils.getColoredString("Settings.DefaultRank.Suffix.PlayerList"));

        prefix = fileUtils.getColoredString("Prefix");
    }

    /**
     * Fills placeholders only when PlaceholderAPI is loaded; otherwise the text comes back
     * unchanged.
     */
    public String formatText(Player p, String text) {
        if (isPlaceholderAPIInstalled())
            return PlaceholderAPI.setPlaceholders(p, text);
        else
            return text;
    }

    /**
     * True only when a plugin with this exact name is known to the plugin manager.
     */
    public boolean isPlaceholderAPIInstalled() {
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null)
            return true;

        return false;
    }

    public boolean isEazyNickInstalled() {
        if (Bukkit.getPluginManager().getPlugin("EazyNick") != null)
            return true;

        return false;
    }

    public void sendPacket(Player p, Object packet) {
        try {
            // Goes from the Bukkit player to the server player handle, then to its
            // playerConnection field, and calls sendPacket with the server Packet type.
            Object playerHandle = p.getClass().getMethod("getHandle").invoke(p);
            Object playerConnection = playerHandle.getClass().getField("playerConnection").get(playerHandle);
            playerConnection.getClass().getMethod("sendPacket", reflectUtils.getNMSClass("Packet")).invoke(playerConnection, packet);
        } catch (Exception e) {
            // Any reflection failure is printed and the packet is dropped; nothing is thrown to
            // the caller.
            e.printStackTrace();
        }
    }

    public void sendTablistHeaderFooter(Player p, String header, String footer) {
        // The v1_13_R2 check must come before the broader "v1_13_" branch, which would otherwise
        // also match it; server versions that match neither branch get no packet.
        try {
            // newer packet versions name the fields "header"/"footer", older ones "a"/"b"
            if (reflectUtils.getVersion().contains("v1_13_R2") || reflectUtils.getVersion().contains("v1_14_R1") || reflectUtils.getVersion().contains("v1_15_R1")) {
                // The first nested class of IChatBaseComponent is used as the serializer, and its
                // a(String) method turns a JSON text object into a chat component.
                Class<?> chatSerializer = reflectUtils.getNMSClass("IChatBaseComponent").getDeclaredClasses()[0];
                Object tablistHeaderFooter = reflectUtils.getNMSClass("PacketPlayOutPlayerListHeaderFooter").newInstance();

                // '&' codes become section-sign codes before serializing, so "&aHi" is sent as
                // "§aHi".
                reflectUtils.setField(tablistHeaderFooter, "header", chatSerializer.getMethod("a", String.class).invoke(chatSerializer, "{\"text\":\""
                        + header.replace("&", "§") + "\"}"));
                reflectUtils.setField(tablistHeaderFooter, "footer", chatSerializer.getMethod("a", String.class).invoke(chatSerializer, "{\"text\":\""
                        + footer.replace("&", "§") + "\"}"));

                sendPacket(p, tablistHeaderFooter);
            } else if (reflectUtils.getVersion().contains("v1_7_") || reflectUtils.getVersion().contains("v1_8_") || reflectUtils.getVersion().contains("v1_9_") ||
                    reflectUtils.getVersion().contains("v1_10_") || reflectUtils.getVersion().contains("v1_11_") || reflectUtils.getVersion().contains("v1_12_") ||
                    reflectUtils.getVersion().contains("v1_13_")) {
                Class<?> chatSerializer = reflectUtils.getNMSClass("IChatBaseComponent").getDeclaredClasses()[0];
                Object tablistHeaderFooter = reflectUtils.getNMSClass("PacketPlayOutPlayerListHeaderFooter").newInstance();

                reflectUtils.setField(tablistHeaderFooter, "a", chatSerializer.getMethod("a", String.class).invoke(chatSerializer, "{\"text\":\""
                        + header.replace("&", "§") + "\"}"));
                reflectUtils.setField(tablistHeaderFooter, "b", chatSerializer.getMethod("a", String.class).invoke(chatSerializer, "{\"text\":\""
                        + footer.replace("&", "§") + "\"}"));

                sendPacket(p, tablistHeaderFooter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FileUtils getFileUtils() {
        return fileUtils;
    }

    public TeamUtils getTeamUtils() {
        return teamUtils;
    }

    public ReflectUtils getReflectUtils() {
        return reflectUtils;
    }

    public String getPrefix() {
        return prefix;
    }
}
