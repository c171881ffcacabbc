// Stand-in for Minecraft 1.21's ContainerComponent (intermediary class_9288): immutable copies of a container's stacks.
package net.minecraft;

import java.util.List;
import java.util.stream.Stream;

public final class class_9288 {
    /** EMPTY */
    public static final class_9288 field_49334 = new class_9288(List.of());

    private final List<class_1799> stacks;

    private class_9288(List<class_1799> stacks) {
        this.stacks = stacks;
    }

    /** fromItems: copies the stacks */
    public static class_9288 method_57493(List<class_1799> stacks) {
        // Keeps trailing empty stacks and has no 256-slot limit, unlike Minecraft, which drops
        // trailing empties and rejects over 256 slots.
        return new class_9288(stacks.stream().map(class_1799::method_7972).toList());
    }

    /** stream: copies of the stacks */
    public Stream<class_1799> method_57489() {
        return stacks.stream().map(class_1799::method_7972);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof class_9288 other) || other.stacks.size() != stacks.size()) return false;
        for (int i = 0; i < stacks.size(); i++) {
            class_1799 a = stacks.get(i), b = other.stacks.get(i);
            if (a.method_7947() != b.method_7947() || !class_1799.method_31577(a, b)) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return stacks.stream().mapToInt(s -> s.method_7909().hashCode() * 31 + s.method_7947()).sum();
    }

    @Override
    public String toString() {
        return stacks.toString();
    }
}
