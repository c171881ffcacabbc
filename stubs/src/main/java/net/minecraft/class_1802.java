// Stand-in for Minecraft 1.21's Items (intermediary class_1802); other items are looked up by id.
package net.minecraft;

public final class class_1802 {
    /** AIR (registered as minecraft:air by class_7923) */
    public static final class_1792 field_8162 = new class_1792(new class_1792.class_1793());

    private class_1802() {
    }
}
