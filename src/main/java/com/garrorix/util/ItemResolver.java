/*
 * Turns a string id into a class_1792, returning null when the string doesn't parse or neither
 * registry has the id. A block registered under the id wins unless its method_8389 is null or
 * field_8162; only then is the item registry asked.
 */
package com.garrorix.util;

import java.util.Optional;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2960;

public class ItemResolver {
    public static class_1792 resolve(String idStr) {
        class_2960 id = ResourceLocations.tryParse(idStr);
        if (id == null) return null;

        // 1. Block -> item
        Optional<class_2248> blockOpt = RegistryAccess.getOptionalBlock(id);
        if (blockOpt.isPresent()) {
            class_1792 item = blockOpt.get().method_8389();
            if (item != null && item != class_1802.field_8162) // Not air
                return item;
        }

        // 2. The item itself
        return RegistryAccess.getOptionalItem(id).orElse(null);
    }
}
