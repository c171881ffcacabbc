// Stand-in for Minecraft 1.21's SoundManager (intermediary class_1144); records instead of playing.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_1144 {
    private final List<class_1109> played = new CopyOnWriteArrayList<>();

    /** play */
    public void method_4873(class_1109 sound) {
        played.add(sound);
    }

    public List<class_1109> played() { // stand-in only: every sound played so far, oldest first
        return played;
    }
}
