/*
 * Places the items of a class_1799 into a player's inventory and returns how many went in,
 * computed as originalCount minus what is left in remaining. The selected hotbar slot comes first,
 * and a different item there is moved out if a main slot or the offhand can take it. Next come
 * matching main slots 9 to 35, then empty main slots, then the same two passes over hotbar slots 0
 * to 8, and last the offhand. Each helper takes from remaining in place, so a later step sees only
 * what the earlier ones left. When anything was placed for a class_3222, method_7623 is called on
 * its field_7512 and, if it is a different object, on its field_7498.
 */
package com.garrorix.util;

import java.lang.reflect.Method;

import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

public class InventoryPlacer {
    public static int placeIntoPlayer(class_1657 player, class_1799 stack) {
        // A null or method_7960 stack places nothing and returns 0.
        if (stack == null || stack.method_7960()) return 0;
        class_1799 remaining = stack.method_7972();
        int originalCount = remaining.method_7947();
        class_1661 inv = player.method_31548();

        // Fill the selected hotbar slot as far as it goes
        placeIntoSelectedHotbar(player, inv, remaining);
        if (!remaining.method_7960()) {
            // 1. Merge into stacks that are not full (the 27 main slots)
            remaining = mergeIntoSlots(remaining, inv, 9, 36);
            remaining = placeIntoEmptySlots(remaining, inv, 9, 36);
            // 2. The hotbar (the other slots)
            remaining = mergeIntoSlots(remaining, inv, 0, 9);
            remaining = placeIntoEmptySlots(remaining, inv, 0, 9);
            // 3. The offhand
            if (!remaining.method_7960()) {
                remaining = placeIntoOffhand(player, remaining);
            }
        }

        int placed = originalCount - remaining.method_7947();
        if (placed > 0 && player instanceof class_3222 sp) {
            // Failures in these calls are swallowed, so the placed count is still returned.
            try {
                sp.field_7512.method_7623();
                if (sp.field_7512 != sp.field_7498) sp.field_7498.method_7623();
            } catch (Throwable ignored) {}
        }
        return placed;
    }

    private static void placeIntoSelectedHotbar(class_1657 player, class_1661 inv, class_1799 remaining) {
        if (remaining.method_7960()) return;
        int selected = inv.field_7545;
        class_1799 held = inv.method_5438(selected);

        if (held.method_7960()) {
            // An empty selected slot takes at most method_7914 items from remaining; e.g. a
            // method_7914 of 64 and a method_7947 of 100 move 64 and leave 36 for the later
            // passes.
            int toMove = Math.min(remaining.method_7914(), remaining.method_7947());
            inv.method_5447(selected, remaining.method_7971(toMove));
            return;
        }

        // A matching held item is only topped up to method_7914 and stays in the slot; whatever
        // doesn't fit is left for the later passes.
        if (isSameStack(held, remaining) && held.method_7947() < held.method_7914()) {
            int space = held.method_7914() - held.method_7947();
            int toMove = Math.min(space, remaining.method_7947());
            held.method_7933(toMove);
            remaining.method_7934(toMove);
            return;
        }

        // A different item in the selected hotbar slot -> move it out to free the slot
        class_1799 toDisplace = held.method_7972();
        boolean displaced = false;

        // 1. The main inventory (27 slots)
        int emptyInv = findFirstEmptyInRange(inv, 9, 36);
        if (emptyInv >= 0) {
            inv.method_5447(emptyInv, toDisplace);
            inv.method_5447(selected, class_1799.field_8037);
            displaced = true;
        } else {
            // 2. The offhand
            class_1799 off = player.method_6118(class_1304.field_6171);
            if (off.method_7960()) {
                player.method_5673(class_1304.field_6171, toDisplace);
                inv.method_5447(selected, class_1799.field_8037);
                displaced = true;
            } else if (isSameStack(off, toDisplace) && off.method_7947() < off.method_7914()) {
                int space = off.method_7914() - off.method_7947();
                int toMove = Math.min(space, toDisplace.method_7947());
                off.method_7933(toMove);
                toDisplace.method_7934(toMove);
                // held shrinks by the same amount so the selected slot shows what moved; if
                // toDisplace isn't used up, displaced stays false and the reduced held item keeps
                // the slot.
                held.method_7934(toMove);
                if (toDisplace.method_7960()) {
                    inv.method_5447(selected, class_1799.field_8037);
                    displaced = true;
                }
            }
        }

        // When nothing could be displaced, the selected slot is left as it is and all of remaining
        // goes on to the later passes in placeIntoPlayer.
        if (displaced) {
            int toMove = Math.min(remaining.method_7914(), remaining.method_7947());
            inv.method_5447(selected, remaining.method_7971(toMove));
        }
    }

