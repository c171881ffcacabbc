// Stand-in for Fabric API's KeyBindingHelper (key mapping registration).
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> KEYS = new CopyOnWriteArrayList<>();

    private KeyBindingHelper() {}

    /** Registers a key mapping and returns it. */
    public static class_304 registerKeyBinding(class_304 key) {
        KEYS.add(key);
        return key;
    }

    public static List<class_304> all() { // stand-in only: every registered key mapping
        return KEYS;
    }
}
