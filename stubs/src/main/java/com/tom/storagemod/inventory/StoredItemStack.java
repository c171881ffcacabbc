// Stand-in for Tom's Simple Storage's StoredItemStack: an item type (same item and components) with a count.
package com.tom.storagemod.inventory;

import net.minecraft.class_1799;

public final class StoredItemStack {
    private final class_1799 stack;
    private final long quantity;

    public StoredItemStack(class_1799 stack, long quantity) {
        this.stack = stack.method_46651(1);
        this.quantity = quantity;
    }

    /** One item of this type. */
    public class_1799 getStack() { return stack.method_7972(); }

    public long getQuantity() { return quantity; }

    /** The items themselves: this type with the stored count. */
    public class_1799 getActualStack() { return stack.method_46651((int) Math.min(quantity, Integer.MAX_VALUE)); }

    @Override public boolean equals(Object o) {
        return o instanceof StoredItemStack s && class_1799.method_31577(s.stack, stack);
    }

    @Override public int hashCode() { return System.identityHashCode(stack.method_7909()); }
}
