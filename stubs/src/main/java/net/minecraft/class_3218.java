// Stand-in for Minecraft 1.21's ServerWorld (intermediary class_3218).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server, class_5321<class_1937> key) { // stand-in only
        super(key);
        this.server = server;
    }

    public MinecraftServer server() { // stand-in only: the owning server
        return server;
    }
}
