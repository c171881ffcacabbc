// Stand-in for AE2's PlayerAction (appeng.helpers.PlayerAction): a storage operation done by a player.
package appeng.helpers;

import appeng.api.networking.security.IActionSource;

import net.minecraft.class_1657;

public final class PlayerAction implements IActionSource {
    private final class_1657 player;

    private PlayerAction(class_1657 player) { this.player = player; }

    public static IActionSource source(class_1657 player) { return new PlayerAction(player); }

    @Override public String toString() { return "player " + player.method_5667(); }
}
