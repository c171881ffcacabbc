// Stand-in for Minecraft 1.21's Registries (intermediary class_7923), filled with the stand-in content.
package net.minecraft;

public final class class_7923 {
    /** ITEM */
    public static final class_2378<class_1792> field_41178 = new SimpleRegistry<>();
    /** BLOCK */
    public static final class_2378<class_2248> field_41175 = new SimpleRegistry<>();

    static {
        // Unlike Minecraft, which registers every vanilla block and item through its Blocks and
        // Items classes, these registries get only the ids added in this block.
        class_2378.method_10230(field_41175, id("minecraft:air"), new class_2248());
        class_2378.method_10230(field_41178, id("minecraft:air"), class_1802.field_8162);
        for (String name : new String[]{"stone", "dirt", "oak_planks", "oak_log", "cobblestone", "glass", "sand",
                "chest", "barrel", "crafting_table", "furnace", "torch"}) {
            block("minecraft:" + name, new class_2248(), 64);
        }
        block("minecraft:shulker_box", new class_2480(), 1);
        for (String name : new String[]{"diamond", "iron_ingot", "gold_ingot", "coal", "redstone", "stick", "bread", "apple"}) {
            item("minecraft:" + name, 64);
        }
        item("minecraft:ender_pearl", 16);
        item("minecraft:egg", 16);
        item("minecraft:diamond_sword", 1);
        item("minecraft:music_disc_13", 1);
        item("minecraft:music_disc_cat", 1);
        // The mods' content (their stand-ins live in stubs/ too).
        item("ae2:wireless_terminal", 1);
        block("toms_storage:storage_terminal", new class_2248(), 64);
        item("toms_storage:wireless_terminal", 1);
        item("sophisticatedbackpacks:backpack", 1);
    }

    private class_7923() {
    }

    private static class_2960 id(String id) {
        return class_2960.method_12829(id);
    }

    private static void item(String id, int maxCount) {
        class_2378.method_10230(field_41178, id(id), new class_1792(new class_1792.class_1793().method_7889(maxCount)));
    }

    private static void block(String id, class_2248 block, int maxCount) {
        class_2378.method_10230(field_41175, id(id), block);
        class_2378.method_10230(field_41178, id(id), new class_1747(block, new class_1792.class_1793().method_7889(maxCount)));
    }
}
