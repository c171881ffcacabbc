// Stand-in for Tom's Simple Storage's inventory connector block entity, found by SourceTomsStorage's radius scan.
package com.tom.storagemod.block.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2586;

public class InventoryConnectorBlockEntity extends class_2586 {
    private final MergedHandler merged = new MergedHandler();

    public InventoryConnectorBlockEntity(class_2338 pos) { super(pos); }

    /** stand-in only: links an inventory (e.g. a chest block entity) to this connector's network. */
    public void connect(class_1263 inventory) { merged.inventories.add(inventory); }

    public MergedHandler getMergedHandler() { return merged; }

    /** All connected inventories seen as one, their slots one after another. */
    public static final class MergedHandler implements class_1263 {
        private final List<class_1263> inventories = new CopyOnWriteArrayList<>();

        private MergedHandler() {}

        public class_1263 getPlatformHandler() { return this; }

        @Override public int method_5439() {
            int n = 0;
            for (class_1263 inv : inventories) n += inv.method_5439();
            return n;
        }

        @Override public class_1799 method_5438(int slot) {
            for (class_1263 inv : inventories) {
                if (slot < inv.method_5439()) return inv.method_5438(slot);
                slot -= inv.method_5439();
            }
            return class_1799.field_8037;
        }

        @Override public class_1799 method_5434(int slot, int amount) {
            for (class_1263 inv : inventories) {
                if (slot < inv.method_5439()) return inv.method_5434(slot, amount);
                slot -= inv.method_5439();
            }
            return class_1799.field_8037;
        }

        @Override public void method_5447(int slot, class_1799 stack) {
            for (class_1263 inv : inventories) {
                if (slot < inv.method_5439()) { inv.method_5447(slot, stack); return; }
                slot -= inv.method_5439();
            }
        }
    }
}
