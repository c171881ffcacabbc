/*
 * Collects a requested item from containers around the server-side player in two passes, both run
 * on the server thread. The first pass walks every block position in a cube of the configured
 * radius. It counts block entities by kind for the log and records each container that holds the
 * item, together with its squared distance. The second pass visits those containers nearest first
 * and removes matching stacks until desiredAmount is met, placing them on the player. If the
 * player's inventory fills, the unplaced part goes back and the pass stops with a failure.
 */
package com.garrorix.source.impl;

import com.garrorix.GarroRixMod;
import com.garrorix.source.ItemSource;
import com.garrorix.source.SourceConfig;
import com.garrorix.source.SourceManager;
import com.garrorix.source.SourceResult;
import com.garrorix.source.SourceServerAccess;
import com.garrorix.util.InventoryPlacer;
import com.garrorix.util.ItemResolver;
import com.garrorix.util.ServerThreadExecutor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2595;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3719;
import net.minecraft.server.MinecraftServer;

/**
 * 周围箱子：扫描玩家附近配置半径（默认 16 格）内的所有 block entity，
 * 对每个实现了 Container 接口的 BE 检查是否含目标物品。
 * 含则按距离从近到远逐个取出，凑够 desiredAmount 个返回。
 * 身上放不下时剩余归还原 slot 并返回失败。
 *
 * <p>需要服务端玩家可用；拿不到时跳过。
 */
public class SourceNearbyChest implements ItemSource {

    @Override public String name() { return "nearbyChest"; }
    @Override public class_2561 displayName() { return class_2561.method_43470("周围箱子"); }
    @Override public boolean isAvailable() { return true; }

    private static final int DEFAULT_RADIUS = 16;

