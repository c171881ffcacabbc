package com.garrorix.client;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/** The two hold-to-speak keys: talk fetches the named item, learn names the held item. */
public final class KeyBindings {
    private static final String CATEGORY = "category.garrorix";

    public static class_304 TALK;
    public static class_304 LEARN;

    private KeyBindings() {}

    public static void register() {
        // V on the keyboard and the fourth mouse button (the first side button).
        TALK = KeyBindingHelper.registerKeyBinding(
                new class_304("key.garrorix.talk", class_3675.class_307.field_1668, GLFW.GLFW_KEY_V, CATEGORY));
        LEARN = KeyBindingHelper.registerKeyBinding(
                new class_304("key.garrorix.learn", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_4, CATEGORY));
    }
}
