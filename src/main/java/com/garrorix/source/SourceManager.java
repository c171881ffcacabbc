/*
 * Holds the registered ItemSources. For each take request it asks the enabled and available ones,
 * in priority order, until one settles it. A success ends the search with that result. A failure
 * that carries a reason ends it as a hard fail. A notHandled result or a thrown exception moves on
 * to the next source, and the source's name goes into a trace used for the final fail message.
 * getStatusList reports every registered source, whatever its state.
 */
package com.garrorix.source;

import com.garrorix.GarroRixMod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_1657;
import net.minecraft.class_3222;

public class SourceManager {

    private static SourceManager instance;
    /**
     * A copy-on-write list lets register run while takeAny is iterating, without a
     * ConcurrentModificationException.
     */
    private final List<ItemSource> sources = new CopyOnWriteArrayList<>();
    /**
     * Loaded once, when the singleton is first built; from then on this is the only SourceConfigs
     * the manager reads.
     */
    private final SourceConfigs configs = SourceConfigs.load();

    public static synchronized SourceManager getInstance() {
        if (instance == null) instance = new SourceManager();
        return instance;
    }

    public void register(ItemSource source) {
        if (source == null) return;
        for (ItemSource s : sources) {
            // Names are compared exactly. A duplicate is dropped silently, and the first
            // registration wins.
            if (Objects.equals(s.name(), source.name())) return;
        }
        sources.add(source);
        GarroRixMod.LOGGER.info("Registered ItemSource: {}", source.name());
    }

    public SourceResult takeAny(class_1657 player, String itemId, int desiredAmount) {
        List<ItemSource> ordered = getOrderedEnabledSources();
        // The class_3222 check only chooses the log tag; every source gets the same player object.
        boolean isServerSide = player instanceof class_3222;
        String sideTag = isServerSide ? "SERVER" : "CLIENT-only";
        GarroRixMod.LOGGER.info("[GarroRix] takeAny '{}' x{} side={} via {} sources: {}",
                itemId, desiredAmount, sideTag, ordered.size(),
                ordered.stream().map(ItemSource::name).toList());

        StringBuilder trace = new StringBuilder();
        for (ItemSource source : ordered) {
            try {
                SourceResult r = source.take(player, itemId, desiredAmount);
                if (r.success()) {
                    GarroRixMod.LOGGER.info("[GarroRix] '{}' succeeded via {} x{}",
                            itemId, source.name(), r.amountTaken());
                    return r;
                }
                // True only for a result with no success and a null reason, that is, notHandled.
                if (r.shouldContinue()) {
                    GarroRixMod.LOGGER.debug("[GarroRix] '{}' notHandled at {}, trying next",
                            itemId, source.name());
                    if (trace.length() > 0) trace.append(",");
                    trace.append(source.name());
                    continue;
                }
                GarroRixMod.LOGGER.info("[GarroRix] '{}' hard-fail at {}: {}",
                        itemId, source.name(), r.reason());
                return r;
            } catch (Exception e) {
                GarroRixMod.LOGGER.error("[GarroRix] Source '{}' threw exception for '{}'",
                        source.name(), itemId, e);
                if (trace.length() > 0) trace.append(",");
                trace.append(source.name()).append("(err)");
            }
        }

        // For example, if inventory returned notHandled and ae2 threw, the trace is
        // "inventory,ae2(err)". With no enabled sources the trace is empty.
        String reason = "未找到该物品（已尝试: " + trace + "）";
        GarroRixMod.LOGGER.info("[GarroRix] '{}' miss in all {} sources", itemId, ordered.size());
        return SourceResult.fail(reason);
    }

    public List<ItemSource> getOrderedEnabledSources() {
        List<ItemSource> result = new ArrayList<>();
        for (ItemSource s : sources) {
            SourceConfig c = configs.get(s.name());
            // A source with no config entry is left out here, which also keeps the sort below from
            // looking up a missing config.
            if (c != null && c.enabled() && s.isAvailable()) {
                result.add(s);
            }
        }
        // Equal priorities keep their registration order, because List.sort is stable.
        result.sort(Comparator.comparingInt(src -> configs.get(src.name()).priority()));
        return result;
    }

    public List<SourceStatus> getStatusList() {
        List<SourceStatus> list = new ArrayList<>();
        for (ItemSource s : sources) {
            SourceConfig c = configs.get(s.name());
            boolean enabled = c != null && c.enabled();
            boolean available = s.isAvailable();
            list.add(new SourceStatus(s, enabled, available));
        }
        list.sort(Comparator.comparingInt(status -> {
            SourceConfig config = configs.get(status.name());
            // A source with no config sorts last, at Integer.MAX_VALUE.
            return config != null ? config.priority() : Integer.MAX_VALUE;
        }));
        return list;
    }

    public SourceConfigs configs() {
        return configs;
    }

    public record SourceStatus(ItemSource source, boolean enabled, boolean available) {
        public String name() {
            return source.name();
        }

        public SourceConfig config() {
            // Reads through the singleton on each call, so the result reflects later setter
            // changes.
            return getInstance().configs.get(source.name());
        }
    }
}