    @Override
    public SourceResult take(class_1657 player, String itemId, int desiredAmount) {
        class_1792 target = ItemResolver.resolve(itemId);
        if (target == null) return SourceResult.notHandled();

        class_3222 sp = SourceServerAccess.getServerPlayer(player);
        if (sp == null) {
            GarroRixMod.LOGGER.info("[GarroRix] nearbyChest: 服务端玩家不可用（多人模式？），跳过");
            return SourceResult.notHandled();
        }

        MinecraftServer server = sp.method_5682();
        class_3218 level = sp.method_51469();
        class_2338 center = sp.method_24515();
        SourceConfig cfg = SourceManager.getInstance().configs().get(name());
        // A missing config, or a config without a radius, falls back to 16, so the cube spans from
        // center −16 to center +16 on each axis.
        int radius = (cfg != null && cfg.radius() != null) ? cfg.radius() : DEFAULT_RADIUS;

        // 扫描和取物都在服务端主线程执行，同时统计计数，便于诊断为什么扫不到。
        record ScanResult(List<FoundBE> found, int totalBes, int containerBes, int chestBes, int barrelBes) {}

        // The counters are AtomicIntegers because the lambda can only capture effectively final
        // locals. The empty ScanResult passed after the lambda has the result's type, so if it
        // comes back, every later check reads zeros and an empty list.
        ScanResult result = ServerThreadExecutor.run(server, () -> {
            List<FoundBE> found = new ArrayList<>();
            AtomicInteger totalBes = new AtomicInteger();
            AtomicInteger containerBes = new AtomicInteger();
            AtomicInteger chestBes = new AtomicInteger();
            AtomicInteger barrelBes = new AtomicInteger();
            for (class_2338 pos : class_2338.method_10097(
                    center.method_10069(-radius, -radius, -radius),
                    center.method_10069(radius, radius, radius))) {
                class_2586 be = level.method_8321(pos);
                if (be == null) continue;
                totalBes.incrementAndGet();
                // Chest and barrel counts are only for the log; they do not affect which
                // containers are searched.
                if (be instanceof class_2595) chestBes.incrementAndGet();
                if (be instanceof class_3719) barrelBes.incrementAndGet();
                if (!(be instanceof class_1263 inv)) continue;
                containerBes.incrementAndGet();
                if (inventoryContains(inv, target)) {
                    // Only the container and its squared distance are kept; the slots are read
                    // again in the second pass, so the take sees the contents at that moment.
                    found.add(new FoundBE(inv, pos.method_10262(center)));
                }
            }
            return new ScanResult(found, totalBes.get(), containerBes.get(), chestBes.get(), barrelBes.get());
        }, new ScanResult(List.of(), 0, 0, 0, 0));

        // 简短日志让用户判断扫描本身是否成功
        if (result.totalBes() == 0) {
            GarroRixMod.LOGGER.info("[GarroRix] nearbyChest: 半径 {} 内一个 BE 都没扫到（chunk 没加载？服务端线程问题？）", radius);
        } else {
            GarroRixMod.LOGGER.info("[GarroRix] nearbyChest: 半径 {} 扫到 {} 个 BE（{} ChestBlockEntity / {} BarrelBlockEntity / {} Container）",
                radius, result.totalBes(), result.chestBes(), result.barrelBes(), result.containerBes());
        }

        if (result.found().isEmpty()) {
            GarroRixMod.LOGGER.info("[GarroRix] nearbyChest: 半径 {} 内未找到含 {} 的容器", radius, target);
            return SourceResult.notHandled();
        }

        // Sorting a copy by squared distance puts the nearest container first; ties keep scan
        // order because List.sort is stable.
        List<FoundBE> foundSorted = new ArrayList<>(result.found());
        foundSorted.sort(Comparator.comparingDouble(FoundBE::distSqr));
        GarroRixMod.LOGGER.info("[GarroRix] nearbyChest: 找到 {} 个含 {} 的容器，开始取物", foundSorted.size(), target);

        // 后续取物也在服务端线程
        AtomicInteger totalTaken = new AtomicInteger();
        // failReason and totalTaken above are mutable holders because the second lambda cannot
        // assign to outer locals.
        StringBuilder failReason = new StringBuilder();
        Boolean ok = ServerThreadExecutor.run(server, () -> {
            for (FoundBE fc : foundSorted) {
                // totalTaken counts only placed items, so desiredAmount 20 with single stacks of
                // 12 and 15 takes 12 from the nearest container and min(15, 8) = 8 from the next.
                if (totalTaken.get() >= desiredAmount) break;
                for (int i = 0; i < fc.inv.method_5439() && totalTaken.get() < desiredAmount; i++) {
                    class_1799 slot = fc.inv.method_5438(i);
                    if (slot.method_7960() || !slot.method_31574(target)) continue;
                    int canTake = Math.min(slot.method_7947(), desiredAmount - totalTaken.get());
                    class_1799 extracted = fc.inv.method_5434(i, canTake);
                    if (extracted.method_7960()) continue;
                    int placed = InventoryPlacer.placeIntoPlayer(sp, extracted);
                    totalTaken.addAndGet(placed);
                    if (placed < extracted.method_7947()) {
                        // 身上满了 → 归还原 slot
                        int back = extracted.method_7947() - placed;
                        if (back > 0) {
                            class_1799 toReturn = extracted.method_7972();
                            // 加上原 slot 中未取走的部分，避免覆盖时丢失
                            toReturn.method_7939(back + fc.inv.method_5438(i).method_7947());
                            fc.inv.method_5447(i, toReturn);
                        }
                        failReason.append("身上已满");
                        // Returning false ends both loops at once; items placed so far stay with
                        // the player.
                        return false;
                    }
                }
            }
            return true;
        }, false);

        int total = totalTaken.get();
        GarroRixMod.LOGGER.info("[GarroRix] nearbyChest: 实际取出 {}x{}", total, target);
        // Success needs both a positive total and a completed pass. A full inventory yields fail
        // even after a partial take, and any other outcome, including the false fallback, yields
        // notHandled.
        if (total > 0 && Boolean.TRUE.equals(ok)) return SourceResult.ok(total);
        if (failReason.length() > 0) return SourceResult.fail(failReason.toString());
        return SourceResult.notHandled();
    }

    /**
     * Returns on the first non-empty stack of the target item, so the scan pass reads no further
     * than needed.
     */
    private boolean inventoryContains(class_1263 inv, class_1792 target) {
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (!s.method_7960() && s.method_31574(target)) return true;
        }
        return false;
    }

    /**
     * Pairs a container found in the scan pass with its squared distance from the player's block
     * position, which is the sort key for the take pass.
     */
    record FoundBE(class_1263 inv, double distSqr) {}
}
