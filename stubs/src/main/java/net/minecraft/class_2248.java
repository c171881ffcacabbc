// Stand-in for Minecraft 1.21's Block (intermediary class_2248).
package net.minecraft;

public class class_2248 {
    class_1792 item; // set by the block item's constructor

    public class_2248() { // stand-in only: block settings are not modelled
    }

    /** asItem: the block item, or AIR when the block has none */
    public class_1792 method_8389() {
        return item == null ? class_1802.field_8162 : item;
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41175.method_10221(this));
    }
}
