/*
 * Holds the single client setting, the chosen microphone name, in a static field that is mirrored
 * to a JSON file. load reads the file, or creates it on first run. setMicrophone saves on every
 * change. microphoneChoices lists the devices the config screen cycles through.
 */
package com.garrorix.client;

import com.google.gson.Gson;
import com.garrorix.GarroRixMod;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

/** Client-local settings stored in config/garrorix/client.json. */
public final class GarroRixSettings {
    private static final Path FILE = Paths.get("config", "garrorix", "client.json");
    /**
     * An empty string means no specific device is chosen; microphoneLabel shows it as the system
     * default.
     */
    private static String microphone = "";

    private GarroRixSettings() {}

    public static synchronized void load() {
        // On first run, writes a file holding the current, empty value instead of reading one.
        if (!Files.exists(FILE)) {
            save();
            return;
        }
        try (Reader reader = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
            Settings stored = new Gson().fromJson(reader, Settings.class);
            // Gson yields null for an empty file. A missing field also keeps the current value, so
            // microphone is never null.
            if (stored != null && stored.microphone != null) microphone = stored.microphone;
        } catch (Exception e) {
            GarroRixMod.LOGGER.warn("Could not load Voice Block client settings", e);
        }
    }

    public static synchronized void save() {
        try {
            Files.createDirectories(FILE.getParent());
            try (Writer writer = Files.newBufferedWriter(FILE, StandardCharsets.UTF_8)) {
                new Gson().toJson(new Settings(microphone), writer);
            }
        } catch (Exception e) {
            GarroRixMod.LOGGER.warn("Could not save Voice Block client settings", e);
        }
    }

    public static synchronized String microphone() {
        return microphone;
    }

    public static synchronized void setMicrophone(String value) {
        // Null is stored as "", which keeps microphone() non-null for callers such as
        // microphoneLabel.
        microphone = value == null ? "" : value;
        save();
    }

    /**
     * The list always starts with "", followed only by mixers that report at least one target
     * line. Any Throwable during enumeration is logged, and the list gathered so far is still
     * returned.
     */
    public static List<String> microphoneChoices() {
        List<String> choices = new ArrayList<>();
        choices.add("");
        try {
            for (Mixer.Info info : AudioSystem.getMixerInfo()) {
                Mixer mixer = AudioSystem.getMixer(info);
                if (mixer.getTargetLineInfo().length > 0) choices.add(info.getName());
            }
        } catch (Throwable t) {
            GarroRixMod.LOGGER.warn("Could not enumerate microphone devices", t);
        }
        return choices;
    }

    public static String microphoneLabel() {
        String selected = microphone();
        return selected.isEmpty() ? "系统默认" : selected;
    }

    /**
     * The record component name is the JSON key that load and save read and write.
     */
    private record Settings(String microphone) {}
}
