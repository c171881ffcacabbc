/*
 * Turns a server result into one line of text, shows it to the player and on VoiceHudOverlay, then
 * logs it. The client receiver calls it on the client thread after turning empty strings into
 * null.
 */
package com.garrorix.net;

import com.garrorix.GarroRixMod;
import com.garrorix.client.VoiceHudOverlay;

import net.minecraft.class_2561;
import net.minecraft.class_310;

/** Client-only handler. Do NOT reference from common/server code. */
public final class VoiceResultHandler {

    private VoiceResultHandler() {}

    public static void accept(boolean success, int amountTaken, String reason, String displayName) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;

        // A null name becomes empty, so the text stays well formed, for example "未找到: ".
        String shown = displayName == null ? "" : displayName;
        class_2561 line;
        // Success shows the name and amount. A failure with a reason shows "reason: name", and a
        // failure without one shows the not-found text.
        if (success) {
            line = class_2561.method_43470("已获取: " + shown + " x" + amountTaken);
        } else if (reason != null && !reason.isEmpty()) {
            line = class_2561.method_43470(reason + ": " + shown);
        } else {
            line = class_2561.method_43470("未找到: " + shown);
        }
        mc.field_1724.method_7353(line, true);

        // Any exception from the HUD is swallowed, so the player message above stays and the log
        // line still runs.
        try { VoiceHudOverlay.showRecognition(shown, line.getString()); } catch (Throwable ignore) {}

        GarroRixMod.LOGGER.info("[GarroRix] client got result: success={} amount={} reason={} name={}",
                success, amountTaken, reason, shown);
    }
}
