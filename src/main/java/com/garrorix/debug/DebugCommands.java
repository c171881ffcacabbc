/*
 * Parses raw chat text starting with "/garrorix" and sends it to one handler per subcommand. All
 * replies go to the local player's chat. setLastResult stores the latest recognition result in
 * shared static fields, which debug and bind read later. bind turns a chosen alternative into
 * pinyin and saves it through ManualOverrides as a rule pointing at an item ID. The remaining
 * subcommands list, remove or reload those rules, or run DedupScanner and write a report.
 */
package com.garrorix.debug;

import com.garrorix.match.DedupScanner;
import com.garrorix.match.ManualOverrides;
import com.garrorix.match.PinyinUtil;
import com.garrorix.util.RegistryAccess;
import com.garrorix.voice.RecognitionResult;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Client-side debug commands for N-best recognition debugging and item binding.
 *
 * <ul>
 *   <li>{@code /garrorix debug} — show the last recognition result with all N-best candidates</li>
 *   <li>{@code /garrorix bind <alternative_index> [block_id]} — bind a candidate to an item</li>
 *   <li>{@code /garrorix list} — list all manual overrides</li>
 *   <li>{@code /garrorix remove <pinyin>} — remove an override</li>
 *   <li>{@code /garrorix dedup} — run deduplication scan</li>
 *   <li>{@code /garrorix reload} — reload manual overrides</li>
 * </ul>
 */
public class DebugCommands {
    /**
     * Each handler copies this into a local once, so a command works on a single result even if
     * setLastResult runs while it executes.
     */
    private static volatile RecognitionResult lastResult;
    private static volatile long lastResultTimestamp;

    /**
     * Stores the most recent ASR result for debug commands.
     */
    public static void setLastResult(RecognitionResult r) {
        lastResult = r;
        lastResultTimestamp = System.currentTimeMillis();
    }

    /**
     * Handle a /garrorix command. Returns true if the command was recognized.
     */
    public static boolean handleCommand(String fullCommand) {
        class_310 mc = class_310.method_1551();
        // With no player there is nowhere to send feedback, since sendFeedback writes through
        // field_1724, so the text is left unhandled.
        if (mc.field_1724 == null) return false;

        String stripped = fullCommand.trim();
        // Matching is by prefix only, so "/garrorixx" also passes and the rest becomes the
        // subcommand "x".
        if (!stripped.startsWith("/garrorix")) return false;

        // For example, "/garrorix bind 2 minecraft:stone" becomes "bind 2 minecraft:stone".
        stripped = stripped.substring("/garrorix".length()).trim();

        if (stripped.isEmpty()) {
            sendFeedback(mc, "§6=== GarroRix 命令 ===");
            sendFeedback(mc, "/garrorix debug   显示最近一次 N-best 候选");
            sendFeedback(mc, "/garrorix bind <序号> [方块ID]   绑定候选到方块（不写 ID 用当前手持）");
            sendFeedback(mc, "/garrorix list   列出所有手动绑定");
            sendFeedback(mc, "/garrorix remove <拼音>   删除一条绑定");
            sendFeedback(mc, "/garrorix dedup   扫冲突 + 输出报告");
            sendFeedback(mc, "§d学习模式：手持物品按住【鼠标侧键4】说话，即可记录该物品的名字");
            return true;
        }

        // The limit of 3 keeps any further spaces inside the last part: "bind 2 a b" gives
        // ["bind", "2", "a b"].
        String[] parts = stripped.split("\\s+", 3);
        String sub = parts[0].toLowerCase();

        switch (sub) {
            case "debug" -> handleDebug(mc);
            case "bind" -> {
                if (parts.length < 2) {
                    sendFeedback(mc, "§c用法: /garrorix bind <候选序号> [方块ID]");
                    return true;
                }
                String targetId = parts.length >= 3 ? parts[2] : null;
                handleBind(mc, parts[1], targetId);
            }
            case "list" -> handleList(mc);
            case "remove" -> {
                if (parts.length < 2) {
                    sendFeedback(mc, "§c用法: /garrorix remove <拼音>");
                    return true;
                }
                handleRemove(mc, parts[1]);
            }
            case "dedup" -> handleDedup(mc);
            case "reload" -> {
                ManualOverrides.getInstance().reload();
                sendFeedback(mc, "§a已重新加载 manual_overrides.json");
            }
            default -> sendFeedback(mc, "§c未知子命令: " + sub + "（输入 /garrorix 查看帮助）");
        }

        // Returns true for every input past the prefix check, including unknown subcommands and
        // usage errors, since each of those has already sent a reply.
        return true;
    }

