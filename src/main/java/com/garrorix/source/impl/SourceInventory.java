/*
 * Gets an item from the player's own inventory, choosing by game mode: a creative player has the
 * selected item replaced, while any other player has it swapped in from elsewhere in the
 * inventory.
 */
package com.garrorix.source.impl;

import com.garrorix.source.ItemSource;
import com.garrorix.source.SourceResult;
import com.garrorix.util.InventoryUtil;
import com.garrorix.util.ItemResolver;
import com.garrorix.util.ServerInventoryUtil;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_2561;

/** 从背包拿：创造模式替换选中栏物品，生存模式与背包中的物品对换。 */
public class SourceInventory implements ItemSource {

    @Override public String name() { return "inventory"; }
    @Override public class_2561 displayName() { return class_2561.method_43470("背包"); }
    @Override public boolean isAvailable() { return true; }

    @Override
    public SourceResult take(class_1657 player, String itemId, int desiredAmount) {
        if (player.method_7337()) {
            boolean ok = ServerInventoryUtil.replaceSelectedItemAnySide(player, itemId, null);
            // Creative success is reported as 1 regardless of desiredAmount.
            return ok ? SourceResult.ok(1) : SourceResult.fail("未找到物品: " + itemId);
        } else {
            boolean swapped = ServerInventoryUtil.swapWithInventoryAnySide(player, itemId);
            if (swapped) {
                class_1792 item = ItemResolver.resolve(itemId);
                // The reported amount is the item's default max stack size, or 1 when the id does
                // not resolve; it is not a count of what moved.
                int amount = item != null ? InventoryUtil.getDefaultMaxStackSize(item) : 1;
                return SourceResult.ok(amount);
            }
            return SourceResult.notHandled();
        }
    }
}