    private static int findFirstEmptyInRange(class_1661 inv, int start, int end) {
        for (int i = start; i < end; i++) {
            if (inv.method_5438(i).method_7960()) return i;
        }
        return -1;
    }

    private static class_1799 mergeIntoSlots(class_1799 remaining, class_1661 inv, int start, int end) {
        for (int i = start; i < end; i++) {
            if (remaining.method_7960()) break;
            class_1799 slot = inv.method_5438(i);
            if (slot.method_7960()) continue;
            if (isSameStack(slot, remaining)) {
                // The cap is the lower of method_7914 and the inventory's method_5444; e.g. both
                // 64 with 60 already present gives space 4, and a slot at or above the cap gets
                // nothing.
                int maxSize = Math.min(slot.method_7914(), inv.method_5444());
                int space = maxSize - slot.method_7947();
                if (space > 0) {
                    int toMove = Math.min(space, remaining.method_7947());
                    slot.method_7933(toMove);
                    remaining.method_7934(toMove);
                }
            }
        }
        return remaining;
    }

    private static class_1799 placeIntoEmptySlots(class_1799 remaining, class_1661 inv, int start, int end) {
        for (int i = start; i < end; i++) {
            if (remaining.method_7960()) break;
            if (inv.method_5438(i).method_7960()) {
                int toMove = Math.min(remaining.method_7914(), remaining.method_7947());
                inv.method_5447(i, remaining.method_7971(toMove));
            }
        }
        return remaining;
    }

    private static class_1799 placeIntoOffhand(class_1657 player, class_1799 remaining) {
        class_1799 off = player.method_6118(class_1304.field_6171);
        if (off.method_7960()) {
            int toMove = Math.min(remaining.method_7914(), remaining.method_7947());
            player.method_5673(class_1304.field_6171, remaining.method_7971(toMove));
        } else if (isSameStack(off, remaining)) {
            // Unlike mergeIntoSlots, the limit here is only method_7914, with no method_5444 cap.
            int space = off.method_7914() - off.method_7947();
            if (space > 0) {
                int toMove = Math.min(space, remaining.method_7947());
                off.method_7933(toMove);
                remaining.method_7934(toMove);
            }
        }
        return remaining;
    }

    private static boolean isSameStack(class_1799 a, class_1799 b) {
        if (a.method_7960() || b.method_7960()) return false;
        // The names are tried in order as static two-argument comparisons; the first that exists
        // decides, and a name that is missing or fails to invoke falls through to the next.
        for (String n : new String[]{"isSameItemSameComponents", "isSameItemSameTags", "m_150942_", "method_31577"}) {
            try { return (Boolean) class_1799.class.getMethod(n, class_1799.class, class_1799.class).invoke(null, a, b); }
            catch (Exception ignored) {}
        }
        try {
            // Next comes an instance isSame taking the other stack's method_7909 result, and last
            // a plain identity check on the two method_7909 results.
            Method m = class_1799.class.getMethod("isSame", class_1792.class);
            return (Boolean) m.invoke(a, b.method_7909());
        } catch (Exception ignored) {}
        return a.method_7909() == b.method_7909();
    }
}
