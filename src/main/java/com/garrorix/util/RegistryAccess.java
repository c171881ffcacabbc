/*
 * Resolves the item and block registries and four registry methods once, in the static
 * initializer, then answers typed lookups by invoking those methods on the registry needed. The
 * same GET_KEY, GET_OPTIONAL, GET and KEY_SET Method objects serve both registries, since they are
 * resolved against class_2378. Each accessor first checks that its registry and method are
 * non-null, and turns an invocation failure or an unexpected result type into Optional.empty() or
 * null. allItems and allBlocks rebuild their lists through KEY_SET and GET whenever an iterator is
 * requested, so each iteration reflects the registry at that moment.
 */
package com.garrorix.util;

import com.garrorix.GarroRixMod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2960;

/**
 * Reflection-based access to the Minecraft registries.
 *
 * Mojang names are tried first, then SRG and intermediary fallbacks. Any unresolved member is
 * logged, and the accessors then return empty results rather than throwing.
 */
public final class RegistryAccess {
    private static volatile Object ITEM_REGISTRY;
    private static volatile Object BLOCK_REGISTRY;
    /**
     * Written only in the static initializer; a null here disables every accessor that needs it.
     */
    private static volatile Method GET_KEY, GET_OPTIONAL, GET, KEY_SET;

    private RegistryAccess() {
    }

    static {
        try {
            // If neither class name resolves, forName throws and the catch below logs it, leaving
            // all six fields null.
            Class<?> builtIn = ClassLookup.forName(
                    "net.minecraft.core.registries.BuiltInRegistries",
                    "net.minecraft.class_7923");

            ITEM_REGISTRY = tryReadField(builtIn,
                    "ITEM",          // vanilla / dev / Mojang
                    "f_257033_",     // SRG
                    "field_41178");  // intermediary

            BLOCK_REGISTRY = tryReadField(builtIn,
                    "BLOCK",         // vanilla / dev / Mojang
                    "f_256975_",     // SRG
                    "field_41175");  // intermediary

            // Object.class matches a getKey declared with a generic parameter, whose erasure is
            // Object.
            GET_KEY = findMethod(class_2378.class,
                    new String[]{"getKey", "m_7981_", "method_10221"},
                    Object.class);
            GET_OPTIONAL = findMethod(class_2378.class,
                    new String[]{"getOptional", "m_6612_", "method_17966"},
                    class_2960.class);
            GET = findMethod(class_2378.class,
                    new String[]{"get", "m_7745_", "method_10223"},
                    class_2960.class);
            KEY_SET = findMethod(class_2378.class,
                    new String[]{"keySet", "m_6566_", "method_10235"});

            // Logs only whether each member resolved, as six booleans.
            GarroRixMod.LOGGER.info("[GarroRix] RegistryAccess: ITEM={} BLOCK={} getKey={} getOptional={} get={} keySet={}",
                    ITEM_REGISTRY != null, BLOCK_REGISTRY != null,
                    GET_KEY != null, GET_OPTIONAL != null,
                    GET != null, KEY_SET != null);
        } catch (Throwable t) {
            GarroRixMod.LOGGER.error("[GarroRix] RegistryAccess init failed", t);
        }
    }

    /**
     * Unlike ClassLookup.method, a miss here is logged at error level with every name tried.
     */
    private static Method findMethod(Class<?> cls, String[] names, Class<?>... params) {
        for (String n : names) {
            try {
                return cls.getMethod(n, params);
            } catch (Throwable ignored) {
            }
        }
        GarroRixMod.LOGGER.error("[GarroRix] {} method not found (tried {})",
                cls.getSimpleName(), String.join(", ", names));
        return null;
    }

    private static Object tryReadField(Class<?> cls, String... fieldNames) {
        for (String n : fieldNames) {
            try {
                Field f = cls.getField(n);
                // get(null) reads a static field; a non-static field throws here, and the next
                // name is tried.
                return f.get(null);
            } catch (Throwable ignored) {
            }
        }
        GarroRixMod.LOGGER.error("[GarroRix] BuiltInRegistries field not found (tried {})",
                String.join(", ", fieldNames));
        return null;
    }

