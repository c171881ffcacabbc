/*
 * Each lookup tries its candidate names in order and returns the first class, public field or
 * public method that resolves, swallowing the failure of each single candidate. Only forName
 * throws when every name fails; field and method return null then, and also when given a null
 * type.
 */
package com.garrorix.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers that try successively different (typically obfuscated) names until one works.
 */
public final class ClassLookup {
    private ClassLookup() {
    }

    public static Class<?> forName(String... candidates) throws ClassNotFoundException {
        for (String name : candidates) {
            try {
                return Class.forName(name);
            } catch (Throwable ignored) {
            }
        }
        // The message lists every candidate tried, joined by slashes.
        throw new ClassNotFoundException(String.join(" / ", candidates));
    }

    public static Field field(Class<?> type, String... names) {
        if (type == null) return null;
        for (String n : names) {
            try {
                return type.getField(n);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    public static Method method(Class<?> type, String[] names, Class<?>... params) {
        if (type == null) return null;
        for (String n : names) {
            try {
                return type.getMethod(n, params);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }
}
