// Stand-in for AE2's ME storage (appeng.api.storage.MEStorage), reached by reflection from SourceAE2.
package appeng.api.storage;

import appeng.api.networking.security.IActionSource;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1792;

public class MEStorage {
    private final Map<AEItemKey, Long> stock = new HashMap<>();

    /** Takes up to amount; returns how many were (MODULATE) or would be (SIMULATE) taken. */
    public synchronized long extract(AEItemKey what, long amount, IActionSource source, Actionable mode) {
        long have = stock.getOrDefault(what, 0L);
        long taken = Math.max(0, Math.min(have, amount));
        if (mode == Actionable.MODULATE && taken > 0) {
            if (taken == have) stock.remove(what); else stock.put(what, have - taken);
        }
        return taken;
    }

    /** Adds amount; returns how many were (MODULATE) or would be (SIMULATE) stored. */
    public synchronized long insert(AEItemKey what, long amount, IActionSource source, Actionable mode) {
        if (what == null || amount <= 0) return 0;
        if (mode == Actionable.MODULATE) stock.merge(what, amount, Long::sum);
        return amount;
    }

    /** stand-in only: adds stock of an item. */
    public synchronized void insert(class_1792 item, long amount) {
        insert(AEItemKey.of(item), amount, null, Actionable.MODULATE);
    }

    /** stand-in only: how many of an item the network holds. */
    public synchronized long getAmount(class_1792 item) {
        return stock.getOrDefault(AEItemKey.of(item), 0L);
    }
}
