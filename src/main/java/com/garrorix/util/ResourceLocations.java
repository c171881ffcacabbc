/*
 * Turns an id string into a class_2960 by trying, through reflection, a chain of static factories
 * and finally a String constructor, and returns the first class_2960 any of them yields.
 */
package com.garrorix.util;

import java.lang.reflect.Constructor;

import net.minecraft.class_2960;

public final class ResourceLocations {
    private ResourceLocations() {}

    /**
     * Returns null for null or blank input and when every attempt fails; each attempt's exceptions
     * are swallowed so the next attempt still runs.
     */
    public static class_2960 tryParse(String id) {
        if (id == null || id.isBlank()) return null;
        // The two single-argument names are tried first, in this order; a method that exists but
        // returns something other than class_2960 also falls through.
        for (String mn : new String[]{"tryParse", "method_12829"}) {
            try {
                Object r = class_2960.class.getMethod(mn, String.class).invoke(null, id);
                if (r instanceof class_2960 rl) return rl;
            } catch (Throwable ignored) {}
        }
        try {
            Object r = class_2960.class.getMethod("parse", String.class).invoke(null, id);
            if (r instanceof class_2960 rl) return rl;
        } catch (Throwable ignored) {}
        try {
            int colon = id.indexOf(':');
            // Only the first colon splits, and it needs text on both sides: "a:b:c" gives "a" and
            // "b:c", while ":b" or "a:" skip this step.
            if (colon > 0 && colon < id.length() - 1) {
                Object r = class_2960.class.getMethod("fromNamespaceAndPath", String.class, String.class)
                        .invoke(null, id.substring(0, colon), id.substring(colon + 1));
                if (r instanceof class_2960 rl) return rl;
            }
        } catch (Throwable ignored) {}
        // Last resort; if the constructor throws, null is returned.
        try {
            Constructor<class_2960> ctor = class_2960.class.getConstructor(String.class);
            return ctor.newInstance(id);
        } catch (Throwable ignored) {}
        return null;
    }
}
