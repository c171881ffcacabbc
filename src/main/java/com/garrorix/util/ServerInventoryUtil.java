/*
 * Changes a player's inventory from an item or block id, either putting a single new stack into
 * the selected slot or swapping the first matching stack from slots 0 to 35 into it. Both paths
 * resolve the id through ResourceLocations.tryParse and RegistryAccess, items before blocks, then
 * write slots with method_5447 and push the change through syncInventory. The AnySide variants
 * route class_3222 players here and any other class_1657 to InventoryUtil. Display names are set
 * reflectively, trying one lookup route and then several setter names.
 */
package com.garrorix.util;

import com.garrorix.GarroRixMod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class ServerInventoryUtil {

    private ServerInventoryUtil() {}

    /**
     * Overwrites whatever the selected slot (index from field_7545) held with a count-1 stack;
     * returns false, changing nothing, for a null player or an id that resolves to no item.
     */
    public static boolean replaceSelectedItem(class_3222 player, String blockOrItemId,
                                              String displayName) {
        if (player == null) return false;
        class_1792 resolved = resolveItem(blockOrItemId);
        if (resolved == null) return false;

        class_1799 stack = new class_1799(resolved, 1);
        // A null or blank name leaves the stack unnamed.
        if (displayName != null && !displayName.isBlank()) {
            applyDisplayName(stack, displayName);
        }
        int slot = player.method_31548().field_7545;
        player.method_31548().method_5447(slot, stack);
        syncInventory(player);
        GarroRixMod.LOGGER.debug("[GarroRix] server creative: gave {}x {} into slot {}",
                stack.method_7947(), blockOrItemId, slot);
        return true;
    }

    /**
     * Returns true without changes when the match already sits in the selected slot, and false
     * when the id does not resolve or no slot in 0 to 35 holds it.
     */
    public static boolean swapWithInventory(class_3222 player, String blockOrItemId) {
        if (player == null) return false;
        class_1792 resolved = resolveItem(blockOrItemId);
        if (resolved == null) return false;

        class_1661 inv = player.method_31548();
        int selected = inv.field_7545;

        int foundSlot = findFirstSlot(inv, resolved);
        if (foundSlot == -1) return false;
        if (foundSlot == selected) return true;

        // Both stacks are read and copied before either slot is written, so neither write sees the
        // other's result; e.g. selected slot 2 with dirt and stone found at 10 leaves slot 10 with
        // dirt and slot 2 with stone.
        class_1799 fromInv = inv.method_5438(foundSlot).method_7972();
        class_1799 fromSelected = inv.method_5438(selected).method_7972();
        inv.method_5447(foundSlot, fromSelected);
        inv.method_5447(selected, fromInv);
        syncInventory(player);
        GarroRixMod.LOGGER.debug("[GarroRix] server survival swap: slot {} <-> slot {}",
                foundSlot, selected);
        return true;
    }

    /**
     * Scans slots 0 to 35 only and takes the first non-empty match, so lower slots win; -1 when
     * none holds the item.
     */
    static int findFirstSlot(class_1661 inv, class_1792 resolved) {
        for (int i = 0; i < 36; i++) {
            class_1799 s = inv.method_5438(i);
            if (!s.method_7960() && s.method_31574(resolved)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Calls method_7623 on field_7512 and, only when it is a different object, on field_7498 too,
     * so the same object is not called twice; a failure on the first is logged, on the second
     * ignored, and neither reaches the caller.
     */
    private static void syncInventory(class_3222 player) {
        try {
            player.field_7512.method_7623();
        } catch (Throwable t) {
            GarroRixMod.LOGGER.warn("[GarroRix] broadcastChanges failed: {}", t.toString());
        }
        try {
            if (player.field_7512 != player.field_7498) {
                player.field_7498.method_7623();
            }
        } catch (Throwable ignored) {}
    }

    /**
     * A class_3222 takes the server path; any other player, null included, goes to InventoryUtil.
     */
    public static boolean replaceSelectedItemAnySide(class_1657 player, String blockOrItemId,
                                                     String displayName) {
        if (player instanceof class_3222 sp) return replaceSelectedItem(sp, blockOrItemId, displayName);
        return InventoryUtil.replaceSelectedItem(player, blockOrItemId, displayName);
    }

    public static boolean swapWithInventoryAnySide(class_1657 player, String blockOrItemId) {
        if (player instanceof class_3222 sp) return swapWithInventory(sp, blockOrItemId);
        return InventoryUtil.swapWithInventory(player, blockOrItemId);
    }

    /**
     * The item registry wins over the block registry for the same id; a block counts only if
     * method_8389 gives a non-null item other than class_1802.field_8162, otherwise the result is
     * null.
     */
    static class_1792 resolveItem(String blockOrItemId) {
        class_2960 rl = ResourceLocations.tryParse(blockOrItemId);
        if (rl == null) return null;

        Optional<class_1792> itemOpt = RegistryAccess.getOptionalItem(rl);
        if (itemOpt.isPresent()) return itemOpt.get();

        Optional<class_2248> blockOpt = RegistryAccess.getOptionalBlock(rl);
        if (blockOpt.isPresent()) {
            class_1792 blockItem = blockOpt.get().method_8389();
            if (blockItem != null && blockItem != class_1802.field_8162) return blockItem;
        }
        return null;
    }

    /**
     * Any failure on the CUSTOM_NAME/set route falls through to three one-argument setters tried
     * in order; if none works the name is skipped with a warning and no exception escapes.
     */
    static void applyDisplayName(class_1799 stack, String name) {
        class_2561 cmp = class_2561.method_43470(name);
        try {
            Class<?> dcClass = ClassLookup.forName(
                    "net.minecraft.core.component.DataComponents", "net.minecraft.class_9334");
            Field customNameField = ClassLookup.field(dcClass, "CUSTOM_NAME", "field_49631");
            Class<?> dcType = ClassLookup.forName(
                    "net.minecraft.core.component.DataComponentType", "net.minecraft.class_9331");
            Method setMethod = ClassLookup.method(
                    class_1799.class, new String[]{"set", "method_57379"}, dcType, Object.class);
            // A null field or method is turned into an exception so control reaches the setter
            // fallback below.
            if (customNameField == null || setMethod == null) {
                throw new NoSuchFieldException("CUSTOM_NAME/set");
            }
            // get(null) reads CUSTOM_NAME as a static field, which becomes the key argument to
            // set.
            setMethod.invoke(stack, customNameField.get(null), cmp);
            return;
        } catch (Throwable ignored) {}
        for (String methodName : new String[]{"setHoverName", "m_41714_", "method_7977"}) {
            try {
                class_1799.class.getMethod(methodName, class_2561.class).invoke(stack, cmp);
                return;
            } catch (Throwable ignored) {}
        }
        GarroRixMod.LOGGER.warn("[GarroRix] applyDisplayName: neither DataComponents nor setHoverName available, name skipped");
    }
}
