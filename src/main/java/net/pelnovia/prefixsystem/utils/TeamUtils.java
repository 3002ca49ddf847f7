package net.pelnovia.prefixsystem.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.pelnovia.prefixsystem.PrefixSystem;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The rank teams: their members, their name tag, chat and tab list prefixes and suffixes, and the
 * rank permissions. The teams reach the players as scoreboard team packets.
 */
public class TeamUtils {

    // Sorted by team name, which is rank order.
    private final Map<String, List<String>> teamMembers = new TreeMap<>();
    private final Map<String, String> teamPrefixes = new HashMap<>();
    private final Map<String, String> teamSuffixes = new HashMap<>();
    private final Map<String, String> teamPrefixesChat = new HashMap<>();
    private final Map<String, String> teamSuffixesChat = new HashMap<>();
    private final Map<String, String> teamPrefixesPlayerList = new HashMap<>();
    private final Map<String, String> teamSuffixesPlayerList = new HashMap<>();
    private final List<String> permissions = new ArrayList<>();

    /**
     * The i-th permission belongs to the i-th rank team in name order. The first one the player has
     * wins.
     */
    public String getTeamName(Player p) {
        // Example: permissions [rank.admin, rank.vip] and teams [0000001Rank, 0000002Rank,
        // 999999999Default] put a holder of both into 0000001Rank. A match past the last team
        // throws.
        List<String> teams = new ArrayList<>(teamMembers.keySet());

        for (int i = 0; i < permissions.size(); i++)
            if (p.hasPermission(permissions.get(i)))
                return teams.get(i);

        // Used when no permission matches. It must be a key of teamMembers, or adding and removing
        // throw.
        return "999999999Default";
    }

    /**
     * Takes the name out of every other team first, so it stands in one team at most.
     */
    public void addPlayerToTeam(String team, String name) {
        teamMembers.values().forEach(members -> members.remove(name));
        // An unknown team name throws here, after the name has already left its old team.
        teamMembers.get(team).add(name);
    }

    public void removePlayerFromTeam(String team, String name) {
        teamMembers.get(team).remove(name);
    }

    /**
     * Sends every team to every online player anew, then sets each player's tab list and display
     * name from the team that holds their name.
     */
    public void updateTeams() {
        for (Player all : Bukkit.getOnlinePlayers()) {
            for (String team : teamMembers.keySet()) {
                // Remove, then create, so clients get each team anew with current prefix, suffix
                // and members: three teams give six packets.
                sendTeamPacket(all, team, 1);
                sendTeamPacket(all, team, 0);
            }
        }

        for (Player all : Bukkit.getOnlinePlayers()) {
            // The first team in name order listing the name, or null, for which getOrDefault gives
            // "".
            String team = teamMembers.keySet().stream().filter(currentTeam -> teamMembers.get(currentTeam).contains(all.getName())).findFirst().orElse(null);

            // A player in no team gets the plain name.
            all.setPlayerListName(teamPrefixesPlayerList.getOrDefault(team, "") + all.getName() + teamSuffixesPlayerList.getOrDefault(team, ""));
            all.setDisplayName(teamPrefixesChat.getOrDefault(team, "") + all.getName() + teamSuffixesChat.getOrDefault(team, ""));
        }
    }

    public void destroyTeam(String team) {
        for (Player all : Bukkit.getOnlinePlayers())
            sendTeamPacket(all, team, 1);
    }

    /**
     * Mode 0 creates the team, mode 1 removes it. The field names differ by server version.
     */
    private void sendTeamPacket(Player p, String team, int mode) {
        try {
            ReflectUtils reflectUtils = PrefixSystem.getInstance().getReflectUtils();
            String version = reflectUtils.getVersion();
            // Names matching none of these, such as v1_12_R1, take the later field names and plain
            // strings.
            boolean v1_7 = version.contains("v1_7_");
            boolean v1_8 = version.contains("v1_8_");
            // From 1.13 on the names are chat components.
            boolean components = version.contains("v1_13_") || version.contains("v1_14_") || version.contains("v1_15_");
            Object packet = reflectUtils.getNMSClass("PacketPlayOutScoreboardTeam").newInstance();

            reflectUtils.setField(packet, "a", team);
            reflectUtils.setField(packet, "b", toText(team, components));
            reflectUtils.setField(packet, "c", toText(teamPrefixes.get(team), components));
            reflectUtils.setField(packet, "d", toText(teamSuffixes.get(team), components));
            if (v1_8)
                reflectUtils.setField(packet, "e", "always");
            // A copy, so later membership changes do not alter a packet already built.
            reflectUtils.setField(packet, v1_7 ? "e" : v1_8 ? "g" : "h", new ArrayList<>(teamMembers.get(team)));
            reflectUtils.setField(packet, v1_7 ? "f" : v1_8 ? "h" : "i", mode);

            PrefixSystem.getInstance().sendPacket(p, packet);
        } catch (Exception e) {
            // A failure skips this one packet; the callers' loops go on.
            e.printStackTrace();
        }
    }

    private Object toText(String text, boolean component) throws ReflectiveOperationException {
        if (!component)
            return text;

        // Relies on the serializer being the first nested class.
        Class<?> chatSerializer = PrefixSystem.getInstance().getReflectUtils().getNMSClass("IChatBaseComponent").getDeclaredClasses()[0];
        // Example: "Admin" is sent as {"text":"Admin"}.
        return chatSerializer.getMethod("a", String.class).invoke(chatSerializer, "{\"text\":\"" + text + "\"}");
    }

    public Map<String, List<String>> getTeamMembers() {
        return teamMembers;
    }

    public Map<String, String> getTeamPrefixes() {
        return teamPrefixes;
    }

    public Map<String, String> getTeamSuffixes() {
        return teamSuffixes;
    }

    public Map<String, String> getTeamPrefixesChat() {
        return teamPrefixesChat;
    }

    public Map<String, String> getTeamSuffixesChat() {
        return teamSuffixesChat;
    }

    public Map<String, String> getTeamPrefixesPlayerList() {
        return teamPrefixesPlayerList;
    }

    public Map<String, String> getTeamSuffixesPlayerList() {
        return teamSuffixesPlayerList;
    }

    public List<String> getPermissions() {
        return permissions;
    }
}
