// Stand-in for Minecraft 1.21's ScreenHandler (intermediary class_1703).
package net.minecraft;

public class class_1703 {
    /** syncId */
    public final int field_7763;
    private final class_1657 player;

    protected class_1703(int syncId, class_1657 player) { // stand-in only: the menu's player
        this.field_7763 = syncId;
        this.player = player;
    }

    /** sendContentUpdates: a server player's inventory is copied to the connected client player, on the client thread. */
    public void method_7623() {
        class_310 client = class_310.method_1551();
        if (!(player instanceof class_3222) || client == null) return;
        class_1661 inv = player.method_31548();
        class_1799[] copies = new class_1799[inv.method_5439()];
        for (int i = 0; i < copies.length; i++) copies[i] = inv.method_5438(i).method_7972();
        client.execute(() -> {
            class_746 target = client.field_1724;
            if (target == null || !target.method_5667().equals(player.method_5667())) return;
            for (int i = 0; i < copies.length; i++) target.method_31548().method_5447(i, copies[i]);
        });
    }
}
