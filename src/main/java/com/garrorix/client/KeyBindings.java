package com.garrorix.client;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

/** The two hold-to-speak keys: talk fetches the named item, learn names the held item. */
public final class KeyBindings {
    private static final String CATEGORY = "category.garrorix";

    public static class_304 TALK;
    public static class_304 LEARN;

    private KeyBindings() {}

    public static void register() {
        // V on the keyboard (GLFW 86) and the fourth mouse button (GLFW index 3).
        TALK = KeyBindingHelper.registerKeyBinding(
                new class_304("key.garrorix.talk", class_3675.class_307.field_1668, 86, CATEGORY));
        LEARN = KeyBindingHelper.registerKeyBinding(
                new class_304("key.garrorix.learn", class_3675.class_307.field_1672, 3, CATEGORY));
    }
}
