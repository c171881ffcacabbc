// Stand-in for Tom's Simple Storage's storage terminal block entity, reached by reflection from SourceTomsStorage.
package com.tom.storagemod.block.entity;

import com.tom.storagemod.inventory.StoredItemStack;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2586;

public class StorageTerminalBlockEntity extends class_2586 {
    private volatile InventoryConnectorBlockEntity connector;

    public StorageTerminalBlockEntity(class_2338 pos) { super(pos); }

    /** stand-in only: places the terminal on a connector, whose inventories it then shows. */
    public void connect(InventoryConnectorBlockEntity connector) { this.connector = connector; }

    private class_1263 inventory() {
        InventoryConnectorBlockEntity c = connector;
        return c == null ? null : c.getMergedHandler().getPlatformHandler();
    }

    /** Every item type in the network, with its total count (key and value). */
    public Map<StoredItemStack, Long> getStacks() {
        Map<StoredItemStack, Long> counts = new LinkedHashMap<>();
        class_1263 inv = inventory();
        if (inv == null) return counts;
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (!s.method_7960()) counts.merge(new StoredItemStack(s, 0), (long) s.method_7947(), Long::sum);
        }
        Map<StoredItemStack, Long> out = new LinkedHashMap<>();
        counts.forEach((k, n) -> out.put(new StoredItemStack(k.getStack(), n), n));
        return out;
    }

    /** Takes up to max (at most one full stack) of that type out of the network; null if none. */
    public StoredItemStack pullStack(StoredItemStack type, long max) {
        class_1263 inv = inventory();
        if (inv == null || type == null) return null;
        class_1799 proto = type.getStack();
        int want = (int) Math.min(max, proto.method_7914());
        int got = 0;
        for (int i = 0; i < inv.method_5439() && got < want; i++) {
            if (class_1799.method_31577(inv.method_5438(i), proto)) {
                got += inv.method_5434(i, want - got).method_7947();
            }
        }
        return got > 0 ? new StoredItemStack(proto, got) : null;
    }

    /** Puts a stack into the network (topping up same stacks, then empty slots); returns what did not fit. */
    public class_1799 pushStack(class_1799 stack) {
        class_1263 inv = inventory();
        if (inv == null || stack.method_7960()) return stack;
        class_1799 rest = stack.method_7972();
        int limit = Math.min(rest.method_7914(), inv.method_5444());
        for (int pass = 0; pass < 2 && !rest.method_7960(); pass++) {
            for (int i = 0; i < inv.method_5439() && !rest.method_7960(); i++) {
                class_1799 s = inv.method_5438(i);
                boolean fits = pass == 0 ? class_1799.method_31577(s, rest) : s.method_7960();
                if (!fits || s.method_7947() >= limit) continue;
                int n = Math.min(limit - (pass == 0 ? s.method_7947() : 0), rest.method_7947());
                inv.method_5447(i, rest.method_46651(n + (pass == 0 ? s.method_7947() : 0)));
                rest.method_7934(n);
            }
        }
        return rest.method_7960() ? class_1799.field_8037 : rest;
    }
}
