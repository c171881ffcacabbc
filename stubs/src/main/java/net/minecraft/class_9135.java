// Stand-in for Minecraft 1.21's PacketCodecs (intermediary class_9135).
package net.minecraft;

public final class class_9135 {
    /** BOOL */
    public static final class_9139<class_9129, Boolean> field_48547 = of(class_9129::readBoolean, class_9129::writeBoolean);
    /** VAR_INT */
    public static final class_9139<class_9129, Integer> field_48550 = of(class_9129::readVarInt, class_9129::writeVarInt);
    /** STRING (UTF-8) */
    public static final class_9139<class_9129, String> field_48554 = of(class_9129::readString, class_9129::writeString);

    private class_9135() {
    }

    /**
     * Strings get no length cap, unlike Minecraft's STRING codec, which rejects over 32767
     * characters.
     */
    private static <V> class_9139<class_9129, V> of(java.util.function.Function<class_9129, V> read,
                                                   java.util.function.BiConsumer<class_9129, V> write) {
        return new class_9139<>() {
            @Override
            public V decode(class_9129 buf) {
                return read.apply(buf);
            }

            @Override
            public void encode(class_9129 buf, V value) {
                write.accept(buf, value);
            }
        };
    }
}
