/*
 * Calls handlers in registration order, ignoring the plugin argument, while Bukkit sorts them by
 * priority and logs their exceptions instead of throwing.
 */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's PluginManager: the plug-ins present by name, and the registered event
 * handlers, called with each event of their parameter's type.
 */
public class PluginManager {

    public final Map<String, JavaPlugin> plugins = new HashMap<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods())
            if (method.isAnnotationPresent(EventHandler.class))
                handlers.put(method, listener);
    }

    public void callEvent(PlayerEvent event) throws ReflectiveOperationException {
        for (Map.Entry<Method, Listener> handler : handlers.entrySet())
            if (handler.getKey().getParameterTypes()[0].isInstance(event))
                handler.getKey().invoke(handler.getValue(), event);
    }
}
