// Stand-in for Minecraft 1.21's PlayerInventory (intermediary class_1661).
package net.minecraft;

/** 41 slots: 0-8 hotbar, 9-35 main, 36-39 armor (feet, legs, chest, head), 40 offhand. */
public class class_1661 extends class_1277 {
    /** selectedSlot (hotbar 0-8) */
    public int field_7545;

    public class_1661() {
        super(41);
    }
}
