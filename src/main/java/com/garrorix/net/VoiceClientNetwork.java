package com.garrorix.net;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Client-only network bootstrap.
 *
 * Must only be called from client initialization code; it references
 * client-only networking classes that do not exist on dedicated servers.
 */
public final class VoiceClientNetwork {

    private VoiceClientNetwork() {}

    public static void registerClient() {
        // Packets arrive off the client thread; execute() moves handling onto it before touching
        // the player or HUD.
        ClientPlayNetworking.registerGlobalReceiver(
                VoiceResultPayload.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    VoiceResultHandler.accept(
                            payload.success(),
                            payload.amount(),
                            payload.reason() == null || payload.reason().isEmpty() ? null : payload.reason(),
                            payload.displayName() == null || payload.displayName().isEmpty() ? null : payload.displayName());
                }));
    }

    /** Whether the server's GarroRix mod is present (i.e. it registered our channel). */
    public static boolean canSend() {
        // Any failure, including one from an unready networking state, is treated as "server lacks
        // the mod", which sends the request down the local path.
        try {
            return ClientPlayNetworking.canSend(VoiceActionPayload.TYPE);
        } catch (Throwable t) {
            return false;
        }
    }

    public static void sendAction(String itemId, int amount) {
        ClientPlayNetworking.send(new VoiceActionPayload(itemId, amount));
    }
}
