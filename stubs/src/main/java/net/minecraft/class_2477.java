// Stand-in for Minecraft 1.21's Language (intermediary class_2477), fixed to zh_cn.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class class_2477 {
    private static class_2477 instance;
    private final Map<String, String> translations = new HashMap<>();

    /**
     * Unlike Language, which defaults to en_us, this stub always loads zh_cn files, from
     * minecraft, every registered item namespace and every fabric.mod.json id, once on first use.
     */
    private class_2477() {
        Set<String> namespaces = new LinkedHashSet<>();
        namespaces.add("minecraft");
        for (class_2960 id : class_7923.field_41178.method_10235()) namespaces.add(id.method_12836());
        Gson gson = new Gson();
        ClassLoader loader = class_2477.class.getClassLoader();
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = gson.fromJson(r, JsonObject.class);
                    if (mod != null && mod.has("id")) namespaces.add(mod.get("id").getAsString());
                }
            }
            for (String ns : namespaces) {
                for (URL url : Collections.list(loader.getResources("assets/" + ns + "/lang/zh_cn.json"))) {
                    try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        Map<String, String> map = gson.fromJson(r, new TypeToken<Map<String, String>>() {}.getType());
                        if (map != null) translations.putAll(map);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load zh_cn language files", e);
        }
    }

    /** getInstance */
    public static synchronized class_2477 method_10517() {
        if (instance == null) instance = new class_2477();
        return instance;
    }

    /** get: the translation, or the key itself when missing */
    public String method_4679(String key) {
        return translations.getOrDefault(key, key);
    }
}
