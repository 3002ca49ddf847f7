/*
 * Loads YAML into maps and walks dotted paths; unlike Bukkit, which turns every key into a string,
 * numeric YAML keys cannot be reached here.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's YamlConfiguration: reads a YAML file with SnakeYAML and answers dotted
 * paths such as "Settings.Rank1.Permission".
 */
public class YamlConfiguration {

    private Map<?, ?> root = Collections.emptyMap();

    public void load(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Map<?, ?> loaded = new Yaml().load(reader);
            root = loaded == null ? Collections.emptyMap() : loaded;
        }
    }

    public Object get(String path) {
        Object value = root;
        for (String key : path.split("\\."))
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        return value;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
