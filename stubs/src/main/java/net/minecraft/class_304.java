// Stand-in for Minecraft 1.21's KeyBinding (intermediary class_304).
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private final String category;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
    }

    /** isPressed */
    public synchronized boolean method_1434() {
        return pressed;
    }

    /** wasPressed: consumes one press counted since the last call. */
    public synchronized boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** setPressed; going from up to down counts as one press. */
    public synchronized void method_23481(boolean pressed) {
        // Minecraft's setPressed counts no presses; this stub counts each up-to-down change.
        if (pressed && !this.pressed) timesPressed++;
        this.pressed = pressed;
    }

    /** getTranslationKey */
    public String method_1431() {
        return translationKey;
    }

    @Override
    public String toString() {
        return translationKey + " (" + type + " " + code + ", " + category + ")";
    }
}
