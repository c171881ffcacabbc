// Stand-in for Minecraft 1.21's Text (intermediary class_2561).
package net.minecraft;

public interface class_2561 {
    /** literal */
    static class_2561 method_43470(String text) {
        return new TextValue(text, false);
    }

    /** translatable: getString() resolves the key through class_2477 */
    static class_2561 method_43471(String key) {
        return new TextValue(key, true);
    }

    String getString();
}

/** A literal string or a translation key. */
record TextValue(String value, boolean translatable) implements class_2561 {
    @Override
    public String getString() {
        return translatable ? class_2477.method_10517().method_4679(value) : value;
    }

    @Override
    public String toString() {
        return getString();
    }
}
