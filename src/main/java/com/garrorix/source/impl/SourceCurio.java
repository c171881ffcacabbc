/*
 * Moves a requested item out of Sophisticated Backpacks the player carries into the player's
 * inventory. take scans inventory slots, then Curios stacks, then the field_6171 equipment slot,
 * opens each backpack through cached reflective handles, and drains matching slots until the
 * requested amount is placed. getOrInitRefs tries the NeoForge, then Forge item handler
 * interfaces, then the Fabric porting-lib handler, and keeps the first that resolves, or null, for
 * all later calls. When the player runs out of room, unplaced items go back into the backpack and
 * the request ends as a failure.
 */
package com.garrorix.source.impl;

import com.garrorix.GarroRixMod;
import com.garrorix.source.ItemSource;
import com.garrorix.source.SourceResult;
import com.garrorix.source.SourceServerAccess;
import com.garrorix.util.CuriosInventory;
import com.garrorix.util.InventoryPlacer;
import com.garrorix.util.ItemResolver;
import com.garrorix.util.RegistryAccess;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * 精妙背包（Sophisticated Backpacks）。
 * <p>
 * 这个源和 curio 没多大关系——玩家背着 SB 背包后，物品存在背包里，
 * 背包附着在 Curios 槽位 / 副手 / 背包栏 任一位置。本源直接遍历
 * 玩家身上所有可能放背包的位置，找到 SB 背包 → BackpackWrapper
 * 拿 IItemHandler → 抽物品。
 * <p>
 * 全程反射，依次尝试 NeoForge / Forge 的 IItemHandler 路径，
 * 最后是 Fabric porting lib 的 ItemStackHandler 路径，命中即用。
 */
public class SourceCurio implements ItemSource {

    /** Sophisticated Backpacks 物品 ID 列表（普通 → 铜 → 铁 → 金 → 钻石 → 下界合金）。 */
    private static final String[] BACKPACK_ITEM_IDS = {
            "sophisticatedbackpacks:backpack",
            "sophisticatedbackpacks:copper_backpack",
            "sophisticatedbackpacks:iron_backpack",
            "sophisticatedbackpacks:gold_backpack",
            "sophisticatedbackpacks:diamond_backpack",
            "sophisticatedbackpacks:netherite_backpack"
    };

    /** 平台反射句柄，缓存以提速 */
    private static BackpackRefs REFS;
    /**
     * Set before any lookup, so a failed initialization is never retried; REFS then stays null and
     * take declines on every call.
     */
    private static boolean REFS_INIT_TRIED = false;

    @Override public String name() { return "curio"; }

    @Override public class_2561 displayName() {
        // id 是 curio，实际抓的是精妙背包，UI 上写清楚
        return class_2561.method_43470("\u7cbe\u5999\u80cc\u5305");
    }

    @Override
    public boolean isAvailable() {
        // Available as soon as any listed backpack id resolves; the reflective handles are only
        // checked later in take.
        for (String id : BACKPACK_ITEM_IDS) {
            if (ItemResolver.resolve(id) != null) return true;
        }
        return false;
    }

