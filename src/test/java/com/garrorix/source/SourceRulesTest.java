/*
 * Checks how SourceManager.takeAny chooses among item sources, and what happens when taken items
 * do not fit on the player. Sources are tried in priority order, and disabled ones are skipped.
 * When the inventory fills, the leftover goes back where it came from, and the search ends with a
 * failure. It also checks the shulker-box and Tom's-storage sources, the choice of the nearest
 * container, and InventoryPlacer's slot order. The helpers come from SourcesTest, and
 * restoreDefaults puts back the shared config values these tests change.
 */
package com.garrorix.source;

import static com.garrorix.source.SourcesTest.carried;
import static com.garrorix.source.SourcesTest.item;
import static com.garrorix.source.SourcesTest.onGoldNetwork;
import static com.garrorix.source.SourcesTest.place;
import static com.garrorix.source.SourcesTest.server;
import static com.garrorix.source.SourcesTest.stack;
import static com.garrorix.source.SourcesTest.take;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garrorix.util.InventoryPlacer;
import com.tom.storagemod.block.entity.InventoryConnectorBlockEntity;

import java.util.List;

import net.minecraft.class_1304;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2595;
import net.minecraft.class_3222;
import net.minecraft.class_3719;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.Game;

class SourceRulesTest {
    /**
     * The shared configs singleton. Changes made here persist beyond the test unless undone.
     */
    private final SourceConfigs configs = SourceManager.getInstance().configs();

    @BeforeEach
    void reset() {
        Game.clearInventories();
        Game.clearWorld();
        Game.gamemode(false);
    }

    @AfterEach
    void restoreDefaults() {
        // Puts back the values other tests rely on: inventory on, ender chest off, nearby-chest
        // priority 7.
        configs.setEnabled("inventory", true);
        configs.setEnabled("enderchest", false);
        configs.setPriority("nearbychest", 7);
    }

    private static int enderCount() {
        // Count of the stack in slot 0 of the server player's ender chest.
        return server(() -> Game.serverPlayer().method_7274().method_5438(0).method_7947());
    }

    @Test
    void sourcesAreTriedInPriorityOrderAndDisabledOnesSkipped() {
        server(() -> {
            Game.serverPlayer().method_7274().method_5447(0, stack("minecraft:diamond", 5));
            return null;
        });
        class_2595 chest = place(new class_2595(new class_2338(2, 64, 0)), stack("minecraft:diamond", 5));

        // The ender chest is off by default, the inventory here too (it would find what was taken):
        // every other source steps aside until the chest.
        configs.setEnabled("inventory", false);
        // With the inventory off and the ender chest off by default, the chest gives one diamond,
        // 5 → 4.
        assertEquals(SourceResult.ok(1), take("minecraft:diamond", 1));
        assertEquals(4, server(() -> chest.method_5438(0).method_7947()));
        // Once enabled, the ender chest comes before the nearby chest at priority 7, so the ender
        // chest goes 5 → 4.
        configs.setEnabled("enderchest", true);
        assertEquals(SourceResult.ok(1), take("minecraft:diamond", 1));
        assertEquals(4, enderCount());
        // Priority 0 puts the nearby chest ahead again, and it goes 4 → 3.
        configs.setPriority("nearbychest", 0);
        assertEquals(SourceResult.ok(1), take("minecraft:diamond", 1));
        assertEquals(3, server(() -> chest.method_5438(0).method_7947()));

        // The failure lists the sources in the order they were tried. The disabled inventory is
        // absent, and nearbyChest comes first because of its priority 0.
        assertEquals(SourceResult.fail("未找到该物品（已尝试: nearbyChest,curio,enderchest,shulkerBox,ae2,tomsstorage）"),
                take("minecraft:glass", 1));
    }

