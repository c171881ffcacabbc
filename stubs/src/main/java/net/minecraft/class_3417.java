// Stand-in for Minecraft 1.21's SoundEvents (intermediary class_3417).
package net.minecraft;

public final class class_3417 {
    /** UI_BUTTON_CLICK */
    public static final class_3414 field_15015 = of("ui.button.click");
    /** EXPERIENCE_ORB_PICKUP */
    public static final class_3414 field_14627 = of("entity.experience_orb.pickup");

    private class_3417() {}

    private static class_3414 of(String path) {
        // Not registered here, unlike Minecraft's sound events.
        return new class_3414(class_2960.method_60655("minecraft", path));
    }
}
