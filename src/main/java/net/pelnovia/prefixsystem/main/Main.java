/*
 * Sets up a plugin that loads numbered rank entries from the config into the shared maps and lists
 * of TeamUtils, adds a catch-all default rank, and then refreshes every online player on a
 * repeating timer. Each tick can set the tab-list header and footer, with PlaceholderAPI values
 * filled in when that plugin is present, and it puts each player into the team for their rank.
 * When the nick plugin is loaded, nicked players are taken out of the team kept under their real
 * name. Header and footer packets are built through reflection, and only known server versions are
 * handled.
 */
package net.pelnovia.prefixsystem.main;

import java.util.ArrayList;

import me.clip.placeholderapi.PlaceholderAPI;

import net.pelnovia.nickplugin.utils.NickManager;
import net.pelnovia.prefixsystem.listeners.SystemListener;
import net.pelnovia.prefixsystem.utils.FileUtils;
import net.pelnovia.prefixsystem.utils.ReflectUtils;
import net.pelnovia.prefixsystem.utils.TeamUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	
	private Thread t;

	@SuppressWarnings("deprecation")
	public void onEnable() {
		FileUtils.setupFiles();
		
		Bukkit.getPluginManager().registerEvents(new SystemListener(), this);
		
		//Register teams
		for(int i = 1; i <= 1000000; i++) {
			// Each index from one to a million is checked on its own, so rank numbers may have
			// gaps and only the indices that are present get registered.
			if(FileUtils.cfg.get("Settings.Rank" + i) != null) {
				String numberRank = ""; 
				
				// Left-pads the index with zeros to seven digits, so rank 42 becomes "0000042Rank"
				// and rank 1000000 gets no padding.
				for(int j = 0; j < 7 - String.valueOf(i).length(); j++) {
					numberRank = numberRank + "0";
				}
				
				String rankName = numberRank + i + "Rank";
				
				TeamUtils.teamMembers.put(rankName, new ArrayList<>());
				TeamUtils.teamPrefixes.put(rankName, FileUtils.getColoredString("Settings.Rank" + i + ".Prefix.NameTag"));
				TeamUtils.teamPrefixesChat.put(rankName, FileUtils.getColoredString("Settings.Rank" + i + ".Prefix.Chat"));
				TeamUtils.teamPrefixesPlayerList.put(rankName, FileUtils.getColoredString("Settings.Rank" + i + ".Prefix.PlayerList"));
				TeamUtils.teamSuffixes.put(rankName, FileUtils.getColoredString("Settings.Rank" + i + ".Suffix.NameTag"));
				TeamUtils.teamSuffixesChat.put(rankName, FileUtils.getColoredString("Settings.Rank" + i + ".Suffix.Chat"));
				TeamUtils.teamSuffixesPlayerList.put(rankName, FileUtils.getColoredString("Settings.Rank" + i + ".Suffix.PlayerList"));
				// Permissions are appended in ascending rank order, one for each rank that was
				// found.
				TeamUtils.permissions.add(FileUtils.cfg.getString("Settings.Rank" + i + ".Permission"));
			}
		}
		
		// The default team is registered after the numbered ranks and reads its texts from
		// Settings.DefaultRank.
		TeamUtils.teamMembers.put("999999999Default", new ArrayList<>());
		TeamUtils.teamPrefixes.put("999999999Default", FileUtils.getColoredString("Settings.DefaultRank.Prefix.NameTag"));
		TeamUtils.teamPrefixesChat.put("999999999Default", FileUtils.getColoredString("Settings.DefaultRank.Prefix.Chat"));
		TeamUtils.teamPrefixesPlayerList.put("999999999Default", FileUtils.getColoredString("Settings.DefaultRank.Prefix.PlayerList"));
		TeamUtils.teamSuffixes.put("999999999Default", FileUtils.getColoredString("Settings.DefaultRank.Suffix.NameTag"));
		TeamUtils.teamSuffixesChat.put("999999999Default", FileUtils.getColoredString("Settings.DefaultRank.Suffix.Chat"));
		TeamUtils.teamSuffixesPlayerList.put("999999999Default", FileUtils.getColoredString("Settings.DefaultRank.Suffix.PlayerList"));
		
		// The scheduler runs the task on the main server thread, first after 20 ticks and then
		// every Settings.Delay ticks, so the thread only makes that scheduling call.
		t = new Thread(() -> {
			getServer().getScheduler().scheduleSyncRepeatingTask(JavaPlugin.getPlugin(Main.class), new Runnable() {

				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					for(Player all : Bukkit.getOnlinePlayers()) {
						// The config is read again on each run for each player, so the values held
						// in cfg are applied on every tick.
						if(FileUtils.cfg.getBoolean("Settings.HeaderAndFooter")) {
							if(Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
								sendTablistHeaderFooter(all, PlaceholderAPI.setPlaceholders(all, FileUtils.getColoredString("Settings.Header")), PlaceholderAPI.setPlaceholders(all, FileUtils.getColoredString("Settings.Footer")));
							} else {
								sendTablistHeaderFooter(all, FileUtils.getColoredString("Settings.Header"), FileUtils.getColoredString("Settings.Footer"));
							}
						}

						if(isEazyNickInstalled()) {
							NickManager api = new NickManager(all);

							// A nicked player is removed from the team kept under their real name,
							// while any other player is added under their current name.
							if(!api.isNicked()) {
								TeamUtils.addPlayerToTeam(TeamUtils.getTeamName(all), all.getName());
							} else {
								TeamUtils.removePlayerFromTeam(TeamUtils.getTeamName(all), api.getRealName());
							}
						} else {
							TeamUtils.addPlayerToTeam(TeamUtils.getTeamName(all), all.getName());
						}
					}

					// Runs once per tick, after every online player's membership has been
					// adjusted.
					TeamUtils.updateTeams();
				}

			}, 20, FileUtils.cfg.getInt("Settings.Delay"));
		});
		t.start();

		Bukkit.getConsoleSender().sendMessage("§8[§aPrefixSystem§8] §7The plugin has been§8: §aENABLED");
	}

	public void onDisable() {
		// t is null when onEnable never reached the point of creating the thread.
		if(t != null)
			t.stop();
		
		Bukkit.getConsoleSender().sendMessage("§8[§aPrefixSystem§8] §7The plugin has been§8: §cDISABLED");
	}

	public static boolean isEazyNickInstalled() {
		if(Bukkit.getPluginManager().getPlugin("EazyNick") != null)
			return true;

		return false;
	}

	public void sendPacket(Player p, Object packet) {
		try {
			// Walks from the Bukkit player to its server-side handle and connection, then looks up
			// sendPacket by its Packet parameter type. Any reflection failure is printed and not
			// rethrown.
			Object playerHandle = p.getClass().getMethod("getHandle").invoke(p);
			Object playerConnection = playerHandle.getClass().getField("playerConnection").get(playerHandle);
	 
			playerConnection.getClass().getMethod("sendPacket", ReflectUtils.getNMSClass("Packet")).invoke(playerConnection, packet);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendTablistHeaderFooter(Player p, String header, String footer) {
		try {
			// This check must come before the general branch, because "v1_13_R2" also contains
			// "v1_13_". This version names the packet fields header and footer, while the older
			// ones use a and b. Any other version sends nothing.
			if(ReflectUtils.getVersion().contains("v1_13_R2")) {
				// The first nested class of IChatBaseComponent is used as the serializer, and its
				// static method a turns JSON text into a component.
				Class<?> chatSerializer = ReflectUtils.getNMSClass("IChatBaseComponent").getDeclaredClasses()[0];
	 
				Object tablistHeaderFooter = ReflectUtils.getNMSClass("PacketPlayOutPlayerListHeaderFooter").newInstance();
				// Texts are wrapped as JSON text with & changed to §, so "&aHi" becomes
				// {"text":"§aHi"}.
				ReflectUtils.setField(tablistHeaderFooter, "header", chatSerializer.getMethod("a", String.class).invoke(chatSerializer, "{\"text\":\"" + header.replace("&", "§") + "\"}"));
				ReflectUtils.setField(tablistHeaderFooter, "footer", chatSerializer.getMethod("a", String.class).invoke(chatSerializer, "{\"text\":\"" + footer.replace("&", "§") + "\"}"));
	 
				sendPacket(p, tablistHeaderFooter);
			} else if (ReflectUtils.getVersion().contains("v1_7_") || ReflectUtils.getVersion().contains("v1_8_") || ReflectUtils.getVersion().contains("v1_9_") || ReflectUtils.getVersion().contains("v1_10_") || ReflectUtils.getVersion().contains("v1_11_")
					|| ReflectUtils.getVersion().contains("v1_12_") || ReflectUtils.getVersion().contains("v1_13_")) {
				Class<?> chatSerializer = ReflectUtils.getNMSClass("IChatBaseComponent").getDeclaredClasses()[0];
	 
				Object tablistHeaderFooter = ReflectUtils.getNMSClass("PacketPlayOutPlayerListHeaderFooter").newInstance();
				ReflectUtils.setField(tablistHeaderFooter, "a", chatSerializer.getMethod("a", String.class).invoke(chatSerializer, "{\"text\":\"" + header.replace("&", "§") + "\"}"));
				ReflectUtils.setField(tablistHeaderFooter, "b", chatSerializer.getMethod("a", String.class).invoke(chatSerializer, "{\"text\":\"" + footer.replace("&", "§") + "\"}"));
	 
				sendPacket(p, tablistHeaderFooter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
