package com.garrorix.util;

import com.garrorix.GarroRixMod;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_636;

/**
 * Client-side inventory moves for a player that is not a server player (the local fallback). They
 * change the client's own inventory and tell the server through the interaction manager, the way
 * the game's own client does.
 */
public final class InventoryUtil {

    private InventoryUtil() {}

    public static int getDefaultMaxStackSize(class_1792 item) {
        return item.method_7882();
    }

    /** Creative: a fresh stack of one replaces the selected hotbar slot. */
    public static boolean replaceSelectedItem(class_1657 player, String blockOrItemId, String displayName) {
        class_636 interactions = class_310.method_1551().field_1761;
        if (player == null || interactions == null) return false;
        class_1792 resolved = ServerInventoryUtil.resolveItem(blockOrItemId);
        if (resolved == null) return false;

        class_1799 stack = new class_1799(resolved, 1);
        if (displayName != null && !displayName.isBlank()) {
            ServerInventoryUtil.applyDisplayName(stack, displayName);
        }
        int slot = player.method_31548().field_7545;
        player.method_31548().method_5447(slot, stack);
        // Hotbar slot n is slot 36 + n of the player's inventory menu.
        interactions.method_2909(stack, 36 + slot);
        GarroRixMod.LOGGER.debug("[GarroRix] client creative: gave 1x {} into slot {}", blockOrItemId, slot);
        return true;
    }

    /**
     * Survival: the first match in slots 0 to 35 is brought to hand. A hotbar match becomes the
     * selected slot; a main inventory match is swapped with the selected slot by a SWAP click.
     */
    public static boolean swapWithInventory(class_1657 player, String blockOrItemId) {
        class_636 interactions = class_310.method_1551().field_1761;
        if (player == null || interactions == null) return false;
        class_1792 resolved = ServerInventoryUtil.resolveItem(blockOrItemId);
        if (resolved == null) return false;

        class_1661 inv = player.method_31548();
        int selected = inv.field_7545;
        int foundSlot = ServerInventoryUtil.findFirstSlot(inv, resolved);
        if (foundSlot == -1) return false;
        if (foundSlot == selected) return true;

        if (foundSlot < 9) {
            // The interaction manager tells the server about the new selection on its next tick.
            inv.field_7545 = foundSlot;
        } else {
            // Main inventory slots 9 to 35 have the same numbers in the player's inventory menu.
            interactions.method_2906(player.field_7498.field_7763, foundSlot, selected, class_1713.field_7791, player);
        }
        GarroRixMod.LOGGER.debug("[GarroRix] client survival swap: slot {} -> selected {}", foundSlot, selected);
        return true;
    }
}
