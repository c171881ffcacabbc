// Stand-in for Porting Lib's ItemStackHandler (io.github.fabricators_of_create.porting_lib.transfer.item): a fixed row of item slots.
package io.github.fabricators_of_create.porting_lib.transfer.item;

import java.util.Arrays;

import net.minecraft.class_1799;

public class ItemStackHandler {
    protected final class_1799[] stacks;

    public ItemStackHandler(int size) {
        stacks = new class_1799[size];
        Arrays.fill(stacks, class_1799.field_8037);
    }

    public int getSlots() { return stacks.length; }

    public synchronized class_1799 getStackInSlot(int slot) { return stacks[slot]; }

    public synchronized void setStackInSlot(int slot, class_1799 stack) {
        stacks[slot] = stack == null || stack.method_7960() ? class_1799.field_8037 : stack;
        onContentsChanged(slot);
    }

    /** Called after a slot changed. */
    protected void onContentsChanged(int slot) {}
}
