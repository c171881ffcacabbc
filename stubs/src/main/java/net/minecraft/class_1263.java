// Stand-in for Minecraft 1.21's Inventory (intermediary class_1263).
package net.minecraft;

public interface class_1263 {
    /** size */
    int method_5439();

    /** getStack */
    class_1799 method_5438(int slot);

    /** removeStack: splits up to amount off the slot */
    class_1799 method_5434(int slot, int amount);

    /** setStack */
    void method_5447(int slot, class_1799 stack);

    /** getMaxCountPerStack */
    default int method_5444() {
        return 99;
    }
}