    @Test
    void aFullInventoryPutsTheRestBackAndStopsTheSearch() {
        configs.setEnabled("inventory", false);
        configs.setEnabled("enderchest", true);
        // Only slot 5 has room, for 4 more diamonds on top of its 60.
        almostFull(stack("minecraft:diamond", 60), stack("minecraft:stone", 64));
        server(() -> {
            Game.serverPlayer().method_7274().method_5447(0, stack("minecraft:diamond", 64));
            return null;
        });
        class_2595 chest = place(new class_2595(new class_2338(2, 64, 0)), stack("minecraft:diamond", 10));

        // The ender chest gives 64, and only 4 fit. The other 60 go back, and the search stops
        // before the chest, which keeps its 10.
        assertEquals(SourceResult.fail("身上已满"), take("minecraft:diamond", 64));
        assertEquals(64, carried("minecraft:diamond"));
        assertEquals(60, enderCount());
        assertEquals(10, server(() -> chest.method_5438(0).method_7947()));
    }

    @Test
    void ae2PutsWhatDoesNotFitBackIntoTheNetwork() {
        // The terminal fills slot 5, so no slot has room. The taken gold goes back and the network
        // still holds 100.
        almostFull(stack("ae2:wireless_terminal", 1), stack("minecraft:stone", 64));
        onGoldNetwork(storage -> {
            SourceResult result = take("minecraft:gold_ingot", 64);
            assertFalse(result.success());
            assertNotNull(result.reason());
            assertEquals(100, storage.getAmount(item("minecraft:gold_ingot")));
        });
    }

    private static class_1799 named(String id, int count) {
        // Same item, with a custom name added, so it no longer stacks with plain ones.
        class_1799 s = stack(id, count);
        s.method_57379(class_9334.field_49631, class_2561.method_43470("幸运"));
        return s;
    }

    /** Every slot holds stone but slot 5, and the offhand is as given. */
    private static void almostFull(class_1799 slot5, class_1799 offhand) {
        server(() -> {
            class_3222 player = Game.serverPlayer();
            // Slots 0 to 35: the hotbar and the main inventory.
            for (int i = 0; i < 36; i++) player.method_31548().method_5447(i, stack("minecraft:stone", 64));
            player.method_31548().method_5447(5, slot5);
            player.method_5673(class_1304.field_6171, offhand);
            return null;
        });
    }

    /** Each stack's count, with "named" after those that carry a name. */
    private static String counts(List<class_1799> stacks) {
        return stacks.stream().map(s -> s.method_7947() + (s.method_57824(class_9334.field_49631) != null ? " named" : ""))
                .toList().toString();
    }

    private static String inBox(class_1799 box) {
        // Reads the box's container contents, or an empty container if the box has none.
        return server(() -> counts(box.method_57825(class_9334.field_49622, class_9288.field_49334).method_57489().toList()));
    }

    @Test
    void shulkerBoxTakesOneKindOfStackAndPutsTheRestBackInWholeStacks() {
        configs.setEnabled("inventory", false);
        class_1799 box = stack("minecraft:shulker_box", 1);
        box.method_57379(class_9334.field_49622, class_9288.method_57493(
                List.of(named("minecraft:cobblestone", 5), stack("minecraft:cobblestone", 10))));
        almostFull(box, class_1799.field_8037);
        // Only the first kind of stack, the 5 named cobblestone, is taken, though 64 were asked.
        // They fit in the empty offhand.
        assertEquals(SourceResult.ok(5), take("minecraft:cobblestone", 64));
        assertEquals("[0, 10]", inBox(box));

        Game.clearInventories();
        class_1799 full = stack("minecraft:shulker_box", 1);
        full.method_57379(class_9334.field_49622, class_9288.method_57493(
                List.of(stack("minecraft:cobblestone", 64), stack("minecraft:cobblestone", 64))));
        // The offhand at 44 has room for 20. Of 128 taken, 108 go back as one full stack of 64 and
        // one of 44.
        almostFull(full, stack("minecraft:cobblestone", 44));
        assertEquals(SourceResult.fail("身上已满"), take("minecraft:cobblestone", 128));
        assertEquals("[64, 44]", inBox(full));
    }

