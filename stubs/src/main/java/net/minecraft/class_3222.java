// Stand-in for Minecraft 1.21's ServerPlayerEntity (intermediary class_3222).
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    private final class_3218 world;

    public class_3222(MinecraftServer server, class_3218 world, UUID uuid) {
        super(uuid);
        this.server = server;
        this.world = world;
    }

    /** getServerWorld */
    public class_3218 method_51469() {
        return world;
    }

    @Override
    public MinecraftServer method_5682() {
        return server;
    }

    /** sendMessage: delivered to the connected client player's chat or action bar */
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        // Unlike Minecraft, sends no packet: the local client's player with this UUID gets the
        // text.
        class_310 client = class_310.method_1551();
        if (client == null) return;
        client.execute(() -> {
            class_746 target = client.field_1724;
            if (target != null && target.method_5667().equals(method_5667())) target.method_7353(message, overlay);
        });
    }
}
