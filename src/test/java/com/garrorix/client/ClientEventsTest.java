/*
 * Exercises the client's voice handling against the stubs.Game harness, feeding recognition
 * results straight into ClientEvents.handleResult and pressing the talk and learn keys to drive
 * recording. The second argument of handleResult selects the mode: false fetches the named item,
 * true binds the held item to what was said. Each check reads what the player saw through
 * Game.shown(), which returns only the text shown since its previous call. That is why reset calls
 * it and drops the result, and why holdAndRelease gathers its output across ticks.
 */
package com.garrorix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrorix.match.ManualOverrides;
import com.garrorix.match.PinyinUtil;
import com.garrorix.voice.MicrophoneCapture;
import com.garrorix.voice.RecognitionResult;
import com.garrorix.voice.VoskRecognizer;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.class_1109;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.Game;

class ClientEventsTest {

    /**
     * Releases both keys and runs a tick so that a key left held by an earlier test is let go. It
     * also empties the inventories, leaves creative mode and drains the shown text, so each test
     * starts from the same state.
     */
    @BeforeEach
    void reset() {
        Game.key("key.garrorix.talk", false);
        Game.key("key.garrorix.learn", false);
        Game.tick(1);
        Game.clearInventories();
        Game.gamemode(false);
        Game.shown();
    }

    /**
     * Writes the stack on the server side, then syncs, so the client player already sees it when
     * the request is made.
     */
    private static void put(int slot, String id, int count) {
        Game.onServer(() -> {
            Game.serverPlayer().method_31548().method_5447(slot,
                    new class_1799(class_7923.field_41178.method_10223(class_2960.method_12829(id)), count));
            Game.serverPlayer().field_7498.method_7623();
            return null;
        });
        Game.syncClient();
    }

    /**
     * Takes the last entry of the sound list. It throws if no sound has played yet.
     */
    private static String lastSound() {
        List<class_1109> played = Game.client().method_1483().played();
        return played.get(played.size() - 1).sound().id().toString();
    }

    @Test
    void talkFetchesTheNamedItemIntoTheHandOrSaysWhyNot() {
        // Slot 20 is outside the hotbar, so the diamonds must be moved into the hand, not just
        // selected.
        put(20, "minecraft:diamond", 5);
        // The first alternative still matches diamond even though it has a space between its
        // characters.
        ClientEvents.handleResult(new RecognitionResult(List.of("钻 石", "赚 时")), false);
        // Waits, up to a limit of 5000, until the main hand holds all 5 diamonds from slot 20.
        Game.tickUntil(() -> Game.clientPlayer().method_6118(class_1304.field_6173).toString()
                .equals("5 minecraft:diamond"), 5000);
        String shown = Game.shown();
        // The message carries the 64 that was asked for, while the hand receives the 5 that
        // existed.
        assertTrue(shown.contains("action bar: 已获取: 钻石 x64"), shown);

        // An empty result gives the prompt to hold the key and speak again, before any matching is
        // tried.
        ClientEvents.handleResult(RecognitionResult.empty(), false);
        assertTrue(Game.shown().contains("action bar: 没有听清，请按住按键再说一次"));

        // An unmatched phrase is quoted in the action bar, and the HUD line also shows what was
        // recognised.
        ClientEvents.handleResult(new RecognitionResult(List.of("今天天气怎么样")), false);
        shown = Game.shown();
        assertTrue(shown.contains("action bar: 没有找到叫「今天天气怎么样」的物品"), shown);
        assertTrue(shown.contains("hud: 识别: 今天天气怎么样"), shown);
    }

