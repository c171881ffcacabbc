// Stand-in for Minecraft 1.21's PlayerScreenHandler (intermediary class_1723), syncId 0.
package net.minecraft;

/** Slot ids: 5-8 armor (head..feet), 9-35 main, 36-44 hotbar 0-8, 45 offhand. */
public class class_1723 extends class_1703 {
    public class_1723(class_1657 player) {
        super(0, player);
    }

    public static int toInventoryIndex(int slotId) { // stand-in only: menu slot id -> class_1661 index, -1 if none
        if (slotId >= 5 && slotId <= 8) return 44 - slotId;
        if (slotId >= 9 && slotId <= 35) return slotId;
        if (slotId >= 36 && slotId <= 44) return slotId - 36;
        return slotId == 45 ? 40 : -1;
    }
}
