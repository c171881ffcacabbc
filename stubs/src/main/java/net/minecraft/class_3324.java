// Stand-in for Minecraft 1.21's PlayerManager (intermediary class_3324).
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3324 {
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    /** getPlayer: null when not online */
    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    /** getPlayerList */
    public List<class_3222> method_14571() {
        return players;
    }

    public void add(class_3222 player) { // stand-in only: the player joins
        players.add(player);
    }

    public void remove(class_3222 player) { // stand-in only: the player leaves
        players.remove(player);
    }
}
