/*
 * Fetches a requested item for a server player from toms_storage in two stages and reports the
 * outcome as a SourceResult. isAvailable gates the source on the mod being present and on at least
 * one of its block entity classes loading. take first tries a carried wireless terminal. It uses
 * reflection handles resolved once in WirelessRefs and pulls from the bound terminal's network. If
 * that yields null, take scans a cube around the player, wraps each matching block entity as a
 * TomInv, and drains the nearest containers first. The wireless pull, the scan and the extraction
 * all run in callbacks handed to ServerThreadExecutor.run, and surplus that does not fit the
 * player is handed back to its source.
 */
package com.garrorix.source.impl;

import com.garrorix.GarroRixMod;
import com.garrorix.source.ItemSource;
import com.garrorix.source.SoftDependCache;
import com.garrorix.source.SourceConfig;
import com.garrorix.source.SourceManager;
import com.garrorix.source.SourceResult;
import com.garrorix.source.SourceServerAccess;
import com.garrorix.util.ClassLookup;
import com.garrorix.util.CuriosInventory;
import com.garrorix.util.InventoryPlacer;
import com.garrorix.util.ItemResolver;
import com.garrorix.util.ServerThreadExecutor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1263;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/**
 * 向 Tom's Storage (toms_storage) 取物。
 * <p>
 * 非创造模式下先尝试身上的无线终端，直连其绑定的存储终端取物；不行再扫玩家周围
 * ±{@code radius} 立方体内的 Tom 方块实体，按距离由近到远抽取目标物品放进玩家背包。
 * <p>
 * 扫描与读写方块实体都经 {@link ServerThreadExecutor} 在服务端线程执行。
 */
public class SourceTomsStorage implements ItemSource {

    /** 主类反查：Tom 的入口类；具体版本可能不同，列几个可能的类名作松查 */
    private static final String[] MOD_CLASSES = {
            "com.tom.storagemod.StorageMod",
            "com.tom.storagemod.TomsMod",
            "com.tom.storagemod.TomsStorageModLoader"
    };

    /** 硬依赖（精确到 TE 类）：必须能解析到这些 TE class 之一，才认 isAvailable。
     *  只要命中"任一存在"即算 Tom 在场（{@link #take} 内部还会按 instanceof 过滤）。
     *  老包 {@code com.tom.storagemod.tile} 与新包 {@code com.tom.storagemod.block.entity} 都列，命中谁算谁。
     *  —— "硬依赖" 而非只看 mod loaded：防止装了 Tom 但缺 TE 类时依旧"看似可用" */
    private static final String[] BE_CLASSES = {
            // ---- com.tom.storagemod.tile ----
            "com.tom.storagemod.tile.OpenCrateBlockEntity",
            "com.tom.storagemod.tile.StorageTerminalBlockEntity",
            "com.tom.storagemod.tile.CraftingTerminalBlockEntity",
            "com.tom.storagemod.tile.InventoryConnectorBlockEntity",
            "com.tom.storagemod.tile.InventoryProxyBlockEntity",
            "com.tom.storagemod.tile.InventoryCableConnectorBlockEntity",
            "com.tom.storagemod.tile.AbstractInventoryHopperBlockEntity",
            "com.tom.storagemod.tile.AbstractInventoryCableConnectorBlockEntity",
            "com.tom.storagemod.tile.LevelEmitterBlockEntity",
            // ---- com.tom.storagemod.block.entity ----
            "com.tom.storagemod.block.entity.OpenCrateBlockEntity",
            "com.tom.storagemod.block.entity.StorageTerminalBlockEntity",
            "com.tom.storagemod.block.entity.CraftingTerminalBlockEntity",
            "com.tom.storagemod.block.entity.InventoryConnectorBlockEntity",
            "com.tom.storagemod.block.entity.InventoryProxyBlockEntity",
            "com.tom.storagemod.block.entity.InventoryCableConnectorBlockEntity",
            "com.tom.storagemod.block.entity.InventoryInterfaceBlockEntity",
            "com.tom.storagemod.block.entity.AbstractInventoryHopperBlockEntity",
            "com.tom.storagemod.block.entity.LevelEmitterBlockEntity"
    };

    /** 物品 ID 白名单：Tom 的物品 id，命中任一即算 Tom 在场。 */
    private static final String[] ITEM_IDS = {
            "toms_storage:storage_terminal",
            "toms_storage:trim",
            "toms_storage:inventory_cable",
            "toms_storage:storage_access_point",
            "toms_storage:storage_observer",
            "toms_storage:open_crate"
    };

    /**
     * Half-width of the scan cube when the config has no radius: 8 spans center−8 to center+8 on
     * each axis, 17 blocks per side, so 17×17×17 = 4913 positions per scan.
     */
    private static final int DEFAULT_RADIUS = 8;

    /** openViaIInventoryAccess 反射调用的方法名 */
    private static final String GET_PLATFORM_HANDLER = "getPlatformHandler";
    /**
     * Tried in this order by openViaIInventoryAccess, which stops at the first that exists and
     * returns non-null, so a block entity exposing both uses getMergedHandler.
     */
    private static final String GET_MERGED_HANDLER   = "getMergedHandler";
    private static final String GET_INVENTORY_ACCESS = "getInventoryAccess";

