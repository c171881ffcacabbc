// Stand-in for Minecraft 1.21's Screen (intermediary class_437).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_437 {
    private final class_2561 title;
    private final List<class_4185> buttons = new ArrayList<>();
    /** client */
    protected class_310 field_22787;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    /** textRenderer */
    protected class_327 field_22793;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** init(client, width, height): drops the old widgets and builds them again. */
    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_41843();
    }

    /** init: subclasses add their widgets here. */
    protected void method_25426() {}

    /** addDrawableChild */
    protected <T extends class_4185> T method_37063(T button) {
        buttons.add(button);
        return button;
    }

    /** clearAndInit */
    protected void method_41843() {
        buttons.clear();
        method_25426();
    }

    /** render: draws every button's label at its centre. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4185 b : buttons) {
            // Draws only labels, unlike Minecraft, which renders each whole widget.
            context.method_25300(field_22793, b.method_25369().getString(), b.x + b.width / 2,
                    b.y + (b.height - 8) / 2, 0xFFFFFF);
        }
    }

    /** close */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** getTitle */
    public class_2561 method_25440() {
        return title;
    }

    public List<class_4185> buttons() { // stand-in only: the current widgets, in order added
        return Collections.unmodifiableList(buttons);
    }
}
