// Stand-in for Minecraft 1.21's RenderTickCounter (intermediary class_9779).
package net.minecraft;

/**
 * Minecraft's has tick-delta getters.
 */
public interface class_9779 {
}
