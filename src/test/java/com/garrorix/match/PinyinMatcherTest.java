/*
 * Checks the order in which PinyinMatcher.match picks among a result's alternatives: manual rule
 * first, then exact name, then exact pinyin, then the closest fuzzy pinyin above a threshold. It
 * also checks how ManualOverrides loads, orders, replaces and saves its rules. reset deletes the
 * rules file and reloads the singleton, so each test starts with no rules.
 */
package com.garrorix.match;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrorix.voice.RecognitionResult;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;


/** The matcher's steps and the manual rules it consults, over the stand-in item registry. */
class PinyinMatcherTest {
    private static final Path RULES = Paths.get("config", "garrorix", "manual_overrides.json");

    @BeforeEach
    void reset() throws IOException {
        Files.deleteIfExists(RULES);
        ManualOverrides.getInstance().reload();
    }

    private static MatchResult match(String... alternatives) {
        return PinyinMatcher.match(new RecognitionResult(List.of(alternatives)));
    }

    private static void assertMatch(String id, String method, MatchResult r) {
        assertNotNull(r, id);
        assertEquals(id, r.itemId());
        assertEquals(method, r.method());
    }

    /**
     * Trigger pinyins in the order the rules are stored, which is also the order matching tries
     * them.
     */
    private static List<String> triggers() {
        return ManualOverrides.getInstance().getRules().stream().map(ManualOverrides.Rule::triggerPinyin).toList();
    }

    @Test
    void manualBeatsNameBeatsPinyinBeatsClosest() {
        // A null result and alternatives with no usable pinyin both give null, not a result.
        assertNull(PinyinMatcher.match(null));
        assertNull(match(" ", "hello"));
        // 毛桶 maotong is 2 edits from 木桶 mutong (0.71), under the threshold.
        assertNull(match("毛桶"));
        // 米土 mitu is 1 edit from 泥土 nitu: exactly 0.75, accepted.
        MatchResult fuzzy = match("米土");
        assertMatch("minecraft:dirt", "fuzzy", fuzzy);
        assertEquals(0.75f, fuzzy.score());
        // An exact pinyin in the second alternative beats a fuzzy match in the first.
        assertMatch("minecraft:barrel", "pinyin", match("米土", "目 桶"));
        // An exact item name beats an exact pinyin, even when the name comes in a later
        // alternative.
        assertEquals(new MatchResult("minecraft:stone", "石头", 1.0f, "name"), match("目桶", "石头"));
        ManualOverrides.getInstance().addOrUpdate("mutong", "minecraft:dirt", null);
        // Once a manual rule exists for mutong, it wins over the exact name in the first
        // alternative.
        assertEquals(new MatchResult("minecraft:dirt", "泥土", 1.0f, "manual"), match("石头", "目桶"));
    }

    @Test
    void firstRuleWinsAddOverwritesReplaceDropsAllForItsItem() throws IOException {
        ManualOverrides overrides = ManualOverrides.getInstance();
        assertTrue(overrides.getRules().isEmpty(), "missing file");
        // A file that holds JSON null loads as no rules, without an error.
        Files.writeString(RULES, "null");
        overrides.reload();
        assertTrue(overrides.getRules().isEmpty(), "file holding null");

        Files.writeString(RULES, "[{\"triggerPinyin\":\"huoba\",\"targetId\":\"minecraft:dirt\"},"
                + "{\"triggerPinyin\":\"mutong\",\"targetId\":\"minecraft:glass\"}]");
        overrides.reload();
        // Rule order decides, not the order of the alternatives.
        assertMatch("minecraft:dirt", "manual", match("木桶", "火把"));
        // addOrUpdate returns false when the trigger already existed and its target was replaced.
        assertFalse(overrides.addOrUpdate("huoba", "minecraft:stone", null));
        assertMatch("minecraft:stone", "manual", match("木桶", "火把"));

        assertTrue(overrides.addOrUpdate("boli", "minecraft:glass", null));
        // Removes every rule that targets glass, both mutong and boli, and then appends shijing.
        // huoba keeps its place at the front.
        overrides.replaceForTarget("shijing", "minecraft:glass", null);
        assertEquals(List.of("huoba", "shijing"), triggers());
        // With mutong's rule gone, 木桶 falls back to a name match on barrel.
        assertMatch("minecraft:barrel", "name", match("木桶"));
        // Reloading gives the same list, so replaceForTarget also saved the file.
        overrides.reload();
        assertEquals(List.of("huoba", "shijing"), triggers());

        // A file broken by hand is kept beside the one the next change writes.
        Files.writeString(RULES, "[{\"triggerPinyin\":\"huoba\",");
        overrides.reload();
        // Returns true because the broken file loaded no rules, so boli is new again.
        assertTrue(overrides.addOrUpdate("boli", "minecraft:glass", null));
        assertEquals("[{\"triggerPinyin\":\"huoba\",", Files.readString(RULES.resolveSibling("manual_overrides.json.bak")));
    }
}
