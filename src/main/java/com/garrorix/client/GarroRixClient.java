/*
 * Runs once when the client starts: it logs a line, loads the saved client settings, then calls
 * the register hooks for key bindings, client events, the HUD overlay and client networking, in
 * that order.
 */
package com.garrorix.client;

import com.garrorix.GarroRixMod;
import com.garrorix.net.VoiceClientNetwork;

import net.fabricmc.api.ClientModInitializer;

public class GarroRixClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        GarroRixMod.LOGGER.info("GarroRix initializing (fabric, client side)...");
        GarroRixSettings.load();
        KeyBindings.register();
        ClientEvents.register();
        VoiceHudOverlay.register();
        VoiceClientNetwork.registerClient();
    }
}
