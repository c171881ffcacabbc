package com.garrorix.client;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_327;

/** Shows the last recognised phrase and what it led to in the top-left corner for a few seconds. */
public final class VoiceHudOverlay {
    private static final long SHOW_MILLIS = 4000;

    /** One volatile snapshot, since results may be posted from any thread. */
    private static volatile Shown shown;

    private VoiceHudOverlay() {}

    public static void register() {
        HudRenderCallback.EVENT.register((context, tickCounter) -> {
            Shown current = shown;
            if (current == null || System.currentTimeMillis() > current.until()) return;
            class_327 font = class_310.method_1551().field_1772;
            context.method_25303(font, "识别: " + current.recognized(), 10, 10, 0xFFFFFF);
            context.method_25303(font, current.result(), 10, 12 + font.field_2000, 0xFFFF55);
        });
    }

    public static void showRecognition(String recognized, String result) {
        shown = new Shown(recognized == null ? "" : recognized, result == null ? "" : result,
                System.currentTimeMillis() + SHOW_MILLIS);
    }

    private record Shown(String recognized, String result, long until) {}
}
