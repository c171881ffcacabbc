// Stand-in for Minecraft 1.21's IntegratedServer (intermediary class_1132).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {
}
