/*
 * Resolves classes by name for optional dependencies and caches only the lookups that succeed.
 * isLoaded is just a yes/no view of loadClass. A miss is never cached, so every call for an absent
 * class tries all loaders again and logs again.
 */
package com.garrorix.source;

import com.garrorix.GarroRixMod;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class SoftDependCache {

    private static final ConcurrentMap<String, Boolean> BOOL_CACHE = new ConcurrentHashMap<>();
    private static final ConcurrentMap<String, Class<?>> CLASS_CACHE = new ConcurrentHashMap<>();

    public static boolean isLoaded(String className) {
        return loadClass(className) != null;
    }

    public static Class<?> loadClass(String className) {
        Class<?> cached = CLASS_CACHE.get(className);
        // Two threads may both miss the cache and load the same name; both store the same Class,
        // so the entry ends up the same.
        if (cached != null) return cached;

        Class<?> loaded = tryLoad(className);
        if (loaded != null) {
            CLASS_CACHE.put(className, loaded);
        }
        return loaded;
    }

    /**
     * Tries four loaders in turn: the defining loader of this class via Class.forName(name), the
     * thread context loader if it is non-null, the system loader, and then this class's own
     * loader. Any Throwable, including errors raised while initialising the class, moves on to the
     * next loader.
     */
    private static Class<?> tryLoad(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ignored) {
        } catch (Throwable ignored) {
        }

        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl != null) {
                return Class.forName(name, true, cl);
            }
        } catch (Throwable ignored) {
        }

        try {
            return Class.forName(name, true, ClassLoader.getSystemClassLoader());
        } catch (Throwable ignored) {
        }

        try {
            return Class.forName(name, true, SoftDependCache.class.getClassLoader());
        } catch (Throwable ignored) {
        }

        GarroRixMod.LOGGER.debug("[GarroRix] SoftDependCache: 找不到类 {}", name);
        return null;
    }
}
