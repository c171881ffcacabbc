/*
 * Collects the non-empty class_1799 values from every slot of an entity's Curios accessory
 * inventory, walking the API entirely through reflection. getStacks gets the cached entry point
 * from apiMethod and unwraps the handler it returns. It then calls getStacks, getSlots and
 * getStackInSlot on each value of the handler's getCurios map. apiMethod resolves the entry point
 * under the class lock, and initialized is set before the attempt, so a failed lookup is never
 * retried. A reflective failure during collection is logged at debug level, and the items gathered
 * before it are still returned.
 */
package com.garrorix.util;

import com.garrorix.GarroRixMod;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1309;
import net.minecraft.class_1799;

/**
 * Curios accessory slots, reached reflectively so Curios stays an optional dependency.
 * The integration is resolved once.
 */
public final class CuriosInventory {
    private static volatile boolean initialized;
    private static Method getCuriosInventory; // CuriosApi.getCuriosInventory(LivingEntity)

    private CuriosInventory() {
    }

    public static List<class_1799> getStacks(class_1309 entity) {
        List<class_1799> out = new ArrayList<>();
        Method api = apiMethod();
        // The result is an empty list, not null, when Curios is absent or the entity is null.
        if (api == null || entity == null) return out;
        try {
            Object optional = api.invoke(null, entity);
            Object handler = unwrap(optional);
            if (handler == null) return out;
            Object curios = handler.getClass().getMethod("getCurios").invoke(handler);
            // Only a Map result is walked; its keys are ignored and only the per-slot handlers in
            // its values are read.
            if (!(curios instanceof Map<?, ?> map)) return out;

            for (Object stackHandler : map.values()) {
                if (stackHandler == null) continue;
                Object stacks = stackHandler.getClass().getMethod("getStacks").invoke(stackHandler);
                if (stacks == null) continue;
                // The methods are looked up on each value's runtime class, and a value lacking
                // either one is skipped rather than aborting the walk.
                Method getSlots = findMethod(stacks.getClass(), "getSlots");
                Method getStack = findMethod(stacks.getClass(), "getStackInSlot", int.class);
                if (getSlots == null || getStack == null) continue;
                int slots = ((Number) getSlots.invoke(stacks)).intValue();
                for (int i = 0; i < slots; i++) {
                    Object stack = getStack.invoke(stacks, i);
                    if (stack instanceof class_1799 s && !s.method_7960()) out.add(s);
                }
            }
        } catch (Throwable t) {
            GarroRixMod.LOGGER.debug("Curios inventory lookup unavailable: {}", t.toString());
        }
        return out;
    }

    private static synchronized Method apiMethod() {
        if (initialized) return getCuriosInventory;
        initialized = true;
        try {
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            getCuriosInventory = api.getMethod("getCuriosInventory", class_1309.class);
            GarroRixMod.LOGGER.info("Curios accessory inventory integration enabled");
        } catch (Throwable ignored) {
            getCuriosInventory = null; // Curios not installed.
        }
        return getCuriosInventory;
    }

    /** Unwraps java.util.Optional and Forge's LazyOptional (resolved reflectively). */
    private static Object unwrap(Object optional) throws Exception {
        if (optional == null) return null;
        if (optional instanceof Optional<?> o) return o.orElse(null);
        // isPresent and get are used when both exist and isPresent is true; otherwise resolve is
        // tried, and its result is unwrapped once more if it is itself an Optional.
        Method isPresent = findMethod(optional.getClass(), "isPresent");
        Method get = findMethod(optional.getClass(), "get");
        if (isPresent != null && get != null && Boolean.TRUE.equals(isPresent.invoke(optional))) {
            return get.invoke(optional);
        }
        Method resolve = findMethod(optional.getClass(), "resolve"); // LazyOptional
        if (resolve != null) {
            Object resolved = resolve.invoke(optional);
            return resolved instanceof Optional<?> o ? o.orElse(null) : resolved;
        }
        return null;
    }

    private static Method findMethod(Class<?> type, String name, Class<?>... params) {
        try {
            Method m = type.getMethod(name, params);
            // A public method declared on a non-public class can't be invoked reflectively until
            // made accessible; the boolean result is ignored.
            m.trySetAccessible();
            return m;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
