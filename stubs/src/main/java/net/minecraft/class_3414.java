// Stand-in for Minecraft 1.21's SoundEvent (intermediary class_3414).
package net.minecraft;

public class class_3414 {
    private final class_2960 id;

    public class_3414(class_2960 id) {
        this.id = id;
    }

    public class_2960 id() { // stand-in only: the sound's id, for tests
        return id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
