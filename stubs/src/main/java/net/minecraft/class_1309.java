// Stand-in for Minecraft 1.21's LivingEntity (intermediary class_1309).
package net.minecraft;

import java.util.UUID;

public abstract class class_1309 extends class_1297 {
    protected class_1309(UUID uuid) {
        super(uuid);
    }

    /** getEquippedStack */
    public class_1799 method_6118(class_1304 slot) {
        return class_1799.field_8037;
    }
}
