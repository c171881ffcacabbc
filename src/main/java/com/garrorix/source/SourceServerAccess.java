/*
 * Gets the class_3222 for a player: the object itself if it already is one, otherwise through
 * ClientIntegratedServerLookup.lookup, with null if that fails.
 */
package com.garrorix.source;

import net.minecraft.class_1657;
import net.minecraft.class_3222;

public final class SourceServerAccess {

    private static final String CLIENT_LOOKUP_CLASS =
            "com.garrorix.source.ClientIntegratedServerLookup";

    private SourceServerAccess() {
    }

    public static class_3222 getServerPlayer(class_1657 clientPlayer) {
        if (clientPlayer == null) return null;
        if (clientPlayer instanceof class_3222 sp) return sp;
        try {
            // Loaded by name, so any Throwable from loading or calling the lookup class gives
            // null.
            Class<?> lookup = Class.forName(CLIENT_LOOKUP_CLASS);
            return (class_3222) lookup.getMethod("lookup", class_1657.class)
                    .invoke(null, clientPlayer);
        } catch (Throwable t) {
            return null;
        }
    }
}
