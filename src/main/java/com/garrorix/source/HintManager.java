/*
 * Keeps one process-wide record of which hint keys have already been shown, stored in
 * config/garrorix/hints.json. The single instance from get() reads the file once, when it is
 * built. Each markShown writes the whole map back straight away, and any key never marked reads as
 * false.
 */
package com.garrorix.source;

import com.google.gson.Gson;
import com.garrorix.GarroRixMod;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class HintManager {

    private final Map<String, Boolean> shown = new HashMap<>();
    private final Path file = Paths.get("config", "garrorix", "hints.json");
    private static HintManager instance;

    public static synchronized HintManager get() {
        if (instance == null) {
            instance = new HintManager();
        }
        return instance;
    }

    private HintManager() {
        if (Files.exists(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                Map<String, Boolean> loaded = new Gson().fromJson(r, Map.class);
                if (loaded != null) {
                    shown.putAll(loaded);
                }
            } catch (Exception e) {
                // A missing or unreadable file leaves the map empty, so every hint counts as
                // unshown again; this is logged only at debug level.
                GarroRixMod.LOGGER.debug("[GarroRix] 加载 hints.json 失败", e);
            }
        }
    }

    public boolean hasShown(String key) {
        return shown.getOrDefault(key, false);
    }

    public void markShown(String key) {
        shown.put(key, true);
        // Every mark triggers a full rewrite. If the write fails, the flag still stays true in
        // memory for the rest of this session.
        save();
    }

    private void save() {
        try {
            // Creates config/garrorix on the first save, since the writer cannot open a file in a
            // missing directory.
            Files.createDirectories(file.getParent());
            try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                new Gson().toJson(shown, w);
            }
        } catch (Exception e) {
            GarroRixMod.LOGGER.warn("[GarroRix] 写 hints.json 失败", e);
        }
    }
}
