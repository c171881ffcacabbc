// Stand-in for Minecraft 1.21's ShulkerBoxBlockEntity (intermediary class_2627).
package net.minecraft;

public class class_2627 extends class_2624 {
    public class_2627(class_2338 pos) {
        super(pos);
    }
}
