/*
 * Runs the /garrorix chat commands through the harness's chat hook and checks the text they print.
 * The commands read the candidates stored by DebugCommands.setLastResult and edit the
 * ManualOverrides rules that PinyinMatcher consults. The dedup command writes its report to a
 * file. reset deletes the rules file and reloads, so every test starts with no manual bindings.
 */
package com.garrorix.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrorix.match.ManualOverrides;
import com.garrorix.match.MatchResult;
import com.garrorix.match.PinyinMatcher;
import com.garrorix.voice.RecognitionResult;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.Game;

/** The /garrorix commands, typed in chat and caught by the client command hook. */
class DebugCommandsTest {
    /**
     * The rules file read by ManualOverrides. Tests write it by hand to check reload.
     */
    private static final Path RULES = Paths.get("config", "garrorix", "manual_overrides.json");
    /**
     * Where /garrorix dedup writes its homophone report.
     */
    private static final Path REPORT = Paths.get("config", "garrorix", "dedup_report.txt");

    @BeforeEach
    void reset() throws IOException {
        Files.deleteIfExists(RULES);
        ManualOverrides.getInstance().reload();
        Game.shown();
    }

    /** Types a command that must be consumed and returns what the player saw, colour codes removed. */
    private static String type(String line) {
        // typeChat returns whether the client command hook consumed the line. The line itself is
        // the failure message.
        assertTrue(Game.typeChat(line), line);
        // "§." strips each section sign together with the formatting character after it.
        return Game.shown().replaceAll("§.", "");
    }

    private static void assertShows(String expected, String line) {
        String shown = type(line);
        assertTrue(shown.contains(expected), line + " showed:\n" + shown);
    }

    @Test
    void helpAndDebugShowCandidatesWithPinyin() {
        // The bare command prints the help text, which includes the bind syntax.
        assertShows("/garrorix bind <序号> [方块ID]", "/garrorix");
        assertShows("未知子命令: foo", "/garrorix foo");
        DebugCommands.setLastResult(null);
        assertShows("没有可用的识别结果", "/garrorix debug");
        DebugCommands.setLastResult(new RecognitionResult(List.of("钻 石", "砖石")));
        String shown = type("/garrorix debug");
        // Pinyin is shown without tone marks and without the space in the candidate: "钻 石" gives
        // zuanshi.
        assertTrue(shown.contains("#1 钻 石 (拼音: zuanshi)"), shown);
        assertTrue(shown.contains("#2 砖石 (拼音: zhuanshi)"), shown);
    }

    @Test
    void bindListRemoveAndReloadEditTheRulesMatchingUses() throws IOException {
        // Candidate 2, "hello", has no Chinese characters, and the bind 2 check below relies on
        // that.
        DebugCommands.setLastResult(new RecognitionResult(List.of("钻石", "hello")));
        Game.clearInventories();
        Game.give("minecraft:diamond", 1);
        // With no item ID given, bind uses the diamond just given to the player.
        assertShows("已添加绑定: zuanshi -> minecraft:diamond", "/garrorix bind 1");
        // Binding the same trigger again overwrites its target instead of adding a second rule.
        assertShows("已覆盖绑定: zuanshi -> minecraft:gold_ingot", "/garrorix bind 1 minecraft:gold_ingot");
        MatchResult r = PinyinMatcher.match(new RecognitionResult(List.of("钻石")));
        // A manual rule matches with score 1.0 and method "manual", using the target's display
        // name.
        assertEquals(new MatchResult("minecraft:gold_ingot", "金锭", 1.0f, "manual"), r);
        assertShows("候选序号必须是数字", "/garrorix bind x");
        // The valid range comes from the number of stored candidates, here 2.
        assertShows("候选序号超出范围 (1-2)", "/garrorix bind 3");
        assertShows("无法生成拼音", "/garrorix bind 2");

        assertShows("手动绑定 (1 条)", "/garrorix list");
        assertShows("已删除: zuanshi", "/garrorix remove zuanshi");
        assertShows("未找到: zuanshi", "/garrorix remove zuanshi");
        assertShows("暂无手动绑定", "/garrorix list");

        // A rule written by hand without a display phrase still loads and is listed after reload.
        Files.writeString(RULES, "[{\"triggerPinyin\":\"mutong\",\"targetId\":\"minecraft:chest\"}]");
        assertShows("已重新加载", "/garrorix reload");
        assertShows("mutong -> minecraft:chest", "/garrorix list");
    }

    @Test
    void dedupReportsHomophonesAndAFailedWrite() throws IOException {
        // The scan groups registry items whose names share a pinyin and writes each group to
        // REPORT.
        assertShows("报告已写入", "/garrorix dedup");
        String report = Files.readString(REPORT);
        // 乐 is read "le", its first reading.
        assertTrue(report.contains("[yinlechangpian] 2 个物品"), report);
        assertTrue(report.contains("minecraft:music_disc_13  音乐唱片"), report);
        assertTrue(report.contains("minecraft:music_disc_cat  音乐唱片"), report);
        // Items with no homophone are not listed, so 石头 does not appear.
        assertTrue(!report.contains("石头"), report);

        // A directory in the report's place makes the write fail; the scan still reports.
        Files.delete(REPORT);
        // A directory at the report path makes the write fail, while the scan still runs.
        Files.createDirectory(REPORT);
        try {
            String shown = type("/garrorix dedup");
            // The conflict count is still printed next to the write failure.
            assertTrue(shown.contains("处冲突") && shown.contains("报告写入失败"), shown);
        } finally {
            Files.delete(REPORT);
        }
    }
}
