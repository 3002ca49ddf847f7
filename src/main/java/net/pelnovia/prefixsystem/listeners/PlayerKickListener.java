/*
 * On kick, drops the player's name from the rank team their permissions pick.
 */
package net.pelnovia.prefixsystem.listeners;

import net.pelnovia.prefixsystem.PrefixSystem;
import net.pelnovia.prefixsystem.utils.TeamUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;

public class PlayerKickListener implements Listener {

	@EventHandler
	public void onKick(PlayerKickEvent e) {
		Player p = e.getPlayer();
		TeamUtils teamUtils = PrefixSystem.getInstance().getTeamUtils();

		// Only that one team is searched, so a name held in another team stays there.
		teamUtils.removePlayerFromTeam(teamUtils.getTeamName(p), p.getName());
	}
}