    /**
     * Also the key used to look up this source's SourceConfig in take, so the configured radius is
     * tied to this exact string.
     */
    @Override public String name() { return "tomsstorage"; }
    @Override public class_2561 displayName() { return class_2561.method_43470("汤姆的简易储存"); }

    /**
     * Returns true only after two checks pass in order. First the mod must be present, where any
     * MOD_CLASSES entry or any ITEM_IDS entry is enough; then any BE_CLASSES entry must load. Each
     * list stops at its first hit, and nothing here touches the world.
     */
    @Override
    public boolean isAvailable() {
        // 1. mod / 物品在场：任一 mod 主类 / 任一 Tom item id 解析成功 → mod loaded
        boolean modLoaded = false;
        for (String cls : MOD_CLASSES) {
            if (SoftDependCache.isLoaded(cls)) { modLoaded = true; break; }
        }
        // Item ids are consulted only when no entry class was reported loaded; either signal alone
        // marks the mod as present.
        if (!modLoaded) {
            for (String id : ITEM_IDS) {
                if (ItemResolver.resolve(id) != null) { modLoaded = true; break; }
            }
        }
        if (!modLoaded) return false;
        // 2. 硬依赖：必须能解析到至少一个 Tom TE 类，才认"可用"（不只看 mod loaded）。
        //    任一命中即可——take 内部还会按 instanceof 二次过滤。
        for (String cls : BE_CLASSES) {
            if (SoftDependCache.loadClass(cls) != null) return true;
        }
        return false;
    }

    /**
     * Plan A runs only when sp.method_7337() is false, and any non-null result from it ends the
     * call; otherwise plan B scans, sorts by distSqr and drains. The return is ok(total) when
     * items were placed and the drain loop finished, and fail when a full player inventory stopped
     * it. Every other case returns notHandled, including an unknown item, a missing server player,
     * no loaded class or no candidate.
     */
    @Override
    public SourceResult take(class_1657 player, String itemId, int desiredAmount) {
        class_1792 target = ItemResolver.resolve(itemId);
        // An unresolvable id stops here, before the server player or the world is touched.
        if (target == null) return SourceResult.notHandled();

        class_3222 sp = SourceServerAccess.getServerPlayer(player);
        if (sp == null) {
            GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 服务端玩家不可用（多人模式？），跳过");
            return SourceResult.notHandled();
        }
        MinecraftServer server = sp.method_5682();
        class_3218 level = sp.method_51469();
        // Both the cube corners and each candidate's distSqr are measured from this single
        // position, read once before either plan runs.
        class_2338 center = sp.method_24515();

        // ---- 计划 A：身上的无线终端 → 直连绑定的存储终端取出（创造模式不走） ----
        if (!sp.method_7337()) {
            // Any non-null result, ok or fail, ends take here, so a wireless pull never also
            // triggers a scan.
            SourceResult wireless = tryWirelessTerminal(server, sp, target, desiredAmount);
            if (wireless != null) return wireless;
            // null = 没带无线端/未绑定/实体不可达/取不到 → 继续走计划 B（半径扫描）
        }

        // ---- 计划 B：半径扫描 ----
        // radius 可由来源配置覆盖，未配置时用 DEFAULT_RADIUS。
        SourceConfig cfg = SourceManager.getInstance().configs().get(name());
        // For example, radius 4 scans a 9×9×9 cube of 729 positions; the scan grows with the cube
        // of the radius.
        int radius = (cfg != null && cfg.radius() != null) ? cfg.radius() : DEFAULT_RADIUS;

        // 解析白名单内当前类路径在场的 TE class（没装就返回 null，跳过）
        List<Class<?>> beClasses = new ArrayList<>();
        // Every name in BE_CLASSES that loads is kept, so classes from both package layouts can
        // sit in the list together, and a block entity matching any one of them counts.
        for (String cls : BE_CLASSES) {
            Class<?> c = SoftDependCache.loadClass(cls);
            if (c != null) beClasses.add(c);
        }
        // With an empty list no block entity could pass the isInstance test, so the scan is
        // skipped outright.
        if (beClasses.isEmpty()) {
            GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 找不到 Tom's Storage 的 TE class，跳过");
            return SourceResult.notHandled();
        }

        // 半径扫描 + 找含目标物的候选容器
        ScanResult result = ServerThreadExecutor.run(server, () -> {
            List<FoundTE> found = new ArrayList<>(); // 容器访问包装 + 距离平方
            // 计数器：0 命中时，诊断"chunk 根本没扫到"还是"扫到了但 Tom 没装/没放"。
            AtomicInteger totalBEs = new AtomicInteger();
            AtomicInteger tomBEs   = new AtomicInteger();
            // Positions come from method_10097 over the two corner offsets. method_8321 yields
            // null where there is no block entity, and those positions are skipped before any
            // counting.
            for (class_2338 pos : class_2338.method_10097(
                    center.method_10069(-radius, -radius, -radius),
                    center.method_10069(radius, radius, radius))) {
                class_2586 be = level.method_8321(pos);
                if (be == null) continue;
                // Counts every block entity found, toms_storage or not, so the logs can tell an
                // area with no block entities from one lacking toms_storage blocks.
                totalBEs.incrementAndGet();
                boolean isTom = false;
                for (Class<?> c : beClasses) {
                    if (c.isInstance(be)) { isTom = true; break; }
                }
                if (!isTom) continue;
                tomBEs.incrementAndGet();
                // 尝试拿到 Tom 容器的访问包装
                TomInv inv = openTomInventory(be);
                // A null wrapper means neither direct class_1263 access nor the reflective handler
                // path worked; such a block entity is counted in tomBEs but never becomes a
                // candidate.
                if (inv == null) continue;
                // Only containers that hold the target at scan time are kept. The extraction pass
                // runs in a later callback and re-reads each slot, so contents that changed in
                // between are handled there.
                if (!invContains(inv, target)) continue;
                found.add(new FoundTE(inv, pos.method_10262(center)));
            }
            // The counts are copied into the record so the logging and sorting below run outside
            // the server callback.
            return new ScanResult(found, totalBEs.get(), tomBEs.get());
        }, new ScanResult(List.of(), 0, 0));

        // 诊断日志：区分"没扫到 BE"与"扫到但不含目标"
        if (result.totalBes() == 0) {
            // Both branches fall through to the found check; these logs only explain the outcome.
            GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 半径 {} 内一个 BE 都没扫到（chunk 没加载？）", radius);
        } else {
            GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 半径 {} 扫到 {} 个 BE（{} Tom TE）",
                    radius, result.totalBes(), result.tomBes());
        }
        // An empty candidate list yields notHandled rather than fail, so a missing item is not
        // reported as an error by this source.
        if (result.found().isEmpty()) {
            GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 半径 {} 内未找到含 {} 的 Tom 容器", radius, target);
            return SourceResult.notHandled();
        }

