/*
 * Builds a name-keyed map that starts from DEFAULTS, and entries read from sources.json then
 * replace those defaults. load() makes a new instance on every call, so two instances do not see
 * each other's changes. Every setter swaps in a new record and rewrites the whole file. Every
 * lookup lowercases the name first.
 */
package com.garrorix.source;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garrorix.GarroRixMod;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-source enable/priority/radius settings, defaults overlaid by config/garrorix/sources.json.
 */
public class SourceConfigs {

    /**
     * Priorities 1 to 7 give the default search order, with the lowest searched first. enderchest
     * starts disabled.
     */
    private static final List<SourceConfig> DEFAULTS = List.of(
            new SourceConfig("inventory",   true,  1, null),
            new SourceConfig("curio",       true,  2, null),
            new SourceConfig("enderchest",  false, 3, null),
            new SourceConfig("shulkerbox",  true,  4, null),
            new SourceConfig("ae2",         true,  5, null),
            new SourceConfig("tomsstorage", true,  6, null),
            new SourceConfig("nearbychest", true,  7, 16)
    );

    /**
     * Insertion order is kept: the defaults come first, in this order, and keys found only in the
     * file are added after them. A key that gets replaced keeps its place, so all() and the saved
     * JSON follow this order.
     */
    private final Map<String, SourceConfig> configs = new LinkedHashMap<>();
    private Path configFile;

    public static synchronized SourceConfigs load() {
        SourceConfigs sc = new SourceConfigs();
        sc.loadFromFile();
        return sc;
    }

    private SourceConfigs() {
        for (SourceConfig c : DEFAULTS) {
            configs.put(c.name(), c);
        }
    }

    private void loadFromFile() {
        configFile = Paths.get("config", "garrorix", "sources.json");
        // On first run the defaults are written out, so an editable file exists.
        if (!Files.exists(configFile)) {
            save();
            return;
        }
        try (Reader r = Files.newBufferedReader(configFile, StandardCharsets.UTF_8)) {
            Type type = new TypeToken<Map<String, SourceConfig>>() {}.getType();
            Map<String, SourceConfig> loaded = new Gson().fromJson(r, type);
            if (loaded != null) {
                for (Map.Entry<String, SourceConfig> e : loaded.entrySet()) {
                    // Only the key is lowercased; the record's own name field is kept as written.
                    // A file entry replaces the whole default record, so it does not fall back to
                    // the DEFAULTS values field by field.
                    configs.put(norm(e.getKey()), e.getValue());
                }
                GarroRixMod.LOGGER.info("Loaded {} source configs from {}", loaded.size(), configFile);
            }
        } catch (Exception e) {
            // A parse error keeps defaults plus any entries already merged before the failure.
            // The unreadable file is copied to sources.json.bak, so the next save does not
            // destroy it.
            GarroRixMod.LOGGER.error("Failed to load sources.json, using defaults", e);
            try {
                // REPLACE_EXISTING means only the latest unreadable file is kept, and a failure to
                // copy it is ignored.
                Files.copy(configFile, configFile.resolveSibling("sources.json.bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception ignored) {}
        }
    }

    public void save() {
        try {
            // Sets the path here too, so save works even if loadFromFile has not run yet.
            if (configFile == null) configFile = Paths.get("config", "garrorix", "sources.json");
            Files.createDirectories(configFile.getParent());
            try (Writer w = Files.newBufferedWriter(configFile, StandardCharsets.UTF_8)) {
                // The map is written keyed by its lowercased names, so the next load reads back
                // the same keys.
                new Gson().toJson(configs, w);
            }
        } catch (Exception e) {
            GarroRixMod.LOGGER.error("Failed to save sources.json", e);
        }
    }

    public SourceConfig get(String name) {
        return configs.get(norm(name));
    }

    public Collection<SourceConfig> all() {
        // Returns a live view of the map, so changes made through the setters show up in it.
        return configs.values();
    }

    public boolean setEnabled(String name, boolean enabled) {
        SourceConfig c = configs.get(norm(name));
        // An unknown name returns false and writes nothing, so the setters can never add a new
        // source.
        if (c == null) return false;
        String key = norm(name);
        // Records are immutable, so a new one is built; it keeps the stored name and the other
        // fields.
        configs.put(key, new SourceConfig(c.name(), enabled, c.priority(), c.radius()));
        save();
        return true;
    }

    public boolean setPriority(String name, int priority) {
        SourceConfig c = configs.get(norm(name));
        if (c == null) return false;
        String key = norm(name);
        configs.put(key, new SourceConfig(c.name(), c.enabled(), priority, c.radius()));
        save();
        return true;
    }

    public boolean setRadius(String name, int radius) {
        SourceConfig c = configs.get(norm(name));
        if (c == null) return false;
        String key = norm(name);
        configs.put(key, new SourceConfig(c.name(), c.enabled(), c.priority(), radius));
        save();
        return true;
    }

    private static String norm(String name) {
        // Folding case makes "AE2" and "ae2" find the same entry.
        return name == null ? null : name.toLowerCase();
    }
}
