/*
 * Pulls a requested item out of the server-side player's own ender chest and into their inventory,
 * one slot at a time, until the wanted count is reached. Each slot's share is removed from the
 * chest first and handed to InventoryPlacer. Any part the player cannot hold is written back into
 * the same slot, and the method then stops with a failure. When no server player exists or nothing
 * matches, the source reports notHandled so another source can be tried.
 */
package com.garrorix.source.impl;

import com.garrorix.GarroRixMod;
import com.garrorix.source.ItemSource;
import com.garrorix.source.SourceResult;
import com.garrorix.source.SourceServerAccess;
import com.garrorix.util.InventoryPlacer;
import com.garrorix.util.ItemResolver;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** 末影箱：只读取玩家自己的 EnderChestInventory，不读别人的。 */
public class SourceEnderChest implements ItemSource {

    @Override public String name() { return "enderchest"; }
    @Override public class_2561 displayName() { return class_2561.method_43470("末影箱"); }
    @Override public boolean isAvailable() { return true; }

    @Override
    public SourceResult take(class_1657 player, String itemId, int desiredAmount) {
        class_1792 target = ItemResolver.resolve(itemId);
        if (target == null) return SourceResult.notHandled();

        class_3222 sp = SourceServerAccess.getServerPlayer(player);
        if (sp == null) {
            GarroRixMod.LOGGER.debug("[GarroRix] enderchest: 服务端玩家不可用（多人模式？）");
            return SourceResult.notHandled();
        }

        // The scan stops early once total reaches desiredAmount; a zero or negative desiredAmount
        // skips the loop and ends in notHandled.
        class_1263 chest = sp.method_7274();
        int size = chest.method_5439();
        int matchedSlots = 0;
        int total = 0;
        for (int i = 0; i < size && total < desiredAmount; i++) {
            class_1799 slot = chest.method_5438(i);
            if (slot.method_7960() || !slot.method_31574(target)) continue;
            matchedSlots++;
            // Only the missing amount is taken: wanting 10 with 6 already taken from slot 0, a
            // slot 3 holding 8 gives min(8, 4) = 4.
            int canTake = Math.min(slot.method_7947(), desiredAmount - total);
            class_1799 extracted = chest.method_5434(i, canTake);  // 同时缩减原 slot 和返回
            if (extracted.method_7960()) {
                GarroRixMod.LOGGER.warn("[GarroRix] enderchest: removeItem returned empty for slot {}", i);
                continue;
            }
            int placed = InventoryPlacer.placeIntoPlayer(sp, extracted);
            total += placed;
            GarroRixMod.LOGGER.info("[GarroRix] enderchest: slot {} had {}x{}, extracted {}, placed {}",
                i, slot.method_7947(), target, extracted.method_7947(), placed);
            if (placed < extracted.method_7947()) {
                // 身上满了，剩余归还原 slot
                int back = extracted.method_7947() - placed;
                if (back > 0) {
                    class_1799 toReturn = extracted.method_7972();
                    // 加上原 slot 中未取走的部分，避免覆盖时丢失
                    toReturn.method_7939(back + chest.method_5438(i).method_7947());
                    chest.method_5447(i, toReturn);
                }
                // Items already placed from this and earlier slots stay with the player, so a
                // failure can follow a partial take.
                return SourceResult.fail("身上已满");
            }
        }
        GarroRixMod.LOGGER.info("[GarroRix] enderchest: scanned {} slots, found {} matches, took {}x{}",
            size, matchedSlots, total, target);
        return total > 0 ? SourceResult.ok(total) : SourceResult.notHandled();
    }
}
