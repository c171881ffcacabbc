// Stand-in for Minecraft 1.21's RegistryKey (intermediary class_5321).
package net.minecraft;

public final class class_5321<T> {
    private final class_2960 value;

    public class_5321(class_2960 value) { // stand-in only: the registry itself is not modelled
        this.value = value;
    }

    /** getValue */
    public class_2960 method_29177() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // Minecraft also compares the registry.
        return o instanceof class_5321<?> k && k.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + value + "]";
    }
}
