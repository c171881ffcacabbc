/*
 * Registers the action and result payload codecs with Fabric and installs the server receiver for
 * voice actions. Each received action is queued onto the server, handed with the sending player to
 * VoiceActionService, and its outcome is returned as a VoiceResultPayload on the same connection.
 * registerCommon has to run before any of these packets flow. The client-side result receiver is
 * registered separately.
 */
package com.garrorix.net;

import com.garrorix.GarroRixMod;
import com.garrorix.action.VoiceActionService;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/**
 * Common network bootstrap.
 *
 * Never reference client classes from here: this class is also loaded on dedicated servers.
 */
public final class VoiceNetwork {

    private VoiceNetwork() {}

    public static void registerCommon() {
        // The action is registered for client-to-server play and the result for server-to-client
        // play, so each end can encode and decode both.
        PayloadTypeRegistry.playC2S().register(VoiceActionPayload.TYPE, VoiceActionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(VoiceResultPayload.TYPE, VoiceResultPayload.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(VoiceActionPayload.TYPE, (payload, context) -> {
            // execute queues the work on the server, so VoiceActionService runs there rather than
            // directly inside the packet callback.
            context.server().execute(() -> {
                VoiceActionService.Outcome outcome = VoiceActionService
                        .execute(context.player(), payload.id(), payload.amount());
                // A send failure is only logged: the item has already been taken, and the
                // exception does not escape the server task.
                try {
                    context.responseSender().sendPacket(VoiceResultPayload.of(
                            outcome.success(),
                            outcome.amountTaken(),
                            outcome.reason(),
                            outcome.displayName()));
                } catch (Throwable t) {
                    GarroRixMod.LOGGER.error("[GarroRix] failed to send voice result payload", t);
                }
            });
        });

        GarroRixMod.LOGGER.info("[GarroRix] fabric network registered (1.21): c2s={}",
                VoiceActionPayload.TYPE.comp_2242());
    }
}
