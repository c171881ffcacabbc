// Stand-in for Minecraft 1.21's ButtonWidget (intermediary class_4185).
package net.minecraft;

/**
 * Unlike Minecraft's ButtonWidget, not a pressable widget: no mouse or key handling, drawing,
 * tooltip or narration; it keeps only the label, press action and bounds.
 */
public class class_4185 {
    private final class_2561 message;
    private final class_4241 onPress;
    final int x, y, width, height;

    private class_4185(class_2561 message, class_4241 onPress, int x, int y, int width, int height) {
        this.message = message;
        this.onPress = onPress;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** builder */
    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    /** onPress: runs the press action. */
    public void method_25306() {
        onPress.onPress(this);
    }

    /** getMessage */
    public class_2561 method_25369() {
        return message;
    }

    /** ButtonWidget.PressAction */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** ButtonWidget.Builder */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, width = 150, height = 20;

        private class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** dimensions */
        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** build */
        public class_4185 method_46431() {
            return new class_4185(message, onPress, x, y, width, height);
        }
    }
}
