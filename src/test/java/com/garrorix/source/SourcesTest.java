/*
 * Checks that each item source really removes items from where they are stored and puts them on
 * the player, by calling SourceManager.takeAny on the server through the take helper. The helpers
 * item, stack, server, take, carried and place are package-visible statics, reused by
 * SourceRulesTest. reset empties inventories, the world and the Curios slots, so each test builds
 * only what it needs. onGoldNetwork registers a player on a gold-holding AE2 grid and always
 * unregisters afterwards.
 */
package com.garrorix.source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AEApi;
import appeng.api.networking.Grid;
import appeng.api.storage.MEStorage;
import com.tom.storagemod.Content;
import com.tom.storagemod.block.entity.InventoryConnectorBlockEntity;
import com.tom.storagemod.block.entity.StorageTerminalBlockEntity;
import com.tom.storagemod.components.WorldPos;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import net.minecraft.class_1263;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2595;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3719;
import net.minecraft.class_7923;
import net.minecraft.class_9288;
import net.minecraft.class_9334;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

import stubs.Game;

/** Each source takes a real item from where it lives, through SourceManager on the server. */
class SourcesTest {

    @BeforeEach
    void reset() {
        Game.clearInventories();
        Game.clearWorld();
        Game.gamemode(false);
        // Also empties the Curios slots, which the harness's inventory reset does not cover.
        CuriosApi.clearAll();
    }

    static class_1792 item(String id) {
        // Looks up the item by ID in the item registry.
        return class_7923.field_41178.method_10223(class_2960.method_12829(id));
    }

    static class_1799 stack(String id, int count) {
        return new class_1799(item(id), count);
    }

    static <T> T server(Callable<T> task) {
        // Runs the task through Game.onServer and returns its value, so tests can read server-side
        // state.
        return Game.onServer(task);
    }

    static SourceResult take(String id, int amount) {
        return server(() -> SourceManager.getInstance().takeAny(Game.serverPlayer(), id, amount));
    }

    /** How many of the item the server player carries. */
    static int carried(String id) {
        return server(() -> {
            int n = 0;
            // Sums matching stacks over every inventory slot the size reports, so the offhand
            // counts too.
            for (int i = 0; i < Game.serverPlayer().method_31548().method_5439(); i++) {
                class_1799 s = Game.serverPlayer().method_31548().method_5438(i);
                if (s.method_31574(item(id))) n += s.method_7947();
            }
            return n;
        });
    }

    /**
     * Fills a container's slots from 0 in the order given, then adds the block entity to the
     * world. The same object comes back so tests can read its slots later.
     */
    static <T extends class_2586> T place(T blockEntity, class_1799... stacks) {
        return server(() -> {
            if (blockEntity instanceof class_1263 inv) {
                for (int i = 0; i < stacks.length; i++) inv.method_5447(i, stacks[i]);
            }
            Game.world().method_8438(blockEntity);
            return blockEntity;
        });
    }

    static void carry(int slot, class_1799 stack) {
        server(() -> {
            Game.serverPlayer().method_31548().method_5447(slot, stack);
            return null;
        });
    }

    @Test
    void inventoryReplacesTheSelectedSlotInCreative() {
        Game.gamemode(true);
        carry(0, stack("minecraft:dirt", 5));
        // In creative the selected slot is overwritten with a single item: 1 diamond, though 64
        // were asked.
        assertEquals(SourceResult.ok(1), take("minecraft:diamond", 64));
        assertEquals("1 minecraft:diamond", server(() -> Game.serverPlayer().method_31548().method_5438(0).toString()));
    }

    @Test
    void curioTakesFromABackpackInACuriosSlot() {
        class_1799 backpack = stack("sophisticatedbackpacks:backpack", 1);
        BackpackWrapper.fromStack(backpack).getInventoryHandler().setStackInSlot(3, stack("minecraft:ender_pearl", 10));
        server(() -> {
            // The backpack goes into slot 0 of the "back" curio slot, where the curio source looks
            // for it.
            CuriosApi.getCuriosInventory(Game.serverPlayer()).get().getCurios().get("back").getStacks().setStackInSlot(0, backpack);
            return null;
        });
        // Only the 10 pearls in the backpack are there to take, out of 16 asked.
        assertEquals(SourceResult.ok(10), take("minecraft:ender_pearl", 16));
        assertEquals(10, carried("minecraft:ender_pearl"));
        assertTrue(BackpackWrapper.fromStack(backpack).getInventoryHandler().getStackInSlot(3).method_7960());
    }