    @Test
    void learnBindsTheHeldItemToThePinyinOfWhatWasSaid() {
        // Learn mode with an empty hand fails before the words are looked at.
        ClientEvents.handleResult(new RecognitionResult(List.of("闪亮宝石")), true);
        assertTrue(Game.shown().contains("action bar: 学习失败：请先手持要命名的物品"));

        put(0, "minecraft:diamond", 1);
        // Once an item is held, text with no Chinese characters fails at the pinyin step.
        ClientEvents.handleResult(new RecognitionResult(List.of("abc")), true);
        assertTrue(Game.shown().contains("action bar: 学习失败：「abc」无法生成拼音"));

        // Worked out before the try, so the finally block can remove the learned rule from the
        // ManualOverrides singleton even when an assertion fails.
        String pinyin = PinyinUtil.toPinyin("闪亮宝石");
        try {
            // Only the first alternative is learned, and its space is dropped in the stored phrase
            // "闪亮宝石".
            ClientEvents.handleResult(new RecognitionResult(List.of("闪亮 宝石", "山梁宝石")), true);
            assertTrue(Game.shown().contains("action bar: 已学习：「闪亮宝石」→ 钻石"));
            assertTrue(ManualOverrides.getInstance().getRules()
                    .contains(new ManualOverrides.Rule(pinyin, "minecraft:diamond", "闪亮宝石")));
            // A successful learn plays the experience-orb pickup sound.
            assertEquals("minecraft:entity.experience_orb.pickup", lastSound());
        } finally {
            ManualOverrides.getInstance().remove(pinyin);
        }
    }

    @Test
    void holdingAKeyRecordsTheMicrophoneAndReportsTheMissingModel() throws Exception {
        // Half a second of a 440 Hz tone, 16 kHz mono 16-bit, as the stand-in microphone's input.
        byte[] pcm = new byte[16000];
        // Writes 8000 samples, half a second at 16 kHz, each as a little-endian 16-bit value: low
        // byte first, then the high byte from s >> 8.
        for (int i = 0; i < pcm.length / 2; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        Path wav = Path.of("voice-test.wav").toAbsolutePath();
        // The frame count is pcm.length / 2, which is 8000, because each mono 16-bit frame takes
        // two bytes.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), MicrophoneCapture.FORMAT, pcm.length / 2),
                AudioFileFormat.Type.WAVE, wav.toFile());
        System.setProperty("stubs.microphone.wav", wav.toString());
        // The current microphone is saved so the finally block can put it back.
        String microphone = GarroRixSettings.microphone();
        GarroRixSettings.setMicrophone("WAV 文件麦克风");
        try {
            // The test depends on the model directory being absent, so recognition ends in
            // VoskRecognizer.MODEL_MISSING.
            assertFalse(Files.exists(VoskRecognizer.MODEL_DIR));
            // Counting sounds beforehand proves that pressing and releasing the key plays exactly
            // one sound, the button click.
            int sounds = Game.client().method_1483().played().size();
            holdAndRelease("key.garrorix.talk");
            assertEquals(sounds + 1, Game.client().method_1483().played().size());
            assertEquals("minecraft:ui.button.click", lastSound());

            // A model directory Vosk cannot use (no native library on this CPU, or no model files)
            // gives the same message.
            Files.createDirectories(VoskRecognizer.MODEL_DIR);
            holdAndRelease("key.garrorix.learn");
        } finally {
            // Removes the empty model directory and restores the microphone and the property, so
            // later tests see no model and the usual device.
            Files.deleteIfExists(VoskRecognizer.MODEL_DIR);
            GarroRixSettings.setMicrophone(microphone);
            System.clearProperty("stubs.microphone.wav");
            Files.deleteIfExists(wav);
        }
    }

    /** Holds the key for a moment of audio; the message only comes when something was recorded. */
    private static void holdAndRelease(String key) throws InterruptedException {
        // The tick lets the key press be noticed before the 300 ms sleep lets real audio be
        // captured.
        Game.key(key, true);
        Game.tick(1);
        Thread.sleep(300);
        Game.key(key, false);
        StringBuilder shown = new StringBuilder();
        // Appends each tick's new output, because shown() returns only fresh text. The wait ends
        // at the first action-bar message, or at the limit of 10000.
        Game.tickUntil(() -> shown.append(Game.shown()).indexOf("action bar: ") >= 0, 10000);
        assertTrue(shown.toString().contains("action bar: " + VoskRecognizer.MODEL_MISSING), shown.toString());
    }
}
