// Stand-in for AE2's item key (appeng.api.storage.AEItemKey): an item type stored in an ME network.
package appeng.api.storage;

import net.minecraft.class_1792;
import net.minecraft.class_1802;

public final class AEItemKey {
    private final class_1792 item;

    private AEItemKey(class_1792 item) { this.item = item; }

    /** Null for air or null, which cannot be stored. */
    public static AEItemKey of(class_1792 item) {
        return item == null || item == class_1802.field_8162 ? null : new AEItemKey(item);
    }

    public class_1792 getItem() { return item; }

    /**
     * Only the item is compared; AE2 keys also compare components.
     */
    @Override public boolean equals(Object o) { return o instanceof AEItemKey k && k.item == item; }

    @Override public int hashCode() { return System.identityHashCode(item); }

    @Override public String toString() { return String.valueOf(item); }
}
