package com.garrorix.match;

import com.garrorix.GarroRixMod;
import com.garrorix.util.RegistryAccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2960;

/**
 * Every registered item with its display name and pinyin, built once on first use.
 *
 * <p>Names are read in the game's language at build time; a later language change is not seen.
 */
public final class BlockData {
    private static BlockData instance;

    public record Entry(String id, String name, String pinyin) {
    }

    private final List<Entry> entries;

    private BlockData(List<Entry> entries) {
        this.entries = Collections.unmodifiableList(entries);
    }

    public static synchronized BlockData getInstance() {
        if (instance == null) {
            instance = new BlockData(build());
        }
        return instance;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    private static List<Entry> build() {
        List<Entry> out = new ArrayList<>();
        for (class_1792 item : RegistryAccess.allItems()) {
            // Air and items without a name or id can never be asked for.
            if (item == class_1802.field_8162) continue;
            class_2960 id = RegistryAccess.getItemKey(item);
            if (id == null) continue;
            String name = item.method_7848().getString();
            if (name == null || name.isBlank()) continue;
            out.add(new Entry(id.toString(), name, PinyinUtil.toPinyin(name)));
        }
        GarroRixMod.LOGGER.info("[GarroRix] BlockData: {} item(s) indexed", out.size());
        return out;
    }
}
