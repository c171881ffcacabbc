package com.garrorix.action;

import com.garrorix.GarroRixMod;
import com.garrorix.source.SourceManager;
import com.garrorix.source.SourceResult;
import com.garrorix.util.ItemResolver;

import net.minecraft.class_1792;
import net.minecraft.class_3222;

/** Server side of a voice request: takes the item through the sources in priority order. */
public final class VoiceActionService {

    private VoiceActionService() {}

    public record Outcome(boolean success, int amountTaken, String reason, String displayName) {}

    public static Outcome execute(class_3222 player, String id, int amount) {
        SourceResult result = SourceManager.getInstance().takeAny(player, id, amount);
        // The name is shown to the player, so it is the item's name in the game's language; an id
        // that does not resolve is shown as given.
        class_1792 item = ItemResolver.resolve(id);
        String displayName = item != null ? item.method_7848().getString() : id;
        GarroRixMod.LOGGER.info("[GarroRix] voice action '{}' x{}: success={} taken={}",
                id, amount, result.success(), result.amountTaken());
        return new Outcome(result.success(), result.amountTaken(), result.reason(), displayName);
    }
}