    private static void handleDebug(class_310 mc) {
        RecognitionResult r = lastResult;
        if (r == null || r.alternatives().isEmpty()) {
            sendFeedback(mc, "§e没有可用的识别结果，请先按住触发键说一句话");
            return;
        }
        // Whole seconds, truncated: 1999 ms shows as 0 and 2500 ms as 2.
        long age = (System.currentTimeMillis() - lastResultTimestamp) / 1000;
        sendFeedback(mc, "§6=== 最近一次识别（" + age + " 秒前）===");
        List<String> alts = r.alternatives();
        for (int i = 0; i < alts.size(); i++) {
            String text = alts.get(i);
            // Whitespace is removed before conversion, just as in handleBind, so the pinyin shown
            // here is the key bind would store.
            String pinyin = PinyinUtil.toPinyin(text.replaceAll("\\s+", ""));
            sendFeedback(mc, "§f  #" + (i + 1) + " §7" + text + " §8(拼音: " + pinyin + ")");
        }
    }

    private static void handleBind(class_310 mc, String indexStr, String targetId) {
        RecognitionResult r = lastResult;
        if (r == null || r.alternatives().isEmpty()) {
            sendFeedback(mc, "§c没有可用的识别结果，请先按住触发键说一句话");
            return;
        }

        int idx;
        try {
            // The user counts from 1, so "1" selects alternatives.get(0).
            idx = Integer.parseInt(indexStr) - 1;
        } catch (NumberFormatException e) {
            sendFeedback(mc, "§c候选序号必须是数字");
            return;
        }

        // Only 1..size is accepted. 0 and negative inputs become idx < 0 and are rejected here.
        if (idx < 0 || idx >= r.alternatives().size()) {
            sendFeedback(mc, "§c候选序号超出范围 (1-" + r.alternatives().size() + ")");
            return;
        }

        String text = r.alternatives().get(idx);
        String pinyin = PinyinUtil.toPinyin(text.replaceAll("\\s+", ""));
        // An alternative whose pinyin comes out empty cannot serve as a trigger, so nothing is
        // stored.
        if (pinyin.isEmpty()) {
            sendFeedback(mc, "§c该候选为空或不含中文，无法生成拼音");
            return;
        }

        // Resolve target block ID
        String resolvedId;
        if (targetId != null && !targetId.isBlank()) {
            // An explicit ID is passed on exactly as typed; it is not looked up in any registry
            // here.
            resolvedId = targetId;
        } else {
            // Use currently held item
            class_1799 held = mc.field_1724.method_31548()
                    .method_5438(mc.field_1724.method_31548().field_7545);
            if (held.method_7960()) {
                sendFeedback(mc, "§c请手持一个物品（不写 ID 时使用当前手持作为目标）");
                return;
            }
            class_2960 rl =
                    RegistryAccess.getItemKey(held.method_7909());
            if (rl == null) {
                sendFeedback(mc, "§c无法解析手持物品 ID");
                return;
            }
            resolvedId = rl.toString();
        }

        // A true result is reported as a new binding and false as an overwrite of the existing
        // rule for the same pinyin.
        boolean added = ManualOverrides.getInstance().addOrUpdate(pinyin, resolvedId, null);
        if (added) {
            sendFeedback(mc, "§a已添加绑定: §f" + pinyin + " §7-> §f" + resolvedId);
        } else {
            sendFeedback(mc, "§a已覆盖绑定: §f" + pinyin + " §7-> §f" + resolvedId);
        }
    }

    private static void handleList(class_310 mc) {
        List<ManualOverrides.Rule> rules = ManualOverrides.getInstance().getRules();
        if (rules.isEmpty()) {
            sendFeedback(mc, "§e暂无手动绑定");
            return;
        }
        sendFeedback(mc, "§6=== 手动绑定 (" + rules.size() + " 条) ===");
        for (ManualOverrides.Rule r : rules) {
            sendFeedback(mc, "§7  " + r.triggerPinyin() + " §f-> §7" + r.targetId());
        }
    }

    private static void handleRemove(class_310 mc, String pinyin) {
        // Only parts[1] reaches this method, so "remove a b" tries to remove "a".
        if (ManualOverrides.getInstance().remove(pinyin)) {
            sendFeedback(mc, "§a已删除: §f" + pinyin);
        } else {
            sendFeedback(mc, "§c未找到: " + pinyin);
        }
    }

    private static void handleDedup(class_310 mc) {
        sendFeedback(mc, "§6开始扫描冲突...");
        List<DedupScanner.ConflictGroup> conflicts =
                DedupScanner.scan();

        // The conflict count is reported even when writing the report fails; a null path produces
        // only the failure line.
        Path reportFile = DedupScanner.writeReport(conflicts);

        sendFeedback(mc, "§a扫描完成，发现 §f" + conflicts.size() + " §a处冲突");
        if (reportFile != null) {
            sendFeedback(mc, "§a报告已写入: §7" + reportFile.toAbsolutePath());
        } else {
            sendFeedback(mc, "§c报告写入失败，查看日志");
        }
    }

    private static void sendFeedback(class_310 mc, String msg) {
        mc.field_1724.method_7353(class_2561.method_43470(msg), false);
    }
}