    @Test
    void enderChestTakesFromThePlayersOwnEnderChest() {
        // The ender-chest source is off by default, and finally switches it off again for the
        // other tests.
        SourceManager.getInstance().configs().setEnabled("enderchest", true);
        try {
            server(() -> {
                Game.serverPlayer().method_7274().method_5447(4, stack("minecraft:iron_ingot", 20));
                return null;
            });
            assertEquals(SourceResult.ok(20), take("minecraft:iron_ingot", 64));
            assertEquals(20, carried("minecraft:iron_ingot"));
        } finally {
            SourceManager.getInstance().configs().setEnabled("enderchest", false);
        }
    }

    @Test
    void shulkerBoxTakesFromABoxThePlayerCarries() {
        class_1799 box = stack("minecraft:shulker_box", 1);
        box.method_57379(class_9334.field_49622, class_9288.method_57493(List.of(stack("minecraft:cobblestone", 20))));
        // The box is carried in slot 8, a hotbar slot.
        carry(8, box);
        assertEquals(SourceResult.ok(20), take("minecraft:cobblestone", 64));
        assertEquals(20, carried("minecraft:cobblestone"));
        // Every slot in the box is empty afterwards, so all 20 were taken out of it.
        assertTrue(server(() -> box.method_57825(class_9334.field_49622, class_9288.field_49334).method_57489()
                .allMatch(class_1799::method_7960)));
    }

    /** Runs the checks while the server player is on an AE2 network holding 100 gold ingots. */
    static void onGoldNetwork(Consumer<MEStorage> checks) {
        Grid grid = new Grid();
        // The grid starts with 100 gold ingots. Tests compare the remainder with that number.
        grid.storage().insert(item("minecraft:gold_ingot"), 100);
        class_3222 player = Game.serverPlayer();
        // Registering ties the player to this grid. unregister in finally stops it reaching later
        // tests.
        AEApi.instance().registries().players().register(player, grid);
        try {
            checks.accept(grid.storage());
        } finally {
            AEApi.instance().registries().players().unregister(player);
        }
    }

    @Test
    void ae2TakesFromTheNetworkOfAPlayerWithAWirelessTerminal() {
        carry(9, stack("ae2:wireless_terminal", 1));
        onGoldNetwork(storage -> {
            assertEquals(SourceResult.ok(64), take("minecraft:gold_ingot", 64));
            // A full stack of 64 leaves 100 - 64 = 36 in the network.
            assertEquals(36, storage.getAmount(item("minecraft:gold_ingot")));
        });
    }

    @Test
    void tomsStorageTakesThroughABoundWirelessTerminalElseByScanning() {
        class_2595 chest = place(new class_2595(new class_2338(30, 64, 0)), stack("minecraft:coal", 30));
        InventoryConnectorBlockEntity connector = place(new InventoryConnectorBlockEntity(new class_2338(29, 64, 0)));
        connector.connect(chest);
        StorageTerminalBlockEntity terminal = place(new StorageTerminalBlockEntity(new class_2338(28, 64, 0)));
        terminal.connect(connector);
        class_1799 wireless = stack("toms_storage:wireless_terminal", 1);
        wireless.method_57379(Content.boundPosComponent.get(),
                new WorldPos(Game.world().method_27983(), terminal.method_11016()));
        // The wireless terminal is bound to the storage terminal's position through its component.
        carry(9, wireless);
        // The network is 28 blocks away, out of every radius: only the binding reaches it.
        assertEquals(SourceResult.ok(10), take("minecraft:coal", 10));
        // 10 of the chest's 30 coal were taken, leaving 20.
        assertEquals(20, server(() -> chest.method_5438(0).method_7947()));

        Game.clearInventories();
        // Without a wireless terminal, the connector at distance 2 is found by scanning, and its
        // barrel gives its 5 coal of the 10 asked.
        class_3719 barrel = place(new class_3719(new class_2338(3, 64, 0)), stack("minecraft:coal", 5));
        place(new InventoryConnectorBlockEntity(new class_2338(2, 64, 0))).connect(barrel);
        assertEquals(SourceResult.ok(5), take("minecraft:coal", 10));
        assertTrue(server(() -> barrel.method_5438(0).method_7960()));
    }

    @Test
    void nearbyChestTakesFromAContainerAround() {
        // The barrel is above and beside the player, and all 12 apples are taken from it.
        class_3719 barrel = place(new class_3719(new class_2338(0, 66, 5)), stack("minecraft:apple", 12));
        assertEquals(SourceResult.ok(12), take("minecraft:apple", 64));
        assertEquals(12, carried("minecraft:apple"));
        assertTrue(server(() -> barrel.method_5438(0).method_7960()));
    }
}
