/*
 * Checks VoiceRequest.request on both paths. Normally the request travels to the server over the
 * VoiceActionPayload channel, the server moves the item, and the client shows the reply in the
 * action bar. The second test unregisters the server receiver, so the client does the move itself.
 * It then checks that the server's copy of the inventory agrees.
 */
package com.garrorix.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.Game;

class VoiceRequestTest {

    @BeforeEach
    void reset() {
        Game.clearInventories();
        Game.gamemode(false);
        // Clears the recorded action-bar messages, so tests compare only their own.
        Game.client().actionBars().clear();
    }

    /** Puts a stack into a slot of the server player's inventory and lets the client see it. */
    static void put(int slot, String id, int count) {
        Game.onServer(() -> {
            class_1661 inv = Game.serverPlayer().method_31548();
            inv.method_5447(slot, new class_1799(class_7923.field_41178.method_10223(class_2960.method_12829(id)), count));
            Game.serverPlayer().field_7498.method_7623();
            return null;
        });
        Game.syncClient();
    }

    /**
     * Reads a slot from the server's inventory, which can differ from the client's until they
     * sync.
     */
    static String serverSlot(int slot) {
        return Game.onServer(() -> Game.serverPlayer().method_31548().method_5438(slot).toString());
    }

    @Test
    void requestIsTakenOnTheServerAndTheResultShowsInTheActionBar() {
        put(0, "minecraft:stone", 1);
        // 40 diamonds wait in slot 20 while the request below asks for the full 64.
        put(20, "minecraft:diamond", 40);
        VoiceRequest.request("minecraft:diamond");
        Game.tickUntil(() -> "已获取: 钻石 x64".equals(Game.client().actionBar()), 5000);
        Game.syncClient();
        // All 40 diamonds end up in the selected slot 0, and the stone that was there moves to
        // slot 20: the stacks are swapped.
        assertEquals("40 minecraft:diamond", Game.clientPlayer().method_31548().method_5438(0).toString());
        assertEquals("1 minecraft:stone", serverSlot(20));
    }

    @Test
    void withoutTheServerChannelTheClientTakesWhatThePlayerCarries() {
        // Without the receiver the client must take the item itself. The removed handler is kept
        // so finally can register it again for later tests.
        @SuppressWarnings("unchecked")
        var receiver = (ServerPlayNetworking.PlayPayloadHandler<VoiceActionPayload>)
                ServerPlayNetworking.unregisterGlobalReceiver(VoiceActionPayload.TYPE.comp_2242());
        try {
            // Creative: the selected slot is replaced, and the server hears of it.
            Game.gamemode(true);
            VoiceRequest.request("minecraft:stone");
            // On this path the message shows the raw item ID and the count actually placed.
            assertEquals("已获取: minecraft:stone x1", Game.client().actionBar());
            assertEquals("1 minecraft:stone", serverSlot(0));

            // Survival: a main inventory stack is swapped into the hand by a SWAP click ...
            Game.gamemode(false);
            put(20, "minecraft:torch", 7);
            VoiceRequest.request("minecraft:torch");
            assertEquals("已获取: minecraft:torch x64", Game.client().actionBar());
            assertEquals("7 minecraft:torch", Game.clientPlayer().method_31548().method_5438(0).toString());
            // The client's swap click reaches the server, so both sides hold the torches in slot
            // 0.
            assertEquals("7 minecraft:torch", serverSlot(0));
            assertEquals("1 minecraft:stone", serverSlot(20));

            // ... and a hotbar stack becomes the selected slot, which the server learns on a tick.
            put(4, "minecraft:bread", 3);
            VoiceRequest.request("minecraft:bread");
            // A tick passes before the server sees the change of selected slot to 4.
            Game.tick(1);
            assertEquals(4, (int) Game.onServer(() -> Game.serverPlayer().method_31548().field_7545));
        } finally {
            ServerPlayNetworking.registerGlobalReceiver(VoiceActionPayload.TYPE, receiver);
        }
    }
}
