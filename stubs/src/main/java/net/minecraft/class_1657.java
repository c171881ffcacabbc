// Stand-in for Minecraft 1.21's PlayerEntity (intermediary class_1657).
package net.minecraft;

import java.util.UUID;

public class class_1657 extends class_1309 {
    private final class_1661 inventory = new class_1661();
    private final class_1730 enderChest = new class_1730();
    private volatile boolean creative;
    /** playerScreenHandler */
    public final class_1723 field_7498 = new class_1723(this);
    /** currentScreenHandler */
    public class_1703 field_7512 = field_7498;

    public class_1657(UUID uuid) {
        super(uuid);
    }

    /** getInventory */
    public class_1661 method_31548() {
        return inventory;
    }

    /** isCreative */
    public boolean method_7337() {
        return creative;
    }

    public void setCreative(boolean creative) { // stand-in only: the game mode
        this.creative = creative;
    }

    /** getEnderChestInventory */
    public class_1730 method_7274() {
        return enderChest;
    }

    /** sendMessage: shown only by the client and server players */
    public void method_7353(class_2561 message, boolean overlay) {
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return inventory.method_5438(index(slot));
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        // Writes straight into the inventory slot; PlayerEntity also runs its equip handling here,
        // which this stub skips.
        inventory.method_5447(index(slot), stack);
    }

    private int index(class_1304 slot) {
        return switch (slot) {
            case field_6173 -> inventory.field_7545;
            case field_6171 -> 40;
            case field_6166 -> 36;
            case field_6172 -> 37;
            case field_6174 -> 38;
            case field_6169 -> 39;
        };
    }
}
