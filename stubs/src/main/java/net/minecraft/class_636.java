// Stand-in for Minecraft 1.21's ClientPlayerInteractionManager (intermediary class_636).
package net.minecraft;

import java.util.function.Consumer;

public class class_636 {
    private final class_310 client;
    private int lastSelectedSlot;

    public class_636(class_310 client) { // stand-in only: the manager of this client
        this.client = client;
    }

    /**
     * clickCreativeStack: asks the server to put a copy of the stack into a player-menu slot
     * (class_1723 numbering); a server accepts it only from a creative player with a valid stack.
     */
    public void method_2909(class_1799 stack, int slotId) {
        class_1799 copy = stack.method_7972();
        onServer(player -> {
            int index = class_1723.toInventoryIndex(slotId);
            if (!player.method_7337() || index < 0 || copy.method_7947() > copy.method_7914()) return;
            player.method_31548().method_5447(index, copy);
            player.field_7498.method_7623();
        });
    }

    /** tick: tells the server when the client's player selected another hotbar slot. */
    public void method_2927() {
        class_746 player = client.field_1724;
        if (player == null || player.method_31548().field_7545 == lastSelectedSlot) return;
        int selected = lastSelectedSlot = player.method_31548().field_7545;
        onServer(serverPlayer -> serverPlayer.method_31548().field_7545 = selected);
    }

    /** clickSlot: SWAP exchanges menu slot slotId with hotbar slot button (40 = offhand), here and on the server. */
    public void method_2906(int syncId, int slotId, int button, class_1713 action, class_1657 player) {
        // Minecraft handles every action type; this stub ignores all but SWAP.
        if (action != class_1713.field_7791) return;
        swap(player, syncId, slotId, button);
        onServer(serverPlayer -> {
            if (swap(serverPlayer, syncId, slotId, button)) serverPlayer.field_7498.method_7623();
        });
    }

    private static boolean swap(class_1657 player, int syncId, int slotId, int button) {
        if (player.field_7512.field_7763 != syncId || !(player.field_7512 instanceof class_1723)) return false;
        int index = class_1723.toInventoryIndex(slotId);
        if (index < 0 || !(button >= 0 && button <= 8 || button == 40)) return false;
        class_1661 inv = player.method_31548();
        class_1799 moved = inv.method_5438(index);
        inv.method_5447(index, inv.method_5438(button));
        inv.method_5447(button, moved);
        return true;
    }

    /** Runs the action on the server thread with the server's copy of this client's player. */
    private void onServer(Consumer<class_3222> action) {
        class_1132 server = client.method_1576();
        class_746 player = client.field_1724;
        // Minecraft sends packets to any server; here nothing happens outside singleplayer.
        if (server == null || player == null) return;
        server.execute(() -> {
            class_3222 serverPlayer = server.method_3760().method_14602(player.method_5667());
            if (serverPlayer != null) action.accept(serverPlayer);
        });
    }
}