        // 按距离由近到远排序
        List<FoundTE> foundSorted = new ArrayList<>(result.found());
        // Sorting a copy matters because result.found() may be the List.of() passed as the second
        // argument to run, which cannot be sorted in place. For example, distSqr values 9.0, 1.0
        // and 4.0 are drained in the order 1.0, 4.0, 9.0.
        foundSorted.sort(Comparator.comparingDouble(FoundTE::distSqr));
        GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 找到 {} 个含 {} 的 Tom TE，开始取物", foundSorted.size(), target);

        // 主体循环：实际提取 + 上身
        AtomicInteger totalTaken = new AtomicInteger();
        // Decreases by what was placed, not by what was extracted. With 10 wanted and a first
        // container giving 6 that all fit, 4 remain, and the next container is asked for at most
        // 4.
        AtomicInteger remaining = new AtomicInteger(desiredAmount);
        StringBuilder failReason = new StringBuilder();
        // Yields true when the loop runs out of candidates or remaining reaches zero; a short
        // placement returns false at once and leaves farther containers untouched.
        Boolean ok = ServerThreadExecutor.run(server, () -> {
            for (FoundTE fc : foundSorted) {
                if (remaining.get() <= 0) break;
                // takeFromTomInv merges its pulls into one stack, so placement and any return
                // happen once per container.
                class_1799 extracted = takeFromTomInv(fc.inv, target, remaining.get());
                if (extracted.method_7960()) continue;
                int placed = InventoryPlacer.placeIntoPlayer(sp, extracted);
                totalTaken.addAndGet(placed);
                remaining.addAndGet(-placed);
                // Example: 16 extracted and 10 placed gives back = 6. Those 6 go into the same
                // container through putBackTomInv, while totalTaken keeps the 10.
                if (placed < extracted.method_7947()) {
                    // 身上放不下：剩余部分归还容器后结束
                    int back = extracted.method_7947() - placed;
                    if (back > 0) {
                        // The returned stack is built from extracted.method_7972() and then given
                        // the count back, so extracted itself keeps its count.
                        class_1799 toReturn = extracted.method_7972();
                        toReturn.method_7939(back);
                        putBackTomInv(fc.inv, toReturn);
                    }
                    failReason.append("身上已满");
                    return false;
                }
            }
            return true;
        }, Boolean.FALSE);

