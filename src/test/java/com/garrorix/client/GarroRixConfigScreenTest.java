/*
 * Drives the mod's config screen through the harness by clicking buttons found by their labels. It
 * checks that each click changes the live SourceConfigs, or the saved microphone setting in
 * config/garrorix/client.json. The original settings are captured before any click and restored in
 * finally, along with closing the screen, because SourceManager's configs and GarroRixSettings are
 * shared with every other test.
 */
package com.garrorix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrorix.source.SourceConfig;
import com.garrorix.source.SourceConfigs;
import com.garrorix.source.SourceManager;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_4185;

import org.junit.jupiter.api.Test;

import stubs.Game;

class GarroRixConfigScreenTest {

    /** Presses the button `offset` places after the one whose label starts with `label`. */
    private static void click(String label, int offset) {
        // Buttons are searched in list order and the first match wins. The offset then picks a
        // control in the same row: +1 lowers priority, +2 raises it, +3 and +4 lower and raise the
        // radius.
        List<class_4185> buttons = Game.client().field_1755.buttons();
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).method_25369().getString().startsWith(label)) {
                Game.click(i + offset);
                return;
            }
        }
        throw new AssertionError("No button " + label + " in\n" + Game.shown());
    }

    @Test
    void modMenuScreenEditsSourcesAndMicrophoneThenReturns() throws Exception {
        // The captured SourceConfig values still hold the old settings after the clicks, because
        // the assertions compare them with fresh configs.get results.
        SourceConfigs configs = SourceManager.getInstance().configs();
        SourceConfig inventory = configs.get("inventory");
        SourceConfig nearby = configs.get("nearbychest");
        String microphone = GarroRixSettings.microphone();
        try {
            Game.openConfigScreen();
            assertTrue(Game.shown().contains("screen: Voice Block / 语音取物"));

            // Offset 0, the labelled button itself, toggles the source on or off.
            click("背包", 0);
            assertEquals(!inventory.enabled(), configs.get("inventory").enabled());
            click("背包", 1);
            assertEquals(inventory.priority() - 1, configs.get("inventory").priority());
            click("背包", 2);
            // One lower followed by two raises leaves the priority at the original value plus 1.
            click("背包", 2);
            assertEquals(inventory.priority() + 1, configs.get("inventory").priority());
            // The label shows ✓ for an enabled source and × for a disabled one. A source that
            // started enabled at P3 now reads "背包 × P4".
            assertTrue(Game.shown().contains((inventory.enabled() ? "背包 × P" : "背包 ✓ P") + (inventory.priority() + 1)));

            // With the radius already at 1, lowering it leaves 1. Likewise 64 stays 64 when
            // raised, so both ends are clamped.
            configs.setRadius("nearbychest", 1);
            click("周围容器", 3);
            assertEquals(1, configs.get("nearbychest").radius());
            configs.setRadius("nearbychest", 64);
            click("周围容器", 4);
            assertEquals(64, configs.get("nearbychest").radius());

            // Microphone choices cycle from the system default and wrap back to it, each saved.
            GarroRixSettings.setMicrophone("");
            List<String> choices = GarroRixSettings.microphoneChoices();
            assertTrue(choices.contains("WAV 文件麦克风"));
            // The loop runs once per choice. The index i % size wraps on the last pass: with 3
            // choices it expects index 1, then 2, then 0, which is the system default.
            for (int i = 1; i <= choices.size(); i++) {
                click("麦克风: ", 0);
                String expected = choices.get(i % choices.size());
                assertEquals(expected, GarroRixSettings.microphone());
                // Each change is written straight to client.json, not only held in memory.
                assertEquals(expected, JsonParser.parseString(Files.readString(Path.of("config", "garrorix", "client.json")))
                        .getAsJsonObject().get("microphone").getAsString());
            }
            assertTrue(Game.shown().contains("麦克风: 系统默认"));

            // "完成" closes the config screen and returns to the game menu it was opened from.
            click("完成", 0);
            assertTrue(Game.shown().contains("screen: 游戏菜单"));
            assertFalse(Game.client().field_1755 instanceof GarroRixConfigScreen);
        } finally {
            configs.setEnabled("inventory", inventory.enabled());
            configs.setPriority("inventory", inventory.priority());
            configs.setRadius("nearbychest", nearby.radius());
            GarroRixSettings.setMicrophone(microphone);
            Game.client().method_1507(null);
        }
    }
}