    @Override
    public SourceResult take(class_1657 player, String itemId, int desiredAmount) {
        class_1792 target = ItemResolver.resolve(itemId);
        if (target == null) return SourceResult.notHandled();

        // Handles are resolved before the server player is fetched, so a missing backpack mod is
        // reported without touching the player.
        BackpackRefs refs = getOrInitRefs();
        if (refs == null) {
            GarroRixMod.LOGGER.info("[GarroRix] curio: SB BackpackWrapper \u53cd\u5c04\u5931\u8d25\uff08SB \u672a\u88c5\uff1f\uff09\uff0c\u8df3\u8fc7");
            return SourceResult.notHandled();
        }

        class_3222 sp = SourceServerAccess.getServerPlayer(player);
        if (sp == null) {
            GarroRixMod.LOGGER.info("[GarroRix] curio: \u670d\u52a1\u7aef\u73a9\u5bb6\u4e0d\u53ef\u7528\uff08\u591a\u4eba\u6a21\u5f0f\uff1f\uff09\uff0c\u8df3\u8fc7");
            return SourceResult.notHandled();
        }

        // total counts items actually placed into the player across all backpacks;
        // scannedContainers only feeds the final log.
        int total = 0;
        int scannedContainers = 0;

        // ① 背包栏 ② Curios 任何槽位 ③ 副手
        class_1661 inv = sp.method_31548();
        // The loop stops once total reaches desiredAmount, and each backpack is asked only for
        // what is still owed, e.g. 64 wanted with 40 already placed asks the next one for 24.
        for (int slot = 0; slot < inv.method_5439() && total < desiredAmount; slot++) {
            class_1799 stack = inv.method_5438(slot);
            if (stack.method_7960() || !isBackpackStack(stack)) continue;
            // A stack that cannot be opened (null wrapper or reflective error) is skipped rather
            // than ending the scan.
            Object handler = refs.openBackpack(stack);
            if (handler == null) continue;
            scannedContainers++;
            int added = extractFromHandler(refs, handler, target, sp, desiredAmount - total);
            // -1 means the player ran out of room; items already placed from earlier backpacks
            // stay with the player, but the result is a failure.
            if (added < 0) return SourceResult.fail("\u8eab\u4e0a\u5df2\u6ee1");
            total += added;
        }

        // Same per-backpack step as the inventory loop, with the amount check moved into the body
        // because this is a for-each.
        for (class_1799 stack : CuriosInventory.getStacks(sp)) {
            if (total >= desiredAmount) break;
            if (!isBackpackStack(stack)) continue;
            Object handler = refs.openBackpack(stack);
            if (handler == null) continue;
            scannedContainers++;
            int added = extractFromHandler(refs, handler, target, sp, desiredAmount - total);
            if (added < 0) return SourceResult.fail("\u8eab\u4e0a\u5df2\u6ee1");
            total += added;
        }

        class_1799 offhand = sp.method_6118(class_1304.field_6171);
        // The offhand is scanned last and only when the amount is still short.
        if (!offhand.method_7960() && isBackpackStack(offhand) && total < desiredAmount) {
            Object handler = refs.openBackpack(offhand);
            if (handler != null) {
                scannedContainers++;
                int added = extractFromHandler(refs, handler, target, sp, desiredAmount - total);
                if (added < 0) return SourceResult.fail("\u8eab\u4e0a\u5df2\u6ee1");
                total += added;
            }
        }

        GarroRixMod.LOGGER.info("[GarroRix] curio ({}) \u626b\u4e86\u73a9\u5bb6\u8eab\u4e0a {} \u4e2a SB \u80cc\u5305\u5bb9\u5668\uff0c\u5b9e\u9645\u53d6\u51fa {}x{}",
                refs.platform, scannedContainers, total, target);
        // Nothing taken is reported as notHandled rather than fail.
        return total > 0 ? SourceResult.ok(total) : SourceResult.notHandled();
    }

    /**
     * Any item in the sophisticatedbackpacks namespace whose path ends in backpack matches, so
     * this is broader than BACKPACK_ITEM_IDS, which only isAvailable uses.
     */
    private static boolean isBackpackStack(class_1799 stack) {
        class_2960 rl = RegistryAccess.getItemKey(stack.method_7909());
        return rl != null
                && "sophisticatedbackpacks".equals(rl.method_12836())
                && rl.method_12832().endsWith("backpack");
    }