        int total = totalTaken.get();
        GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 实际取出 {}x{}", total, target);
        // Example: 10 placed with the loop finished gives ok(10). If the inventory filled after 10
        // were placed, ok is false and failReason is set, so the next line returns fail despite
        // the 10 that moved.
        if (total > 0 && ok) return SourceResult.ok(total);
        if (failReason.length() > 0) return SourceResult.fail(failReason.toString());
        // Reached when nothing was placed and the loop did not stop on a full inventory, for
        // example when every extraction came back empty.
        return SourceResult.notHandled();
    }

    /**
     * 已解析的 Tom 容器访问适配：抽象"取 / 还"两个操作，不论底层是 IItemHandler 还是
     * {@link class_1263}。让 {@link #takeFromTomInv} / {@link #putBackTomInv} 与具体实作解耦。
     */
    private interface TomInv {
        /**
         * The reported slot count bounds every loop in invContains, takeFromTomInv and
         * putBackTomInv; the reflective wrapper reports 0 when its call fails.
         */
        int slotCount();
        class_1799 getStackInSlot(int slot);
        /**
         * May return fewer than requested; callers count by the returned stack's method_7947,
         * never by the request.
         */
        class_1799 extract(int slot, int amount);
        /**
         * In the first pass of putBackTomInv this receives a copy of the slot already grown by the
         * merged amount. In the second pass it receives a split-off part of the returned stack for
         * an empty slot.
         */
        void insert(int slot, class_1799 stack);
    }

    /** 扫描候选 TE 包：inv = 抽象的 Tom 容器访问（{@link TomInv}），distSqr = 用于排序的距离平方。*/
    record FoundTE(TomInv inv, double distSqr) {}

    // =======================================================================
    // 计划 A：身上的无线终端 → 反射直连绑定的存储终端
    // =======================================================================

    /**
     * 读身上(背包/盔甲栏/副手/饰品)的无线终端 → 读绑定位置 → 解析终端 BE → 反射其
     * {@code pullStack} 从网络拉出物品 → InventoryPlacer 放进玩家背包，放不下的推回终端。
     * <p>
     * <b>全程反射</b>：不直接依赖 Tom 的类。
     * <p>
     * <b>降级语义</b>：返 null 表"走计划 B 扫描"——任何一步不可达（未带终端/未绑定/实体未加载/取不到物品
     * 等）都不在这里报错，仅记日志。只有"终端拉到物品但身上一个也放不下"才返
     * {@link SourceResult#fail(String)}（让用户知道是自己满背包，而不是错怪箱子没东西）。
     *
     * @return 取到物 → {@link SourceResult#ok}；走 B → null；身上满放不下 → fail
     */
    private SourceResult tryWirelessTerminal(MinecraftServer server, class_3222 sp, class_1792 target,
                                              int desiredAmount) {
        // Null means the terminal block entity class, StoredItemStack or one of the required
        // methods could not be resolved. That outcome is cached, so later calls return null here
        // immediately.
        WirelessRefs refs = WirelessRefs.getOrInit();
        if (refs == null) return null;                      // 类未找到/版本变，无线功能不可用，走 B
        // Runs before the server callback. readBound is called on this same stack again inside the
        // callback, and a null there also leads to plan B.
        class_1799 terminal = refs.findTerminalOnPerson(sp); // 扫 背包/盔甲栏/副手/饰品
        if (terminal == null) return null;                   // 没带已绑定的无线终端，走 B
        // Every null returned from the callback, like the null passed as the second argument to
        // run, sends the caller on to plan B.
        return ServerThreadExecutor.run(server, () -> {
            WirelessRefs.Bound bound = refs.readBound(terminal); // 读绑定维度与坐标
            if (bound == null) {
                GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 身上的无线终端未绑定存储终端，回退半径扫描");
                return null;
            }
            class_2586 be = refs.resolveBlockEntity(server, bound);
            // The isInstance check keeps getStacks, pullStack and pushStack, resolved on
            // terminalCls, from being invoked on some other block entity now at the bound
            // position.
            if (be == null || !refs.terminalCls.isInstance(be)) {
                // 绑定的终端在未加载区块/被破坏：无法直连，回退 B
                GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 无线终端绑定的存储终端不在已加载区块"
                        + "（维度={} 坐标={}），回退半径扫描", bound.dimStr(), bound.pos());
                return null;
            }
            // 反射：终端的网络物品列表 → 找含 target 的条目 → pullStack 物理拉出
            try {
                // Keys are StoredItemStack objects; only the matching key is needed, because
                // pullStack takes that key plus an amount.
                @SuppressWarnings("unchecked")
                Map<Object, Object> stacks = (Map<Object, Object>) refs.getStacks.invoke(be);
                Object matched = null;
                for (Object key : stacks.keySet()) {
                    Object st = refs.storedGetStack.invoke(key); // StoredItemStack → class_1799
                    // Matching compares only method_7909 with target, so the first key for that
                    // item is chosen whatever other data it carries.
                    if (st instanceof class_1799 is && !is.method_7960() && is.method_7909() == target) {
                        matched = key;
                        break;
                    }
                }
                if (matched == null) {
                    GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 绑定网络中没有 {}，回退半径扫描", target);
                    return null;
                }
                // desiredAmount is widened to long to fit the pullStack(StoredItemStack, long)
                // lookup in getOrInit. Any exception from these invokes lands in the catch below
                // and falls back to plan B.
                Object pulled = refs.pullStack.invoke(be, matched, (long) desiredAmount);
                if (pulled == null) return null;
                // The pulled StoredItemStack is turned into the actual stack through
                // getActualStack. A null or method_7960 stack means nothing came out, and plan B
                // is tried.
                Object actual = refs.storedGetActualStack.invoke(pulled); // 实际拉出的 class_1799
                if (!(actual instanceof class_1799 got) || got.method_7960()) return null;
                int placed = InventoryPlacer.placeIntoPlayer(sp, got);
                // Example: 20 pulled and 15 placed gives back = 5, which is pushed into the
                // terminal, and the result is still ok(15). Only when none were placed does the
                // call end with fail.
                if (placed < got.method_7947()) {
                    // 身上放不下剩余：把放不下的推回终端，避免玩家丢物
                    int back = got.method_7947() - placed;
                    refs.pushStackItemStack.invoke(be, got.method_46651(back));
                    // 已经从网络拉出但身上一个也放不下 → 提示满物品栏，不错报"箱子没有"
                    if (placed <= 0) return SourceResult.fail("身上已满");
                }
                GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 无线终端从绑定网络取出 {}x{}",
                        placed, target);
                // The reported amount is what the player received, so items pushed back to the
                // terminal are not counted.
                return placed > 0 ? SourceResult.ok(placed) : null;
            } catch (Throwable t) {
                // 反射方法签名变了/降级：用户至少走 B 还能用，不致全废
                GarroRixMod.LOGGER.warn("[GarroRix] tomsstorage: 无线终端取物异常，回退半径扫描", t);
                return null;
            }
        }, null);
    }

    /**
     * Tom 无线终端相关的反射引用，首次使用时解析一次；
     * 失败返回 null（功能关，{@link #tryWirelessTerminal} 走 B）。
     */
    private static final class WirelessRefs {
        /**
         * Set before resolution starts, so a failed attempt is never retried. getOrInit is
         * synchronized, which keeps reads and writes of this flag and INSTANCE under the class
         * lock.
         */
        private static boolean INIT_TRIED = false;
        private static WirelessRefs INSTANCE;

        // --- Tom 类 ---
        final Class<?> terminalCls;               // StorageTerminalBlockEntity
        final Method getStacks;                    // getStacks() → Map，key 为 StoredItemStack
        final Method pullStack;                    // pullStack(StoredItemStack, long) → pulled StoredItemStack
        final Method pushStackItemStack;           // pushStack(class_1799) 还物品
        final Method storedGetStack;               // StoredItemStack.getStack() → class_1799
        final Method storedGetActualStack;         // StoredItemStack.getActualStack() → class_1799（pullStack 返回值 → 实拉 stack）
        /**
         * Null when none of the three names tried in getOrInit exists on class_1799; readBound
         * then has no NBT path.
         */
        final Method itemGetTag;                   // class_1799.getTag() → class_2487（NBT 绑定路径）
        // 组件绑定不可用时以下四项全为 null，readBound 只走 NBT 路径
        final Object boundPosComponent;            // Content.boundPosComponent.get()
        final Method stackGet;                     // class_1799.get(DataComponentType) → WorldPos
        final Method worldPosDim;                  // WorldPos.dim() → class_5321
        final Method worldPosPos;                  // WorldPos.pos() → class_2338

        private WirelessRefs(Class<?> terminalCls, Method getStacks, Method pullStack,
                             Method pushStackItemStack, Method storedGetStack,
                             Method storedGetActualStack, Method itemGetTag,
                             Object boundPosComponent, Method stackGet,
                             Method worldPosDim, Method worldPosPos) {
            this.terminalCls = terminalCls;
            this.getStacks = getStacks;
            this.pullStack = pullStack;
            this.pushStackItemStack = pushStackItemStack;
            this.storedGetStack = storedGetStack;
            this.storedGetActualStack = storedGetActualStack;
            this.itemGetTag = itemGetTag;
            this.boundPosComponent = boundPosComponent;
            this.stackGet = stackGet;
            this.worldPosDim = worldPosDim;
            this.worldPosPos = worldPosPos;
        }

        /**
         * Resolves in three groups. The required classes and five methods come first, and their
         * failure disables wireless support entirely. The optional component path follows, and its
         * failure only nulls those four fields; the optional tag method comes last. The result, an
         * instance or null, is kept for every later call.
         */
        static synchronized WirelessRefs getOrInit() {
            if (INIT_TRIED) return INSTANCE;
            INIT_TRIED = true;
            try {
                // 两个包路径都试，先 tile 后 block.entity；找类用 SoftDependCache.loadClass + loadFirst 遍历。
                Class<?> termCls = loadFirst(
                        "com.tom.storagemod.tile.StorageTerminalBlockEntity",
                        "com.tom.storagemod.block.entity.StorageTerminalBlockEntity");
                Class<?> storedCls = loadFirst(
                        "com.tom.storagemod.util.StoredItemStack",
                        "com.tom.storagemod.inventory.StoredItemStack");
                // loadFirst reports a missing class as null, so it is turned into an exception
                // here to reach the outer catch.
                if (termCls == null || storedCls == null) {
                    throw new ClassNotFoundException("StorageTerminalBlockEntity / StoredItemStack");
                }
                // getMethod finds only public methods, inherited ones included; a missing one
                // throws NoSuchMethodException into the outer catch.
                Method getStacks = termCls.getMethod("getStacks");
                Method pullStack = termCls.getMethod("pullStack", storedCls, long.class);
                Method pushStackItemStack = termCls.getMethod("pushStack", class_1799.class);
                Method storedGetStack = storedCls.getMethod("getStack");
                Method storedGetActualStack = storedCls.getMethod("getActualStack");

                // 组件路径：反射 Content.boundPosComponent（DataComponentType<WorldPos>）与 WorldPos.dim()/pos()；
                // 任一步失败则四项全部置 null，readBound 只走 NBT 路径。
                Object boundPosComponent = null;
                Method stackGet = null;
                Method worldPosDim = null;
                Method worldPosPos = null;
                try {
                    // Two class names are offered to ClassLookup.forName for the component type
                    // class, which is needed as stackGet's parameter type.
                    Class<?> dcType = ClassLookup.forName(
                            "net.minecraft.core.component.DataComponentType",
                            "net.minecraft.class_9331");
                    Class<?> contentCls = Class.forName("com.tom.storagemod.Content");
                    Object go = contentCls.getField("boundPosComponent").get(null);
                    // The static field holds an object whose get() yields the component type; that
                    // type object is later passed to stackGet as its argument.
                    Object compType = go.getClass().getMethod("get").invoke(go);
                    Class<?> worldPosCls = Class.forName("com.tom.storagemod.components.WorldPos");
                    stackGet = ClassLookup.method(class_1799.class,
                            new String[]{"get", "method_57824"}, dcType);
                    worldPosDim = worldPosCls.getMethod("dim");
                    worldPosPos = worldPosCls.getMethod("pos");
                    // Assigned last, so boundPosComponent is non-null only after every earlier
                    // step in this block succeeded; readBound tests it before using the component
                    // path.
                    boundPosComponent = compType;
                } catch (Throwable t) {
                    // 组件路径不可用：重置为 null，readBound 走 NBT 路径
                    boundPosComponent = null;
                    stackGet = null;
                    worldPosDim = null;
                    worldPosPos = null;
                }

                // NBT 路径：按名字依次尝试 getTag / m_41783_ / method_7969，取第一个存在的
                Method itemGetTag = null;
                for (String n : new String[]{"getTag", "m_41783_", "method_7969"}) {
                    try { itemGetTag = class_1799.class.getMethod(n); break; } catch (Throwable ignored) {}
                }

                // An instance is built even when both binding paths are unavailable. readBound
                // then always returns null, so findTerminalOnPerson finds nothing and plan B runs.
                INSTANCE = new WirelessRefs(termCls, getStacks, pullStack,
                        pushStackItemStack, storedGetStack, storedGetActualStack, itemGetTag,
                        boundPosComponent, stackGet, worldPosDim, worldPosPos);
                GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 无线终端支持已就绪"
                        + "（终端类={}，绑定方式={}）", termCls.getName(),
                        boundPosComponent != null ? "组件+可能的NBT" : "NBT");
            } catch (Throwable t) {
                // Tom 没装/版本不一致：记 info 日志（非错误），返 null 让 take 走 B
                GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 无线终端支持不可用（Tom 未装或版本不支持）：{}",
                        t.toString());
                // INIT_TRIED stays true, so this null is what every later call returns.
                INSTANCE = null;
            }
            return INSTANCE;
        }

        /** 按顺序加载，返回首个可用的；全失败返 null。用于同一类在不同包/类名下的回退。 */
        private static Class<?> loadFirst(String... names) {
            // Order matters: the first name that loads wins, so when a class exists under both
            // names the earlier name is used.
            for (String n : names) {
                Class<?> c = SoftDependCache.loadClass(n);
                if (c != null) return c;
            }
            return null;
        }

        /** 枚举身上(主背包/盔甲栏/副手/饰品)的 class_1799，返回首个能读到绑定的无线终端。
         *  判定依据：{@link #readBound} 能读到绑定。 */
        class_1799 findTerminalOnPerson(class_3222 sp) {
            // Search order is main inventory slots 0 to method_5439 − 1, then the five equipment
            // slots, then Curios stacks. The first stack with a readable binding is returned, even
            // if a later one is also bound.
            class_1661 inv = sp.method_31548();
            for (int i = 0; i < inv.method_5439(); i++) {
                class_1799 s = inv.method_5438(i);
                if (s.method_7960()) continue;
                // Any stack that carries a binding qualifies; there is no check on the item type
                // itself.
                if (readBound(s) != null) return s;  // 判定 = 读到非空绑定
            }
            // 盔甲栏 + 副手
            for (class_1304 slot : new class_1304[]{
                    class_1304.field_6169, class_1304.field_6174, class_1304.field_6172,
                    class_1304.field_6166, class_1304.field_6171}) {
                class_1799 s = sp.method_6118(slot);
                if (!s.method_7960() && readBound(s) != null) return s;
            }
            // Curios 饰品栏
            for (class_1799 s : CuriosInventory.getStacks(sp)) {
                // Unlike the two loops above, these stacks are not filtered with method_7960
                // first; readBound returns null for anything it cannot read.
                if (readBound(s) != null) return s;
            }
            return null;  // 没带无线终端 → 调用方走计划 B
        }

        /** 绑定坐标（维度字符串 + 方块坐标）；{@link #resolveBlockEntity} 按维度找到对应世界。 */
        record Bound(String dimStr, class_2338 pos) {}

        /** 读无线终端的绑定坐标，两条路径：
         *  <ul>
         *    <li>组件：{@link #stackGet}(terminal, boundPosComponent) → WorldPos，再 dim()/pos() 取值。</li>
         *    <li>NBT：{@link #itemGetTag} 取标签，读 BindX/Y/Z 与 BindDim；缺 BindX 或 BindDim 为空视为未绑定。</li>
         *  </ul>
         *  读不到或出错返 null 不抛（调用方对未绑定走计划 B）。
         */
        Bound readBound(class_1799 terminal) {
            // 路径 1：数据组件 WorldPos
            if (boundPosComponent != null && stackGet != null
                    && worldPosDim != null && worldPosPos != null) {
                try {
                    // Called with the component type object as its argument. A null WorldPos, or
                    // parts of unexpected types, fall through to the tag path instead of
                    // returning.
                    Object worldPos = stackGet.invoke(terminal, boundPosComponent);
                    if (worldPos != null) {
                        Object dimKey = worldPosDim.invoke(worldPos);
                        Object posObj = worldPosPos.invoke(worldPos);
                        if (dimKey instanceof class_5321<?> rk
                                && posObj instanceof class_2338 bp) {
                            // The dimension string comes from method_29177().toString(), the same
                            // form resolveBlockEntity compares against each world's key.
                            return new Bound(rk.method_29177().toString(), bp);
                        }
                    }
                } catch (Throwable ignored) {}
            }
            // 路径 2：NBT 标量 BindX/Y/Z/BindDim
            if (itemGetTag != null) {
                try {
                    Object tagObj = itemGetTag.invoke(terminal);
                    // BindX alone marks a tag as bound; BindY and BindZ are read without their own
                    // presence check.
                    if (!(tagObj instanceof class_2487 tag) || !tag.method_10545("BindX")) return null;
                    class_2338 pos = new class_2338(tag.method_10550("BindX"), tag.method_10550("BindY"),
                            tag.method_10550("BindZ"));
                    // 未设键返空串；空 = 无绑定维度 → 未绑定
                    String dim = tag.method_10558("BindDim");
                    if (dim.isEmpty()) return null; // 未绑定维度，无法直连
                    return new Bound(dim, pos);
                } catch (Throwable ignored) { return null; }
            }
            // Reached when the component path gave nothing and no tag method was resolved.
            return null;
        }

        /** 在 server 线程按绑定(维度+坐标)解析到实际方块实体。找不到该维度/chunk 未加载 → null。
         *  按维度精确匹配世界，不只用主世界（用户可能跨维度绑定）。 */
        class_2586 resolveBlockEntity(MinecraftServer server, Bound bound) {
            // Walks server.method_3738() and uses the first world whose key string equals dimStr;
            // an unmatched dimension gives null without reading any world.
            if (server == null || bound == null || bound.dimStr() == null) return null;
            class_3218 sl = null;
            for (class_3218 l : server.method_3738()) {
                if (l.method_27983().method_29177().toString().equals(bound.dimStr())) { sl = l; break; }
            }
            return sl == null ? null : sl.method_8321(bound.pos());
        }
    }

    /** BE 本身是 {@link class_1263} 时直接包装成 TomInv；否则返 null。 */
    private TomInv openContainer(class_2586 be) {
        // The adapter calls straight through to the class_1263 methods, and exceptions from those
        // calls are not caught inside it.
        if (be instanceof class_1263 c) {
            return new TomInv() {
                public int slotCount() { return c.method_5439(); }
                public class_1799 getStackInSlot(int s) { return c.method_5438(s); }
                public class_1799 extract(int s, int n) { return c.method_5434(s, n); }
                public void insert(int s, class_1799 st) { c.method_5447(s, st); }
            };
        }
        return null;
    }

    /**
     * 反射穿透 Tom 方块实体的访问对象：BE 的无参 {@code getMergedHandler()} / {@code getInventoryAccess()}
     * 返回访问对象，再由其 {@code getPlatformHandler()} 取底层 handler。
     * <p>handler 是 NeoForge {@code net.neoforged.neoforge.items.IItemHandler} 时反射包装；
     * 是 {@link class_1263} 时直接包装；都不是返 null。</p>
     */
    private TomInv openViaIInventoryAccess(class_2586 be) {
        // Any exception other than the per-entry NoSuchMethodException reaches the outer catch,
        // which logs it at debug level and yields null; a missing getPlatformHandler is one such
        // case.
        try {
            // 依次尝试两个无参入口，取到第一个非 null 的访问对象
            Object access = null;
            for (String methodName : new String[]{GET_MERGED_HANDLER, GET_INVENTORY_ACCESS}) {
                try {
                    // Looked up on the runtime class with getMethod, so only public methods
                    // qualify. An exception thrown by the invoked method itself is not caught by
                    // the inner catch and ends the whole attempt.
                    Method m = be.getClass().getMethod(methodName);
                    access = m.invoke(be);
                    if (access != null) break;
                } catch (NoSuchMethodException ignore) { /* 该 BE 没这个入口 */ }
            }
            if (access == null) return null;

            Object handler = access.getClass().getMethod(GET_PLATFORM_HANDLER).invoke(access);
            if (handler == null) return null;

            // handler 是 NeoForge IItemHandler：反射包装
            try {
                // Throws when NeoForge's IItemHandler is not on the class path; the surrounding
                // catch then falls through to the class_1263 check.
                Class<?> iih = Class.forName("net.neoforged.neoforge.items.IItemHandler");
                if (iih.isInstance(handler)) {
                    Object h = handler;
                    // Methods are taken from the interface, so each invoke dispatches to the
                    // handler's own implementation.
                    Method getSlots = iih.getMethod("getSlots");
                    Method getStack = iih.getMethod("getStackInSlot", int.class);
                    Method extract  = iih.getMethod("extractItem", int.class, int.class, boolean.class);
                    Method insert   = iih.getMethod("insertItem", int.class, class_1799.class, boolean.class);
                    return new TomInv() {
                        public int slotCount() {
                            // Reflection failures degrade quietly: 0 slots makes every loop over
                            // this wrapper do nothing, and class_1799.field_8037 is returned for
                            // failed reads and extractions.
                            try { return (Integer) getSlots.invoke(h); }
                            catch (Exception e) { return 0; }
                        }
                        public class_1799 getStackInSlot(int s) {
                            try { return (class_1799) getStack.invoke(h, s); }
                            catch (Exception e) { return class_1799.field_8037; }
                        }
                        public class_1799 extract(int s, int n) {
                            // The false argument is the simulate flag of extractItem and
                            // insertItem, so these calls really move items.
                            try { return (class_1799) extract.invoke(h, s, n, false); }
                            catch (Exception e) { return class_1799.field_8037; }
                        }
                        public void insert(int s, class_1799 st) {
                            try { insert.invoke(h, s, st, false); }
                            catch (Exception ignore) { /* insert 失败就放弃归位 */ }
                        }
                    };
                }
            } catch (Throwable ignore) { /* 没有 NeoForge 的 IItemHandler：用 class_1263 兜底 */ }

            // handler 是 class_1263：直接包装
            if (handler instanceof class_1263 c) {
                return new TomInv() {
                    public int slotCount() { return c.method_5439(); }
                    public class_1799 getStackInSlot(int s) { return c.method_5438(s); }
                    public class_1799 extract(int s, int n) { return c.method_5434(s, n); }
                    public void insert(int s, class_1799 st) { c.method_5447(s, st); }
                };
            }
            // The handler is neither IItemHandler nor class_1263, so the block entity is treated
            // as not accessible.
            return null;
        } catch (Exception e) {
            GarroRixMod.LOGGER.debug("[GarroRix] tomsstorage: openViaIInventoryAccess 失败", e);
            return null;
        }
    }

    /** 把 Tom BE 的可访问库存统一包装成 TomInv；BE 本身是 class_1263 直接用，否则走反射；都不行返 null。 */
    private TomInv openTomInventory(class_2586 be) {
        // Direct class_1263 access wins; the reflective path is tried only when the block entity
        // does not implement it.
        TomInv c = openContainer(be);
        if (c != null) return c;
        return openViaIInventoryAccess(be);
    }

    /**
     * Stops at the first slot that is not method_7960 and for which method_31574(target) is true;
     * a slot count of 0 returns false.
     */
    private boolean invContains(TomInv inv, class_1792 target) {
        int slots = inv.slotCount();
        for (int i = 0; i < slots; i++) {
            class_1799 s = inv.getStackInSlot(i);
            if (!s.method_7960() && s.method_31574(target)) return true;
        }
        return false;
    }

    /** 从 Tom 容器抽出至多 {@code amount} 个目标物，合并到一个返回 stack。
     *  按槽遍历，抽到的目标物合并进返回的 stack。 */
    private class_1799 takeFromTomInv(TomInv inv, class_1792 target, int amount) {
        // The result starts empty and becomes a copy of the first non-empty extraction. Later
        // extractions add to its count, and only slots with the same item and data are used. For
        // example, with a limit of 10 and slots holding 4 and 8, the first slot gives 4, the
        // second gives 6, and one stack of 10 comes back.
        class_1799 extracted = class_1799.field_8037;
        int remaining = amount;
        int slots = inv.slotCount();
        for (int i = 0; i < slots && remaining > 0; i++) {
            class_1799 slot = inv.getStackInSlot(i);
            if (slot.method_7960() || !slot.method_31574(target)) continue;
            if (!extracted.method_7960() && !class_1799.method_31577(extracted, slot)) continue;
            // canTake is capped both by the slot count and by what is still wanted: a slot of 64
            // with 10 remaining asks for 10.
            int canTake = Math.min(slot.method_7947(), remaining);
            class_1799 took = inv.extract(i, canTake);
            // An empty extraction leaves remaining unchanged, and the loop moves to the next slot.
            if (took.method_7960()) continue;
            // Subtracting the returned count rather than canTake keeps remaining correct when
            // extract hands back fewer than asked.
            remaining -= took.method_7947();
            if (extracted.method_7960()) {
                // The first extraction is copied, so later method_7933 calls change the copy and
                // not the stack that extract returned.
                extracted = took.method_7972();
            } else {
                // 合并：手动加数量
                extracted.method_7933(took.method_7947());
            }
        }
        return extracted;
    }

    /** 把归还的物品塞回 Tom 容器：先合并到同种物品（数据也相同）未满的槽，剩余再逐堆放进空槽。 */
    private void putBackTomInv(TomInv inv, class_1799 stack) {
        // Nothing to return means no slot is read.
        if (stack.method_7960()) return;
        int slots = inv.slotCount();
        for (int i = 0; i < slots && !stack.method_7960(); i++) {
            class_1799 slot = inv.getStackInSlot(i);
            // The first pass only tops up slots holding the same item and data, bounded by that
            // slot's max stack size. For example, a slot at 60/64 takes 4 and the returned stack
            // shrinks by 4. The write goes through insert with a grown copy rather than editing
            // the slot stack directly.
            if (!slot.method_7960() && class_1799.method_31577(slot, stack)) {
                int space = slot.method_7914() - slot.method_7947();
                if (space > 0) {
                    int toMove = Math.min(space, stack.method_7947());
                    class_1799 merged = slot.method_7972();
                    merged.method_7933(toMove);
                    inv.insert(i, merged);
                    // stack shrinks by toMove after each insert, so the loop condition ends the
                    // pass as soon as everything is merged.
                    stack.method_7934(toMove);
                }
            }
        }
        // The second pass puts whatever is left into empty slots, at most one full stack each. If
        // there is no empty slot left, the rest is silently dropped from tracking.
        for (int i = 0; i < slots && !stack.method_7960(); i++) {
            class_1799 slot = inv.getStackInSlot(i);
            if (slot.method_7960()) {
                // The split size is stack.method_7914(), the same per-stack bound used for
                // capacity in the first pass; the loop goes on only while stack is not
                // method_7960.
                inv.insert(i, stack.method_7971(stack.method_7914()));
            }
        }
    }
}
