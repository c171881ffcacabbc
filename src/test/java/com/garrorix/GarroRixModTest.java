package com.garrorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrorix.net.VoiceActionPayload;
import com.garrorix.source.SourceConfig;
import com.garrorix.source.SourceConfigs;
import com.garrorix.source.SourceManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.junit.jupiter.api.Test;

class GarroRixModTest {

    @Test
    void entrypointsStartTheMod() {
        // The server side registered the voice_action channel, so the client may send on it.
        assertTrue(ClientPlayNetworking.canSend(VoiceActionPayload.TYPE));
        assertEquals(List.of("inventory", "curio", "enderchest", "shulkerBox", "ae2", "tomsstorage", "nearbyChest"),
                SourceManager.getInstance().getStatusList().stream().map(s -> s.name()).toList());
        Map<String, SourceConfig> written = new Gson().fromJson(TestSession.sourcesJsonAtStart,
                new TypeToken<Map<String, SourceConfig>>() {}.getType());
        assertEquals(List.of("inventory", "curio", "enderchest", "shulkerbox", "ae2", "tomsstorage", "nearbychest"),
                List.copyOf(written.keySet()));
        assertEquals(new SourceConfig("enderchest", false, 3, null), written.get("enderchest"));
        assertEquals(new SourceConfig("nearbychest", true, 7, 16), written.get("nearbychest"));
    }

    @Test
    void aSourcesFileBrokenByHandIsKeptWhenASettingIsSaved() throws IOException {
        Path file = Path.of("config", "garrorix", "sources.json");
        String before = Files.readString(file);
        try {
            Files.writeString(file, "{\"ae2\": {");
            SourceConfigs.load().setEnabled("ae2", false);
            assertEquals("{\"ae2\": {", Files.readString(file.resolveSibling("sources.json.bak")));
        } finally {
            Files.writeString(file, before);
        }
    }
}