    /**
     * 从一个背包 IItemHandler 里抽 target。返回实际放进玩家包的数量；
     * -1 表示玩家身上已满（调用方应终止遍历）。
     */
    private int extractFromHandler(BackpackRefs refs, Object handler, class_1792 target, class_3222 player, int remaining) {
        // taken counts items placed into the player from this handler only; the slot loop stops
        // once it reaches remaining.
        int taken = 0;
        try {
            int slots = refs.getSlotCount(handler);
            for (int i = 0; i < slots && taken < remaining; i++) {
                // Empty slots and slots not holding the target item are skipped.
                class_1799 current = (class_1799) refs.getStackInSlot.invoke(handler, i);
                if (current.method_7960()) continue;
                if (!current.method_31574(target)) continue;
                // At most what the slot holds and what is still owed, e.g. a slot of 64 with 10
                // owed gives canTake 10.
                int canTake = Math.min(current.method_7947(), remaining - taken);

                class_1799 extracted;
                // On the item handler path the handler removes the items itself, and an empty
                // result moves on to the next slot.
                if (refs.useIItemHandlerExtract) {
                    // IItemHandler.extractItem(slot, amount, simulate)
                    extracted = (class_1799) refs.extractItem.invoke(handler, i, canTake, false);
                    if (extracted.method_7960()) continue;
                } else {
                    // ItemStackHandler（fabric porting lib）：直接读不抽，再 shrink slot
                    extracted = current.method_7972();
                    // extracted is a copy resized to canTake, and the slot is written back as a
                    // copy shrunk by canTake, e.g. 64 with canTake 10 leaves 54; a count of zero
                    // is replaced by field_8037.
                    extracted.method_7939(canTake);
                    class_1799 newSlot = current.method_7972();
                    newSlot.method_7934(canTake);
                    if (newSlot.method_7947() <= 0) newSlot = class_1799.field_8037;
                    refs.setStackInSlot.invoke(handler, i, newSlot);
                }

                // Placement happens per slot, so a full inventory is detected right after the slot
                // that overflowed.
                int placed = InventoryPlacer.placeIntoPlayer(player, extracted);
                taken += placed;
                if (placed < extracted.method_7947()) {
                    // 玩家满了，把没放下的留在背包里
                    int back = extracted.method_7947() - placed;
                    // back is how much of this slot's extraction did not fit, e.g. 10 extracted
                    // with 6 placed gives 4.
                    if (back > 0) {
                        // method_46651 copies with a new count; extracted itself is not changed.
                        class_1799 toReturn = extracted.method_46651(back);
                        if (refs.useIItemHandlerExtract) {
                            // 插回原槽位，插不进去的部分忽略
                            refs.insertItem.invoke(handler, i, toReturn, false);
                        } else {
                            // 槽位里还剩的加上没放下的
                            refs.setStackInSlot.invoke(handler, i, extracted.method_46651(current.method_7947() - placed));
                        }
                    }
                    // -1 ends the scan of this handler and, in take, of every remaining backpack.
                    return -1;
                }
            }
        } catch (Exception e) {
            // An exception mid-scan is logged and the count placed so far is still returned.
            GarroRixMod.LOGGER.warn("[GarroRix] curio extract exception", e);
        }
        return taken;
    }

    private static BackpackRefs getOrInitRefs() {
        if (REFS_INIT_TRIED) return REFS;
        REFS_INIT_TRIED = true;

        // 反射容忍顺序：fromStack 静态 → (ItemStack) ctor
        Method fromStack = null;
        Constructor<?> wrapperCtor = null;
        Method getInventoryHandler;
        try {
            Class<?> wrapperCls = Class.forName("net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper");
            // Each lookup is tried separately so a missing one is ignored, but at least one of the
            // two must exist.
            try { fromStack = wrapperCls.getMethod("fromStack", class_1799.class); } catch (NoSuchMethodException ignored) {}
            try { wrapperCtor = wrapperCls.getConstructor(class_1799.class); } catch (NoSuchMethodException ignored) {}
            if (fromStack == null && wrapperCtor == null) {
                throw new NoSuchMethodException("BackpackWrapper \u65e2\u65e0 fromStack \u4e5f\u65e0 (ItemStack) \u6784\u9020\u5668");
            }
            // getInventoryHandler is required; without it the source is disabled even when a
            // factory was found.
            getInventoryHandler = wrapperCls.getMethod("getInventoryHandler");
        } catch (Throwable t) {
            // Throwable is caught, so linkage errors as well as missing classes end here with
            // null.
            GarroRixMod.LOGGER.warn("[GarroRix] curio: SB BackpackWrapper \u53cd\u5c04\u521d\u59cb\u5316\u5931\u8d25\uff08\u627e\u4e0d\u5230 p3pp3rf1y \u5305\uff0cSB \u672a\u88c5\uff1f\uff09", t);
            return null;
        }

        // 先试 NeoForge 包下的 IItemHandler，再用 Forge 包兜底
        String[][] iihCandidates = {
                {"net.neoforged.neoforge.items.IItemHandler",
                        "net.neoforged.neoforge.items.IItemHandlerModifiable", "NeoForge"},
                {"net.minecraftforge.items.IItemHandler",
                        "net.minecraftforge.items.IItemHandlerModifiable", "Forge"}
        };
        // A candidate needs both interface classes and all five methods; any missing one throws,
        // is logged, and the next candidate is tried.
        for (String[] cand : iihCandidates) {
            try {
                Class<?> iItemHandlerCls = Class.forName(cand[0]);
                Class<?> modifiableCls = Class.forName(cand[1]);
                Method getSlots = iItemHandlerCls.getMethod("getSlots");
                Method getStackInSlot = iItemHandlerCls.getMethod("getStackInSlot", int.class);
                Method setStackInSlot = modifiableCls.getMethod("setStackInSlot", int.class, class_1799.class);
                Method extractItem = iItemHandlerCls.getMethod("extractItem", int.class, int.class, boolean.class);
                Method insertItem = iItemHandlerCls.getMethod("insertItem", int.class, class_1799.class, boolean.class);
                // true selects the extractItem/insertItem path in extractFromHandler.
                REFS = new BackpackRefs(cand[2], fromStack, wrapperCtor, getInventoryHandler,
                        getSlots, getStackInSlot, setStackInSlot, extractItem, insertItem, true);
                GarroRixMod.LOGGER.info("[GarroRix] curio: \u7528 {} IItemHandler \u8def\u5f84\u53cd\u5c04\u6210\u529f", cand[2]);
                return REFS;
            } catch (Throwable t) {
                GarroRixMod.LOGGER.info("[GarroRix] curio: {} IItemHandler \u8def\u5f84\u4e0d\u53ef\u7528: {}", cand[2], t.toString());
            }
        }

        // Fabric porting lib Transfer ItemStackHandler — 没有 extractItem，直接读改 slot
        try {
            Class<?> itemStackHandlerCls = Class.forName("io.github.fabricators_of_create.porting_lib.transfer.item.ItemStackHandler");
            Method getSlots = itemStackHandlerCls.getMethod("getSlots");
            Method getStackInSlot = itemStackHandlerCls.getMethod("getStackInSlot", int.class);
            Method setStackInSlot = itemStackHandlerCls.getMethod("setStackInSlot", int.class, class_1799.class);
            // The Fabric path passes null for extract and insert and false for the flag, so
            // extractFromHandler rewrites slots directly through setStackInSlot.
            REFS = new BackpackRefs("Fabric", fromStack, wrapperCtor, getInventoryHandler,
                    getSlots, getStackInSlot, setStackInSlot, null, null, false);
            GarroRixMod.LOGGER.info("[GarroRix] curio: \u7528 Fabric \u8def\u5f84\u53cd\u5c04\u6210\u529f\uff08porting_lib ItemStackHandler \u63a5\u53e3\uff09");
            return REFS;
        } catch (Throwable t) {
            GarroRixMod.LOGGER.warn("[GarroRix] curio: Fabric porting_lib ItemStackHandler \u53cd\u5c04\u4e5f\u5931\u8d25\uff0ccurio \u6e90\u4e0d\u53ef\u7528", t);
            return null;
        }
    }

