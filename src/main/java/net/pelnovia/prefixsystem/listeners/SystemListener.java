package net.pelnovia.prefixsystem.listeners;

import net.pelnovia.nickplugin.utils.NickManager;
import net.pelnovia.prefixsystem.main.Main;
import net.pelnovia.prefixsystem.utils.FileUtils;
import net.pelnovia.prefixsystem.utils.TeamUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class SystemListener implements Listener {

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();

		// When EazyNick is present, nicked players are not put into a rank team on join.
		if(Main.isEazyNickInstalled()) {
			if(!new NickManager(p).isNicked()) {
				TeamUtils.addPlayerToTeam(TeamUtils.getTeamName(p), p.getName());
			}
		} else {
			TeamUtils.addPlayerToTeam(TeamUtils.getTeamName(p), p.getName());
		}
	}

	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		Player p = e.getPlayer();

		// Quit and kick both remove the player from the team computed from their current state, so
		// each leaving path clears membership.
		TeamUtils.removePlayerFromTeam(TeamUtils.getTeamName(p), p.getName());
	}

	@EventHandler
	public void onKick(PlayerKickEvent e) {
		Player p = e.getPlayer();

		TeamUtils.removePlayerFromTeam(TeamUtils.getTeamName(p), p.getName());
	}

	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		// Applied only when enabled in config. Otherwise the chat format set by other plugins
		// stays untouched.
		if (FileUtils.cfg.getBoolean("Settings.ReplaceChatFormat")) {
			// The format string is run through String.format, so '%' in user text has to be escaped
			e.setFormat(FileUtils.getColoredString("Settings.ChatFormat").replace("%displayName%", e.getPlayer().getDisplayName().replace("%", "%%")).replace("%message%", e.getMessage().replace("%", "%%")));
		}	
	}
}
