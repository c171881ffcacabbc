/*
 * The server-to-client result record, with its channel id and stream codec. of() replaces null
 * strings with empty ones, and the client receiver turns empty strings back into null, so "absent"
 * survives the round trip.
 */
package com.garrorix.net;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Server → Client: result packet. */
public record VoiceResultPayload(boolean success, int amount, String reason, String displayName)
        implements class_8710 {

    /**
     * The garrorix:voice_result id must be the same on client and server for the packet to be
     * routed.
     */
    public static final class_8710.class_9154<VoiceResultPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("garrorix", "voice_result"));

    /**
     * Fields are written and read in this order: success, amount, reason, displayName. The
     * constructor takes them in the same order, so reordering them changes the wire format.
     */
    public static final class_9139<class_9129, VoiceResultPayload> CODEC =
            class_9139.method_56905(
                    class_9135.field_48547, VoiceResultPayload::success,
                    class_9135.field_48550, VoiceResultPayload::amount,
                    class_9135.field_48554, VoiceResultPayload::reason,
                    class_9135.field_48554, VoiceResultPayload::displayName,
                    VoiceResultPayload::new);

    /**
     * VoiceNetwork builds results through this method, not the constructor, because the outcome's
     * reason and name may be null.
     */
    public static VoiceResultPayload of(boolean success, int amount, String reason, String displayName) {
        return new VoiceResultPayload(success, amount, reason == null ? "" : reason,
                displayName == null ? "" : displayName);
    }

    /**
     * Returning TYPE ties each instance to the id and codec registered in VoiceNetwork.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
