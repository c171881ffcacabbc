// Stand-in for Sophisticated Backpacks' BackpackWrapper, reached by reflection from SourceCurio.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper;

import io.github.fabricators_of_create.porting_lib.transfer.item.ItemStackHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_9331;

public class BackpackWrapper {
    /** Data component of a backpack stack holding its slots, so the contents travel with the stack. */
    public static final class_9331<List<class_1799>> CONTENTS = new class_9331<>("sophisticatedbackpacks:contents");
    private static final int SLOTS = 27;

    private final Inventory inventory;

    private BackpackWrapper(class_1799 backpack) { inventory = new Inventory(backpack); }

    public static BackpackWrapper fromStack(class_1799 backpack) { return new BackpackWrapper(backpack); }

    public ItemStackHandler getInventoryHandler() { return inventory; }

    /** The backpack's slots, loaded from and saved to its stack's CONTENTS component. */
    public static final class Inventory extends ItemStackHandler {
        private final class_1799 backpack;

        private Inventory(class_1799 backpack) {
            super(SLOTS);
            this.backpack = backpack;
            List<class_1799> saved = backpack.method_57825(CONTENTS, List.of());
            for (int i = 0; i < Math.min(SLOTS, saved.size()); i++) stacks[i] = saved.get(i).method_7972();
        }

        @Override protected void onContentsChanged(int slot) {
            List<class_1799> copy = new ArrayList<>();
            for (class_1799 s : stacks) copy.add(s.method_7972());
            backpack.method_57379(CONTENTS, List.copyOf(copy));
        }
    }
}
