// Stand-in for Minecraft 1.21's InputUtil (intermediary class_3675).
package net.minecraft;

/**
 * Type lacks Minecraft's SCANCODE.
 */
public final class class_3675 {
    private class_3675() {}

    /** InputUtil.Type */
    public enum class_307 {
        /** KEYSYM */
        field_1668,
        /** MOUSE */
        field_1672
    }
}
