// Stand-in for Minecraft 1.21's NbtCompound (intermediary class_2487).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** contains */
    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    /** getInt: 0 when missing or not a number */
    public int method_10550(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    /** getString: empty when missing or not a string */
    public String method_10558(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public void put(String key, Object value) { // stand-in only: sets up a tag
        values.put(key, value);
    }
}
