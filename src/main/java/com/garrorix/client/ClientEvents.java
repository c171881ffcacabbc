package com.garrorix.client;

import com.garrorix.GarroRixMod;
import com.garrorix.debug.DebugCommands;
import com.garrorix.match.ManualOverrides;
import com.garrorix.match.MatchResult;
import com.garrorix.match.PinyinMatcher;
import com.garrorix.match.PinyinUtil;
import com.garrorix.net.VoiceRequest;
import com.garrorix.util.RegistryAccess;
import com.garrorix.util.SoundUtil;
import com.garrorix.voice.MicrophoneCapture;
import com.garrorix.voice.RecognitionResult;
import com.garrorix.voice.VoskRecognizer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;

/** Hold-to-speak: records while talk or learn is held, recognises on release, then fetches or learns. */
public final class ClientEvents {
    /** Recognition can take a while, so it runs on one background thread, one phrase at a time. */
    private static final ExecutorService RECOGNITION = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GarroRix-Recognition");
        thread.setDaemon(true);
        return thread;
    });

    // Client-thread state: whether a key is held, which one, and its recording (null when the
    // microphone could not be opened).
    private static boolean holding;
    private static boolean learnHeld;
    private static MicrophoneCapture capture;

    private ClientEvents() {}

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(ClientEvents::onEndTick);
        // A command handled by /garrorix is not sent to the server.
        ClientSendMessageEvents.ALLOW_COMMAND.register(command -> !DebugCommands.handleCommand("/" + command));
    }

    private static void onEndTick(class_310 client) {
        class_746 player = client.field_1724;
        boolean talk = KeyBindings.TALK.method_1434();
        boolean learn = KeyBindings.LEARN.method_1434();
        if (!holding) {
            if (player == null || !(talk || learn)) return;
            holding = true;
            learnHeld = !talk;
            SoundUtil.playSound(player, "UI_BUTTON_CLICK", 1.0f, 1.0f);
            capture = MicrophoneCapture.start(GarroRixSettings.microphone());
            if (capture == null) tell(player, "无法打开麦克风：" + GarroRixSettings.microphoneLabel());
        } else if (!(learnHeld ? learn : talk) || player == null) {
            holding = false;
            MicrophoneCapture recording = capture;
            capture = null;
            if (recording == null) return;
            byte[] pcm = recording.stop();
            if (player == null) return;
            boolean learnMode = learnHeld;
            RECOGNITION.execute(() -> {
                // Nothing recorded is nothing heard, without loading the model.
                RecognitionResult result = pcm.length == 0 ? RecognitionResult.empty() : VoskRecognizer.recognize(pcm);
                client.execute(() -> {
                    if (result == null) {
                        if (client.field_1724 != null) tell(client.field_1724, VoskRecognizer.MODEL_MISSING);
                    } else {
                        handleResult(result, learnMode);
                    }
                });
            });
        }
    }

    /** Runs on the client thread with a finished recognition. */
    static void handleResult(RecognitionResult result, boolean learn) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return;
        DebugCommands.setLastResult(result);
        String text = result.primary().replaceAll("\\s+", "");
        GarroRixMod.LOGGER.info("[GarroRix] heard {} (learn={})", result.alternatives(), learn);
        if (text.isEmpty()) {
            tell(player, "没有听清，请按住按键再说一次");
        } else if (learn) {
            learn(player, text);
        } else {
            MatchResult match = PinyinMatcher.match(result);
            if (match == null) {
                VoiceHudOverlay.showRecognition(text, "没有匹配的物品");
                tell(player, "没有找到叫「" + text + "」的物品");
                return;
            }
            VoiceHudOverlay.showRecognition(text, "→ " + match.displayName());
            VoiceRequest.request(match.itemId());
        }
    }

    /** Binds the held item to the pinyin of what was said, replacing its earlier binding. */
    private static void learn(class_746 player, String text) {
        class_1799 held = player.method_31548().method_5438(player.method_31548().field_7545);
        if (held.method_7960()) {
            tell(player, "学习失败：请先手持要命名的物品");
            return;
        }
        class_2960 id = RegistryAccess.getItemKey(held.method_7909());
        if (id == null) {
            tell(player, "学习失败：无法识别手持物品");
            return;
        }
        String pinyin = PinyinUtil.toPinyin(text);
        if (pinyin.isEmpty()) {
            tell(player, "学习失败：「" + text + "」无法生成拼音");
            return;
        }
        ManualOverrides.getInstance().replaceForTarget(pinyin, id.toString(), text);
        GarroRixMod.LOGGER.info("[GarroRix] learned '{}' ({}) -> {}", text, pinyin, id);
        tell(player, "已学习：「" + text + "」→ " + held.method_7964().getString());
        SoundUtil.playSound(player, "EXPERIENCE_ORB_PICKUP", 1.0f, 1.0f);
    }

    private static void tell(class_746 player, String message) {
        player.method_7353(class_2561.method_43470(message), true);
    }
}