    /** 缓存的反射句柄集合 */
    private static final class BackpackRefs {
        /**
         * platform is used only in the log output of take.
         */
        final String platform;
        /**
         * fromStack and wrapperCtor are alternatives; at least one is non-null, and openBackpack
         * prefers fromStack.
         */
        final Method fromStack;
        final Constructor<?> wrapperCtor;
        final Method getInventoryHandler;
        final Method getSlots;
        final Method getStackInSlot;
        final Method setStackInSlot;
        /**
         * extractItem and insertItem are null on the Fabric path; useIItemHandlerExtract tells
         * callers whether they may be used.
         */
        final Method extractItem;
        final Method insertItem;
        final boolean useIItemHandlerExtract;

        BackpackRefs(String platform, Method fromStack, Constructor<?> wrapperCtor,
                     Method getInventoryHandler, Method getSlots, Method getStackInSlot, Method setStackInSlot,
                     Method extractItem, Method insertItem, boolean useIItemHandlerExtract) {
            this.platform = platform;
            this.fromStack = fromStack;
            this.wrapperCtor = wrapperCtor;
            this.getInventoryHandler = getInventoryHandler;
            this.getSlots = getSlots;
            this.getStackInSlot = getStackInSlot;
            this.setStackInSlot = setStackInSlot;
            this.extractItem = extractItem;
            this.insertItem = insertItem;
            this.useIItemHandlerExtract = useIItemHandlerExtract;
        }

        /**
         * Builds a wrapper for the stack and returns its inventory handler; any reflective error
         * yields null so the caller skips that stack.
         */
        Object openBackpack(class_1799 stack) {
            try {
                Object wrapper = fromStack != null
                        ? fromStack.invoke(null, stack)
                        : wrapperCtor.newInstance(stack);
                if (wrapper == null) return null;
                return getInventoryHandler.invoke(wrapper);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * getSlots may return an Integer or a List, whose size is then used; any other type counts
         * as zero slots, so the handler is not scanned.
         */
        int getSlotCount(Object handler) throws Exception {
            Object result = getSlots.invoke(handler);
            if (result instanceof Integer) return (Integer) result;
            if (result instanceof List<?>) return ((List<?>) result).size();
            return 0;
        }
    }
}
