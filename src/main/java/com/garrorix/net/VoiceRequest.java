/*
 * The client-side entry point for asking for an item by id. The one-argument form picks an amount
 * and delegates to the two-argument form, which clamps the amount and routes the request. If the
 * server accepts the GarroRix channel, a packet is sent and the reply is shown later by
 * VoiceResultHandler. Otherwise the item is taken locally through SourceManager.takeAny and a
 * message is shown right away. A send that throws also falls through to the local path.
 */
package com.garrorix.net;

import com.garrorix.GarroRixMod;
import com.garrorix.source.SourceManager;
import com.garrorix.source.SourceResult;
import com.garrorix.util.InventoryUtil;
import com.garrorix.util.ItemResolver;

import net.minecraft.class_1792;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Identified item request router.
 *
 * Sends the request to the server when it has the GarroRix channel; otherwise falls back
 * to taking the item locally through SourceManager.
 */
public final class VoiceRequest {

    private VoiceRequest() {}

    public static void request(String itemId) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;

        int desired;
        // When method_7337() is true the amount is 1. Otherwise it is the resolved item's default
        // max stack size, for example 64, or 1 if the id does not resolve.
        if (mc.field_1724.method_7337()) {
            desired = 1;
        } else {
            class_1792 item = ItemResolver.resolve(itemId);
            desired = item != null ? InventoryUtil.getDefaultMaxStackSize(item) : 1;
        }
        request(itemId, desired);
    }

    public static void request(String itemId, int amount) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null || itemId == null || itemId.isEmpty()) return;

        // Amounts below 1 become 1, so 0 or -5 both request 1. method_7337() still forces 1
        // whatever the caller passed.
        int desired = mc.field_1724.method_7337() ? 1 : Math.max(1, amount);

        // canSend also reports false when the check itself throws.
        if (VoiceClientNetwork.canSend()) {
            try {
                VoiceClientNetwork.sendAction(itemId, desired);
                GarroRixMod.LOGGER.info("[GarroRix] sent voice action '{}' x{} to server", itemId, desired);
                return;
            } catch (Throwable t) {
                GarroRixMod.LOGGER.error("[GarroRix] failed to send voice action, falling back to local", t);
            }
        }

        // Reached both when the channel is absent and when sending threw.
        GarroRixMod.LOGGER.warn("[GarroRix] server has no garrorix channel; local fallback for '{}'", itemId);
        SourceResult sr;
        try {
            sr = SourceManager.getInstance().takeAny(mc.field_1724, itemId, desired);
        } catch (Throwable t) {
            GarroRixMod.LOGGER.error("[GarroRix] local fallback failed", t);
            mc.field_1724.method_7353(class_2561.method_43470("取物失败: " + t.getClass().getSimpleName()), true);
            return;
        }
        // The local messages show the raw item id, not a display name.
        if (sr.success()) {
            mc.field_1724.method_7353(class_2561.method_43470("已获取: " + itemId + " x" + sr.amountTaken()), true);
        } else {
            // With no reason the hint becomes "未找到: " plus the id. Both failure texts get the
            // suffix explaining that only items the player carries can be taken.
            String hint = sr.reason() == null ? ("未找到: " + itemId) : sr.reason();
            mc.field_1724.method_7353(class_2561.method_43470(hint + "（服务器未装 GarroRix，只能取身上物品）"), true);
        }
    }
}
