// Stand-in for Minecraft 1.21's LockableContainerBlockEntity (intermediary class_2624): a 27-slot container.
package net.minecraft;

public abstract class class_2624 extends class_2586 implements class_1263 {
    /**
     * Every container here has 27 slots; in Minecraft each subclass sets its own size.
     */
    private final class_1277 items = new class_1277(27);

    protected class_2624(class_2338 pos) {
        super(pos);
    }

    @Override
    public int method_5439() {
        return items.method_5439();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return items.method_5438(slot);
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        return items.method_5434(slot, amount);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        items.method_5447(slot, stack);
    }
}
