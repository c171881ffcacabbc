/*
 * Turns a player object into the matching class_3222. It reaches the class_1132 through
 * class_310.method_1551() and looks the player up by method_5667(), returning null when either
 * step yields nothing.
 */
package com.garrorix.source;

import net.minecraft.class_1132;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3222;

public final class ClientIntegratedServerLookup {

    public static class_3222 lookup(class_1657 clientPlayer) {
        class_310 mc = class_310.method_1551();
        if (mc == null) return null;
        class_1132 server = mc.method_1576();
        if (server == null) return null;
        return server.method_3760().method_14602(clientPlayer.method_5667());
    }

    private ClientIntegratedServerLookup() {
    }
}