    @Test
    void tomsStorageTakesOneKindOfStackAndPutsTheRestBackInWholeStacks() {
        configs.setEnabled("inventory", false);
        class_3719 barrel = place(new class_3719(new class_2338(3, 64, 0)), named("minecraft:coal", 3), stack("minecraft:coal", 30));
        place(new InventoryConnectorBlockEntity(new class_2338(2, 64, 0))).connect(barrel);
        // The offhand's 63 named coal leave room for one more named coal.
        almostFull(stack("minecraft:stone", 64), named("minecraft:coal", 63));
        // The named kind is taken: 1 fits, the other 2 go back, and the plain 30 are left alone.
        assertEquals(SourceResult.fail("身上已满"), take("minecraft:coal", 64));
        assertEquals("[2 named, 30]", server(() -> counts(List.of(barrel.method_5438(0), barrel.method_5438(1)))));

        server(() -> {
            barrel.method_5447(0, stack("minecraft:coal", 64));
            barrel.method_5447(1, stack("minecraft:coal", 64));
            return null;
        });
        // Room for 20 again, so 108 of 128 return to the barrel as 64 and 44.
        almostFull(stack("minecraft:stone", 64), stack("minecraft:coal", 44));
        assertEquals(SourceResult.fail("身上已满"), take("minecraft:coal", 128));
        assertEquals("[64, 44]", server(() -> counts(List.of(barrel.method_5438(0), barrel.method_5438(1)))));
    }

    @Test
    void theNearestContainerIsEmptiedFirst() {
        class_2595 far = place(new class_2595(new class_2338(0, 64, 6)), stack("minecraft:bread", 10));
        // This barrel sits at distance 2 against the other's 6, so all 3 loaves come from it.
        class_2595 near = place(new class_2595(new class_2338(0, 63, 2)), stack("minecraft:bread", 10));
        assertEquals(SourceResult.ok(3), take("minecraft:bread", 3));
        assertEquals(7, server(() -> near.method_5438(0).method_7947()));
        assertEquals(10, server(() -> far.method_5438(0).method_7947()));
    }

    @Test
    void placerFillsTheSelectedSlotThenMainThenHotbarThenOffhand() {
        server(() -> {
            class_3222 player = Game.serverPlayer();
            class_1661 inv = player.method_31548();
            // The returned count is the number placed: 140 = 64 in selected slot 0, 64 in slot 9,
            // 12 in slot 10.
            assertEquals(140, InventoryPlacer.placeIntoPlayer(player, stack("minecraft:stone", 140)));
            assertEquals("64 minecraft:stone", inv.method_5438(0).toString());
            assertEquals("64 minecraft:stone", inv.method_5438(9).toString());
            assertEquals("12 minecraft:stone", inv.method_5438(10).toString());

            // With the main inventory full, the held item moves to the offhand and the rest goes
            // to the hotbar.
            for (int i = 9; i < 36; i++) inv.method_5447(i, stack("minecraft:cobblestone", 64));
            inv.method_5447(0, stack("minecraft:dirt", 1));
            // The dirt moves to the offhand to free slot 0. It takes 64 stone and hotbar slot 1
            // takes the other 36.
            assertEquals(100, InventoryPlacer.placeIntoPlayer(player, stack("minecraft:stone", 100)));
            assertEquals("1 minecraft:dirt", player.method_6118(class_1304.field_6171).toString());
            assertEquals("64 minecraft:stone", inv.method_5438(0).toString());
            assertEquals("36 minecraft:stone", inv.method_5438(1).toString());

            // A renamed stack is another kind of stack: it is not merged into.
            for (int i = 0; i < inv.method_5439(); i++) inv.method_5447(i, class_1799.field_8037);
            class_1799 named = stack("minecraft:diamond", 1);
            named.method_57379(class_9334.field_49631, class_2561.method_43470("幸运钻石"));
            inv.method_5447(0, named);
            // The named diamond is moved out of slot 0 to slot 9, and the 5 plain diamonds take
            // slot 0 instead of merging with it.
            assertEquals(5, InventoryPlacer.placeIntoPlayer(player, stack("minecraft:diamond", 5)));
            assertNull(inv.method_5438(0).method_57824(class_9334.field_49631));
            assertEquals(5, inv.method_5438(0).method_7947());
            assertNotNull(inv.method_5438(9).method_57824(class_9334.field_49631));
            return null;
        });
    }
}
