package net.pelnovia.prefixsystem.listeners;

import net.pelnovia.prefixsystem.PrefixSystem;
import net.pelnovia.prefixsystem.utils.FileUtils;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Writes the display name and message straight into the format, so any other '%' left in
 * Settings.ChatFormat itself reaches String.format unescaped.
 */
public class AsyncPlayerChatListener implements Listener {

	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		FileUtils fileUtils = PrefixSystem.getInstance().getFileUtils();

		// Applied only when enabled in config. Otherwise the chat format set by other plugins
		// stays untouched.
		if (fileUtils.getConfig().getBoolean("Settings.ReplaceChatFormat")) {
			// The format string is run through String.format, so '%' in user text has to be escaped
			e.setFormat(fileUtils.getColoredString("Settings.ChatFormat").replace("%displayName%", e.getPlayer().getDisplayName().replace("%", "%%")).replace("%message%", e.getMessage().replace("%", "%%")));
		}	
	}
}
