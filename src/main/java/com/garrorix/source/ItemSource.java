/*
 * Contract for one place items can be pulled from, looked up by name() in the source settings.
 */
package com.garrorix.source;

import net.minecraft.class_1657;
import net.minecraft.class_2561;

public interface ItemSource {

    String name();

    class_2561 displayName();

    boolean isAvailable();

    SourceResult take(class_1657 player, String itemId, int desiredAmount);
}
