// Stand-in for Minecraft 1.21's DataComponentTypes (intermediary class_9334).
package net.minecraft;

public final class class_9334 {
    /** CUSTOM_NAME */
    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name");
    /** CONTAINER */
    public static final class_9331<class_9288> field_49622 = new class_9331<>("minecraft:container");

    private class_9334() {
    }
}
