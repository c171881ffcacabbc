// Stand-in for Minecraft 1.21's EnderChestInventory (intermediary class_1730): 27 slots.
package net.minecraft;

public class class_1730 extends class_1277 {
    public class_1730() {
        super(27);
    }
}
