// Stand-in for Tom's Simple Storage's content registry (com.tom.storagemod.Content), reached by reflection from SourceTomsStorage.
package com.tom.storagemod;

import com.tom.storagemod.components.WorldPos;

import net.minecraft.class_9331;

public final class Content {
    /** Data component of a wireless terminal stack: the storage terminal it is bound to. */
    public static final Holder<class_9331<WorldPos>> boundPosComponent =
            new Holder<>(new class_9331<>("toms_storage:bound_pos"));

    private Content() {}

    /** A registered object. */
    public static final class Holder<T> {
        private final T value;

        private Holder(T value) { this.value = value; }

        public T get() { return value; }
    }
}
