/*
 * Plays a sound named by a field of class_3417 as a UI sound: the name is resolved reflectively to
 * a class_3414, then passed to method_4873 on the object from method_1483 of the class_310
 * instance.
 */
package com.garrorix.util;

import net.minecraft.class_1109;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

public class SoundUtil {

    /**
     * Does nothing when the name resolves to no sound.
     */
    public static void playSound(class_1657 player, String soundFieldName, float volume, float pitch) {
        class_3414 sound = resolveSound(soundFieldName);
        if (sound == null) return;
        playUiSound(sound, volume, pitch);
    }

    /**
     * Returns silently for a null sound or when method_1551 or its method_1483 gives null;
     * method_4757 takes pitch before volume, the reverse of this method's parameters.
     */
    public static void playUiSound(class_3414 sound, float volume, float pitch) {
        if (sound == null) return;
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.method_1483() == null) return;
        mc.method_1483().method_4873(class_1109.method_4757(sound, pitch, volume));
    }

    /**
     * Tries each candidate as a public static field in order and keeps the first value unwrap
     * turns into a class_3414; a missing field moves on, and null means none matched.
     */
    private static class_3414 resolveSound(String fieldName) {
        if (fieldName == null) return null;
        for (String name : candidates(fieldName)) {
            try {
                Object raw = class_3417.class.getField(name).get(null);
                class_3414 se = unwrap(raw);
                if (se != null) return se;
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Only two names get alternates, tried after the given name: "UI_BUTTON_CLICK" yields three
     * candidates, while "FOO" yields just itself.
     */
    private static String[] candidates(String fieldName) {
        switch (fieldName) {
            case "UI_BUTTON_CLICK":
                return new String[]{"UI_BUTTON_CLICK", "f_12490_", "field_15015"};
            case "EXPERIENCE_ORB_PICKUP":
                return new String[]{"EXPERIENCE_ORB_PICKUP", "f_11871_", "field_14627"};
            default:
                return new String[]{fieldName};
        }
    }

    /**
     * A field may hold a wrapper rather than a class_3414; each zero-argument method name is tried
     * in order and the first class_3414 returned wins.
     */
    private static class_3414 unwrap(Object obj) {
        if (obj == null) return null;
        if (obj instanceof class_3414 se) return se;
        for (String name : new String[]{"value", "m_203334_", "comp_349", "get"}) {
            try {
                Object r = obj.getClass().getMethod(name).invoke(obj);
                if (r instanceof class_3414 se) return se;
            } catch (Throwable ignored) {}
        }
        return null;
    }
}