    @SuppressWarnings("unchecked")
    public static Optional<class_1792> getOptionalItem(class_2960 id) {
        // getOptionalItem and getOptionalBlock share GET_OPTIONAL, so a missing registry disables
        // only its own accessor.
        if (ITEM_REGISTRY == null || GET_OPTIONAL == null) return Optional.empty();
        try {
            Object result = GET_OPTIONAL.invoke(ITEM_REGISTRY, id);
            // An unchecked cast: only that the result is an Optional is checked, not the type of
            // its content.
            if (result instanceof Optional<?> opt) return (Optional<class_1792>) opt;
        } catch (Throwable t) {
            // Return empty rather than throw
        }
        return Optional.empty();
    }

    public static class_2960 getItemKey(class_1792 item) {
        if (ITEM_REGISTRY == null || GET_KEY == null) return null;
        try {
            Object result = GET_KEY.invoke(ITEM_REGISTRY, item);
            // A result of any other type, including null, becomes null.
            return result instanceof class_2960 id ? id : null;
        } catch (Throwable t) {
            return null;
        }
    }

    public static class_1792 getItem(class_2960 id) {
        if (ITEM_REGISTRY == null || GET == null) return null;
        try {
            Object result = GET.invoke(ITEM_REGISTRY, id);
            return result instanceof class_1792 item ? item : null;
        } catch (Throwable t) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static Optional<class_2248> getOptionalBlock(class_2960 id) {
        if (BLOCK_REGISTRY == null || GET_OPTIONAL == null) return Optional.empty();
        try {
            Object result = GET_OPTIONAL.invoke(BLOCK_REGISTRY, id);
            if (result instanceof Optional<?> opt) return (Optional<class_2248>) opt;
        } catch (Throwable t) {
            // Return empty rather than throw
        }
        return Optional.empty();
    }

    public static class_2960 getBlockKey(class_2248 block) {
        if (BLOCK_REGISTRY == null || GET_KEY == null) return null;
        try {
            Object result = GET_KEY.invoke(BLOCK_REGISTRY, block);
            return result instanceof class_2960 id ? id : null;
        } catch (Throwable t) {
            return null;
        }
    }

    public static class_2248 getBlock(class_2960 id) {
        if (BLOCK_REGISTRY == null || GET == null) return null;
        try {
            Object result = GET.invoke(BLOCK_REGISTRY, id);
            return result instanceof class_2248 block ? block : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Each iterator() call re-reads the key set and resolves every key through getItem, so
     * iterating twice does the whole walk twice; keys that aren't class_2960 or that resolve to
     * null are skipped.
     */
    public static Iterable<class_1792> allItems() {
        return () -> {
            List<class_1792> items = new ArrayList<>();
            if (ITEM_REGISTRY == null || KEY_SET == null) return items.iterator();
            try {
                Object set = KEY_SET.invoke(ITEM_REGISTRY);
                if (set instanceof Set<?> keys) {
                    for (Object k : keys) {
                        if (k instanceof class_2960 id) {
                            class_1792 item = getItem(id);
                            if (item != null) items.add(item);
                        }
                    }
                }
            } catch (Throwable t) {
                // After a failure the items gathered so far are still returned.
                GarroRixMod.LOGGER.error("[GarroRix] allItems failed", t);
            }
            return items.iterator();
        };
    }

    /**
     * Mirrors allItems for the block registry, resolving each key through getBlock.
     */
    public static Iterable<class_2248> allBlocks() {
        return () -> {
            List<class_2248> blocks = new ArrayList<>();
            if (BLOCK_REGISTRY == null || KEY_SET == null) return blocks.iterator();
            try {
                Object set = KEY_SET.invoke(BLOCK_REGISTRY);
                if (set instanceof Set<?> keys) {
                    for (Object k : keys) {
                        if (k instanceof class_2960 id) {
                            class_2248 block = getBlock(id);
                            if (block != null) blocks.add(block);
                        }
                    }
                }
            } catch (Throwable t) {
                GarroRixMod.LOGGER.error("[GarroRix] allBlocks failed", t);
            }
            return blocks.iterator();
        };
    }
}
