// Stand-in for Minecraft 1.21's BlockItem (intermediary class_1747).
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        block.item = this;
    }

    /** getBlock */
    public class_2248 method_7711() {
        return block;
    }

    /** block.<ns>.<path> from the block registry id */
    @Override
    public String method_7876() {
        return key("block", class_7923.field_41175.method_10221(block));
    }
}
