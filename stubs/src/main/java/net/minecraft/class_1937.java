// Stand-in for Minecraft 1.21's World (intermediary class_1937): only block entities by position.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1937 {
    private final class_5321<class_1937> key;
    private final Map<class_2338, class_2586> blockEntities = new ConcurrentHashMap<>();

    public class_1937(class_5321<class_1937> key) { // stand-in only
        this.key = key;
    }

    /** getBlockEntity: null when none */
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    /** getRegistryKey */
    public class_5321<class_1937> method_27983() {
        return key;
    }

    /** addBlockEntity: stored at its position, replacing any other */
    public void method_8438(class_2586 blockEntity) {
        blockEntities.put(blockEntity.method_11016(), blockEntity);
    }

    public void clearBlockEntities() { // stand-in only: empties the world
        blockEntities.clear();
    }
}
