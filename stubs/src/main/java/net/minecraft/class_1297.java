// Stand-in for Minecraft 1.21's Entity (intermediary class_1297).
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    private final UUID uuid;
    private volatile class_2338 pos = new class_2338(0, 0, 0);

    protected class_1297(UUID uuid) {
        this.uuid = uuid;
    }

    /** getUuid */
    public UUID method_5667() {
        return uuid;
    }

    /** getServer: null off the server */
    public MinecraftServer method_5682() {
        // This is always null in this stub, while Entity gives its world's server.
        return null;
    }

    /** getBlockPos */
    public class_2338 method_24515() {
        return pos;
    }

    public void setPos(class_2338 pos) { // stand-in only: moves the entity
        this.pos = pos;
    }

    /** equipStack: entities without equipment ignore it */
    public void method_5673(class_1304 slot, class_1799 stack) {
    }
}
