package net.pelnovia.prefixsystem.utils;

import java.lang.reflect.Field;

import org.bukkit.Bukkit;

/**
 * Reaches the server's version dependent classes by name.
 */
public class ReflectUtils {

    /**
     * The version part of the server class's package, for example v1_8_R3 from
     * org.bukkit.craftbukkit.v1_8_R3.
     */
    public String getVersion() {
        // Throws when the package has fewer than four dotted parts.
        return Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
    }

    public Class<?> getNMSClass(String name) throws ClassNotFoundException {
        return Class.forName("net.minecraft.server." + getVersion() + "." + name);
    }

    public void setField(Object object, String name, Object value) throws ReflectiveOperationException {
        // Only fields declared on the object's exact class are found, not inherited ones.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, value);
    }
}
