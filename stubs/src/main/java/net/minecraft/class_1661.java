// Stand-in for Minecraft 1.21's PlayerInventory (intermediary class_1661).
package net.minecraft;

/** 41 slots: 0-8 hotbar, 9-35 main, 36-39 armor (feet, legs, chest, head), 40 offhand. */
public class class_1661 implements class_1263 {
    private final class_1657 player;
    private final class_1277 slots = new class_1277(41);
    /** selectedSlot (hotbar 0-8) */
    public int field_7545;

    public class_1661(class_1657 player) {
        this.player = player;
    }

    public class_1657 player() { // stand-in only: the owner
        return player;
    }

    @Override
    public int method_5439() {
        return slots.method_5439();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slots.method_5438(slot);
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        return slots.method_5434(slot, amount);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        slots.method_5447(slot, stack);
    }
}
