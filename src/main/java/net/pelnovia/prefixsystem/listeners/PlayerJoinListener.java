/*
 * On join, puts the player into the rank team their permissions choose, except for nicked players
 * when EazyNick is installed.
 */
package net.pelnovia.prefixsystem.listeners;

import net.pelnovia.eazynick.api.NickManager;
import net.pelnovia.prefixsystem.PrefixSystem;
import net.pelnovia.prefixsystem.utils.TeamUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		TeamUtils teamUtils = PrefixSystem.getInstance().getTeamUtils();

		if(PrefixSystem.getInstance().isEazyNickInstalled()) {
			// A nicked player is skipped, so their name is not added to any rank team here.
			if(!new NickManager(p).isNicked()) {
				teamUtils.addPlayerToTeam(teamUtils.getTeamName(p), p.getName());
			}
		} else {
			teamUtils.addPlayerToTeam(teamUtils.getTeamName(p), p.getName());
		}
	}
}
