package com.garrorix.net;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client → Server: identified item id + requested amount.
 */
public record VoiceActionPayload(String id, int amount) implements class_8710 {

    /**
     * The id garrorix:voice_action must be identical on client and server, or canSend() reports
     * the channel absent.
     */
    public static final class_8710.class_9154<VoiceActionPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("garrorix", "voice_action"));

    /**
     * Fields are encoded in this order, string then int; the reader decodes in the same order, so
     * both sides must agree.
     */
    public static final class_9139<class_9129, VoiceActionPayload> CODEC =
            class_9139.method_56435(
                    class_9135.field_48554, VoiceActionPayload::id,
                    class_9135.field_48550, VoiceActionPayload::amount,
                    VoiceActionPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
