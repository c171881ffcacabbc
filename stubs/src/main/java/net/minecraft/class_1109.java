// Stand-in for Minecraft 1.21's PositionedSoundInstance (intermediary class_1109).
package net.minecraft;

public class class_1109 {
    private final class_3414 sound;
    private final float pitch;
    private final float volume;

    private class_1109(class_3414 sound, float pitch, float volume) {
        this.sound = sound;
        this.pitch = pitch;
        this.volume = volume;
    }

    /** A UI (non-positional) sound; pitch comes before volume. */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound, pitch, volume);
    }

    public class_3414 sound() { // stand-in only: accessor for tests
        return sound;
    }

    public float pitch() { // stand-in only: accessor for tests
        return pitch;
    }

    public float volume() { // stand-in only: accessor for tests
        return volume;
    }

    @Override
    public String toString() {
        return sound + " pitch=" + pitch + " volume=" + volume;
    }
}
