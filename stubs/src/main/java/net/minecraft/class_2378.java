// Stand-in for Minecraft 1.21's Registry (intermediary class_2378).
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface class_2378<T> {
    /** getId: null when the value is not registered */
    class_2960 method_10221(T value);

    /** getOrEmpty */
    Optional<T> method_17966(class_2960 id);

    /** get: null when absent */
    T method_10223(class_2960 id);

    /** getIds, in registration order */
    Set<class_2960> method_10235();

    /** register; an id or value can be registered once */
    static <T> T method_10230(class_2378<? super T> registry, class_2960 id, T value) {
        ((SimpleRegistry<? super T>) registry).add(id, value);
        return value;
    }
}

/** The one registry implementation: ids in registration order. */
final class SimpleRegistry<T> implements class_2378<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    synchronized void add(class_2960 id, T value) {
        if (byId.containsKey(id) || ids.containsKey(value)) throw new IllegalStateException("Already registered: " + id);
        byId.put(id, value);
        ids.put(value, id);
    }

    @Override
    public synchronized class_2960 method_10221(T value) {
        // An unregistered value gives null here, while Minecraft's item and block registries
        // return their default id.
        return ids.get(value);
    }

    @Override
    public Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(method_10223(id));
    }

    @Override
    public synchronized T method_10223(class_2960 id) {
        return byId.get(id);
    }

    @Override
    public synchronized Set<class_2960> method_10235() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet()));
    }
}
