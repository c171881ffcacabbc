// Stand-in for Minecraft 1.21's ChestBlockEntity (intermediary class_2595).
package net.minecraft;

public class class_2595 extends class_2624 {
    public class_2595(class_2338 pos) {
        super(pos);
    }
}
