// Stand-in for Minecraft 1.21's Item (intermediary class_1792).
package net.minecraft;

public class class_1792 {
    private final int maxCount;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
    }

    /** getMaxCount */
    public int method_7882() {
        return maxCount;
    }

    /** getTranslationKey: item.<ns>.<path> from the item registry id */
    public String method_7876() {
        return key("item", class_7923.field_41178.method_10221(this));
    }

    static String key(String kind, class_2960 id) {
        // An unregistered item or block gets kind.unregistered here; Minecraft's item and block
        // registries are defaulted, so it would take the air id instead.
        return id == null ? kind + ".unregistered" : kind + "." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    /** getName */
    public class_2561 method_7848() {
        return class_2561.method_43471(method_7876());
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }

    /** Item.Settings */
    public static class class_1793 {
        private int maxCount = 64;

        /** maxCount */
        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }
    }
}
