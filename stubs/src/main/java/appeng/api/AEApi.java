// Stand-in for AE2's API entry point (appeng.api.AEApi), reached by reflection from SourceAE2.
package appeng.api;

import appeng.api.networking.Grid;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1657;

public final class AEApi {
    private static final AEApi INSTANCE = new AEApi();
    private final Registries registries = new Registries();

    public static AEApi instance() { return INSTANCE; }

    public Registries registries() { return registries; }

    /** The API's registries; only the player registry is used. */
    public static final class Registries {
        private final Players players = new Players();

        public Players players() { return players; }
    }

    /** Which ME network each player (by UUID) is linked to through a wireless access point. */
    public static final class Players {
        private final Map<UUID, Node> links = new ConcurrentHashMap<>();

        public Optional<Node> findNetworking(class_1657 player) {
            return player == null ? Optional.empty() : Optional.ofNullable(links.get(player.method_5667()));
        }

        /** stand-in only: links the player to a network; a null grid is a link whose grid is not built yet. */
        public void register(class_1657 player, Grid grid) { links.put(player.method_5667(), new Node(grid)); }

        /** stand-in only */
        public void unregister(class_1657 player) { links.remove(player.method_5667()); }
    }

    /** The player's registration on a network. */
    public static final class Node {
        private final Grid grid;

        Node(Grid grid) { this.grid = grid; }

        public Grid getGrid() { return grid; }
    }
}
