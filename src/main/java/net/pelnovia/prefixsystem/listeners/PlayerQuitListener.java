/*
 * On quit, takes the player's name out of the rank team their current permissions select.
 */
package net.pelnovia.prefixsystem.listeners;

import net.pelnovia.prefixsystem.PrefixSystem;
import net.pelnovia.prefixsystem.utils.TeamUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements Listener {

	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		TeamUtils teamUtils = PrefixSystem.getInstance().getTeamUtils();

		// Removing a name that this team does not hold changes nothing, and other teams are not
		// searched.
		teamUtils.removePlayerFromTeam(teamUtils.getTeamName(p), p.getName());
	}
}
