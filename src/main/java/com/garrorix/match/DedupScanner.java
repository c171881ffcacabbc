package com.garrorix.match;

import com.garrorix.GarroRixMod;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Finds items whose names share one pinyin: voice alone cannot tell them apart, so they need a
 * manual binding.
 */
public final class DedupScanner {
    public record ConflictGroup(String pinyin, List<BlockData.Entry> entries) {
    }

    private DedupScanner() {
    }

    /** Groups of two or more entries per pinyin, sorted by pinyin; entries without pinyin are ignored. */
    public static List<ConflictGroup> scan() {
        Map<String, List<BlockData.Entry>> byPinyin = new TreeMap<>();
        for (BlockData.Entry e : BlockData.getInstance().getEntries()) {
            if (e.pinyin().isEmpty()) continue;
            byPinyin.computeIfAbsent(e.pinyin(), k -> new ArrayList<>()).add(e);
        }
        List<ConflictGroup> groups = new ArrayList<>();
        for (Map.Entry<String, List<BlockData.Entry>> g : byPinyin.entrySet()) {
            if (g.getValue().size() >= 2) groups.add(new ConflictGroup(g.getKey(), List.copyOf(g.getValue())));
        }
        return groups;
    }

    /** Writes config/garrorix/dedup_report.txt; returns its path, or null when the write failed. */
    public static Path writeReport(List<ConflictGroup> groups) {
        Path file = Paths.get("config", "garrorix", "dedup_report.txt");
        List<String> lines = new ArrayList<>();
        lines.add("# GarroRix 同音冲突报告：共 " + groups.size() + " 组");
        for (ConflictGroup g : groups) {
            lines.add("");
            lines.add("[" + g.pinyin() + "] " + g.entries().size() + " 个物品");
            for (BlockData.Entry e : g.entries()) {
                lines.add("  " + e.id() + "  " + e.name());
            }
        }
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, lines, StandardCharsets.UTF_8);
            return file;
        } catch (Exception e) {
            GarroRixMod.LOGGER.error("[GarroRix] 写 dedup_report.txt 失败", e);
            return null;
        }
    }
}
