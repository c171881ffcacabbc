// Stand-in for Minecraft 1.21's DrawContext (intermediary class_332): records drawn strings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private final List<String> texts = new ArrayList<>();

    /** fill: nothing to record. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {}

    /** drawCenteredTextWithShadow */
    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        // Only records the text; position and colour are ignored.
        texts.add(text);
    }

    /** drawTextWithShadow; returns the x where the text ends. */
    public int method_25303(class_327 renderer, String text, int x, int y, int color) {
        texts.add(text);
        return x + renderer.method_1727(text);
    }

    public List<String> texts() { // stand-in only: strings drawn, in order
        return texts;
    }
}
