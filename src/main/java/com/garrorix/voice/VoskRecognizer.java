package com.garrorix.voice;

import com.garrorix.GarroRixMod;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.vosk.Model;
import org.vosk.Recognizer;

/** Offline speech recognition with Vosk; the model is read once from config/garrorix/model. */
public final class VoskRecognizer {
    public static final Path MODEL_DIR = Paths.get("config", "garrorix", "model");
    public static final String MODEL_MISSING = "语音模型未加载：请把 Vosk 中文模型解压到 config/garrorix/model";
    private static final int MAX_ALTERNATIVES = 5;

    private static Model model;

    private VoskRecognizer() {}

    /**
     * N-best texts of 16 kHz 16-bit mono PCM, best first; null when the model (or the native
     * library) is not available. Blocking: call it off the client thread.
     */
    public static synchronized RecognitionResult recognize(byte[] pcm) {
        Model loaded = model();
        if (loaded == null) return null;
        try (Recognizer recognizer = new Recognizer(loaded, 16000f)) {
            recognizer.setMaxAlternatives(MAX_ALTERNATIVES);
            recognizer.acceptWaveForm(pcm, pcm.length);
            return parse(recognizer.getFinalResult());
        } catch (Throwable t) {
            GarroRixMod.LOGGER.error("[GarroRix] speech recognition failed", t);
            return RecognitionResult.empty();
        }
    }

    /**
     * The directory is checked before anything touches the native library; a failed load is
     * retried on the next call so a model added later is picked up.
     */
    private static Model model() {
        if (model != null) return model;
        if (!Files.isDirectory(MODEL_DIR)) {
            GarroRixMod.LOGGER.warn("[GarroRix] no speech model at {}", MODEL_DIR.toAbsolutePath());
            return null;
        }
        try {
            model = new Model(MODEL_DIR.toString());
            GarroRixMod.LOGGER.info("[GarroRix] speech model loaded from {}", MODEL_DIR.toAbsolutePath());
        } catch (Throwable t) {
            // UnsatisfiedLinkError / NoClassDefFoundError when Vosk has no native library here.
            GarroRixMod.LOGGER.error("[GarroRix] could not load speech model from {}", MODEL_DIR.toAbsolutePath(), t);
        }
        return model;
    }

    /** Vosk's final result with alternatives: {"alternatives":[{"text":...,"confidence":...},...]}. */
    private static RecognitionResult parse(String json) {
        List<String> texts = new ArrayList<>();
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        if (root.has("alternatives")) {
            for (JsonElement alt : root.getAsJsonArray("alternatives")) {
                JsonElement text = alt.getAsJsonObject().get("text");
                if (text != null && !text.getAsString().isBlank()) texts.add(text.getAsString().trim());
            }
        }
        return new RecognitionResult(texts);
    }
}
