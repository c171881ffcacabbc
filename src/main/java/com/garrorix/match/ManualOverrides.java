/*
 * Keeps an in-memory list of rules that map a trigger pinyin string to an item id, loaded from
 * config/garrorix/manual_overrides.json on the first getInstance call. findByPinyin walks the
 * rules in list order and turns the first trigger found among the candidates into a "manual"
 * MatchResult with score 1.0, taking the display name from BlockData. addOrUpdate, remove and
 * replaceForTarget change the list and then rewrite the whole file through save. save writes to
 * the path that load sets, so load must run first, which getInstance ensures.
 */
package com.garrorix.match;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garrorix.GarroRixMod;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 手工挂钩规则：保存"哪个拼音最终应该指向哪个物品 ID"。
 * 拼音匹配时若候选拼音命中规则，直接返回指定物品，得分为 1.0，method = "manual"。
 *
 * <p>配置文件：{@code config/garrorix/manual_overrides.json}
 */
public class ManualOverrides {

    /**
     * Created once by getInstance, under the class lock.
     */
    private static ManualOverrides instance;

    public record Rule(String triggerPinyin, String targetId, String note) {
        // triggerPinyin 语音识别产生的拼音
        // targetId      命中物品的 id
        // note          说明（可空）
    }

    /**
     * List order matters, because findByPinyin returns the first rule whose trigger matches; load
     * replaces this list outright.
     */
    private List<Rule> rules = new ArrayList<>();
    /**
     * Null until load runs; save calls getParent on it.
     */
    private Path configFile;

    /**
     * Synchronized so concurrent first calls cannot build two instances and read the file twice.
     */
    public static synchronized ManualOverrides getInstance() {
        if (instance == null) {
            instance = new ManualOverrides();
            instance.load();
        }
        return instance;
    }

    /**
     * A missing file, a JSON null or any read or parse error all leave an empty rule list, so
     * matching never sees a null list. A file that cannot be read is first copied to
     * manual_overrides.json.bak, so the next save does not destroy the rules in it.
     */
    public void load() {
        // A relative path, resolved against the process working directory.
        this.configFile = Paths.get("config", "garrorix", "manual_overrides.json");
        if (!Files.exists(configFile)) {
            this.rules = new ArrayList<>();
            return;
        }
        try (Reader reader = Files.newBufferedReader(configFile, StandardCharsets.UTF_8)) {
            Type type = new TypeToken<List<Rule>>() {}.getType();
            List<Rule> loaded = new Gson().fromJson(reader, type);
            this.rules = loaded != null ? loaded : new ArrayList<>();
            GarroRixMod.LOGGER.info("Loaded {} manual override rule(s) from {}", rules.size(), configFile);
        } catch (Exception e) {
            GarroRixMod.LOGGER.error("Failed to load manual_overrides.json", e);
            this.rules = new ArrayList<>();
            try {
                Files.copy(configFile, configFile.resolveSibling("manual_overrides.json.bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Rereads the file and discards the current list. Every mutator saves right after changing the
     * list, so this loses only changes whose save failed.
     */
    public void reload() {
        load();
    }

    /**
     * Writes the whole list over the file. Errors are logged and not thrown, so an in-memory
     * change stays in place even when the disk write fails.
     */
    public void save() {
        try {
            Files.createDirectories(configFile.getParent());
            try (Writer writer = Files.newBufferedWriter(configFile, StandardCharsets.UTF_8)) {
                new Gson().toJson(rules, writer);
            }
        } catch (Exception e) {
            GarroRixMod.LOGGER.error("Failed to save manual_overrides.json", e);
        }
    }

    /**
     * 查找候选拼音集合中任意一个命中的规则。返回的 {@link MatchResult} 总分 1.0，
     * 方法名 "manual"。
     */
    public MatchResult findByPinyin(Set<String> candidatePinyins) {
        // A null or empty candidate set, or no rules, yields null, which means "no override".
        if (rules.isEmpty() || candidatePinyins == null || candidatePinyins.isEmpty()) return null;
        for (Rule rule : rules) {
            if (rule.triggerPinyin == null) continue;
            // Exact string match. With rules [a→X, b→Y] and candidates {a, b}, the result is X,
            // because the earlier rule wins.
            if (candidatePinyins.contains(rule.triggerPinyin)) {
                // 查找目标物品的显示名
                String displayName = findDisplayName(rule.targetId);
                if (displayName == null) {
                    // 目标物品不在表里，仍然用原 id 作为兜底
                    displayName = rule.targetId;
                }
                return new MatchResult(rule.targetId, displayName, 1.0f, "manual");
            }
        }
        return null;
    }

    private String findDisplayName(String id) {
        if (id == null) return null;
        // Linear scan over the BlockData entries; the first entry with an equal id supplies the
        // name.
        for (var e : BlockData.getInstance().getEntries()) {
            if (e.id().equals(id)) return e.name();
        }
        return null;
    }

    /**
     * A read-only view over the live list, so later additions and removals show through it.
     */
    public List<Rule> getRules() {
        return Collections.unmodifiableList(rules);
    }

    /** 添加或更新一条规则。若 trigger 已存在则覆盖目标。返回是否新增。 */
    public boolean addOrUpdate(String triggerPinyin, String targetId, String note) {
        // A blank or null argument also returns false, so false does not tell a rejected call
        // apart from an update.
        if (triggerPinyin == null || triggerPinyin.isBlank()
                || targetId == null || targetId.isBlank()) return false;
        for (int i = 0; i < rules.size(); i++) {
            // Only the first rule with this trigger is replaced; any later duplicates loaded from
            // the file stay.
            if (triggerPinyin.equals(rules.get(i).triggerPinyin)) {
                rules.set(i, new Rule(triggerPinyin, targetId, note));
                save();
                return false;
            }
        }
        rules.add(new Rule(triggerPinyin, targetId, note));
        save();
        return true;
    }

    public boolean remove(String triggerPinyin) {
        // triggerPinyin must be non-null. Every rule with that trigger is removed, and the file is
        // rewritten only if something was removed.
        boolean removed = rules.removeIf(r -> triggerPinyin.equals(r.triggerPinyin));
        if (removed) save();
        return removed;
    }

    /** 查找指向某物品的所有规则。 */
    public List<Rule> findByTarget(String targetId) {
        List<Rule> out = new ArrayList<>();
        // Returns a fresh list, so editing it does not touch the rules.
        if (targetId == null) return out;
        for (Rule r : rules) {
            if (targetId.equals(r.targetId)) out.add(r);
        }
        return out;
    }

    /**
     * 针对某个物品：删除所有指向它的旧规则，然后写入新的拼音触发规则。
     */
    public void replaceForTarget(String newPinyin, String targetId, String note) {
        if (newPinyin == null || newPinyin.isBlank()
                || targetId == null || targetId.isBlank()) return;
        // After this step the target has exactly one rule, the new one, which is appended at the
        // end of the list.
        rules.removeIf(r -> targetId.equals(r.targetId));
        rules.add(new Rule(newPinyin, targetId, note));
        save();
    }
}
