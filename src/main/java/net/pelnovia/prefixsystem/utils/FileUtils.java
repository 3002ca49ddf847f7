package net.pelnovia.prefixsystem.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import net.pelnovia.prefixsystem.PrefixSystem;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The file config.yml in the plugin's data folder. It is created from the shipped default when it
 * is missing.
 */
public class FileUtils {

    /**
     * Reads PrefixSystem's instance when built, so that must be set first.
     */
    private final File file = new File(PrefixSystem.getInstance().getDataFolder(), "config.yml");
    private final YamlConfiguration cfg = new YamlConfiguration();

    public FileUtils() {
        if (!file.exists()) {
            // On first start the data folder is missing and the copy would fail.
            file.getParentFile().mkdirs();

            try (InputStream defaults = PrefixSystem.getInstance().getResource("config.yml")) {
                Files.copy(defaults, file.toPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        reloadConfig();
    }

    public YamlConfiguration getConfig() {
        return cfg;
    }

    /**
     * Reads the file again into the same configuration, so holders of getConfig see the new values.
     */
    public YamlConfiguration reloadConfig() {
        try {
            cfg.load(file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cfg;
    }

    /**
     * Turns '&' colour and format codes into '§' ones.
     */
    public String getColoredString(String path) {
        // A missing path throws here. Example: "&4Admin" becomes "§4Admin"; "&z" has no code and
        // stays.
        return cfg.getString(path).replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }
}
