// Stand-in for Minecraft 1.21's SlotActionType (intermediary class_1713).
package net.minecraft;

public enum class_1713 {
    /** SWAP: exchanges a menu slot with a hotbar slot (the click's button). */
    field_7791
}
