// Stand-in for Minecraft 1.21's BarrelBlockEntity (intermediary class_3719).
package net.minecraft;

public class class_3719 extends class_2624 {
    public class_3719(class_2338 pos) {
        super(pos);
    }
}
