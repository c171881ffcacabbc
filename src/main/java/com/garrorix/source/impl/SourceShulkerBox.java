/*
 * Takes a requested item out of shulker boxes the player carries by rewriting each box item's
 * container contents through reflection, without placing any block. A static block resolves the
 * component type, the empty-contents value and four methods once; if any of them is missing, the
 * source reports itself unavailable. take walks the boxes found in the inventory and offhand. For
 * each box, takeFromShulker reads the contents, splits off matching stacks and writes the list
 * back, and take then places the result on the player. When the player cannot hold it all, putBack
 * merges the unplaced part into the same box and the take ends in failure.
 */
package com.garrorix.source.impl;

import com.garrorix.GarroRixMod;
import com.garrorix.source.ItemSource;
import com.garrorix.source.SourceResult;
import com.garrorix.source.SourceServerAccess;
import com.garrorix.util.ClassLookup;
import com.garrorix.util.InventoryPlacer;
import com.garrorix.util.ItemResolver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2480;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * 身上的潜影盒：扫描玩家背包和副手中的潜影盒物品，
 * 通过反射直接读取并修改其 CONTAINER 数据组件，不依赖 BlockEntity。
 *
 * <p>每次 take 的流程：
 *   1. 读潜影盒物品的 DataComponent CONTAINER（Java List&lt;ItemStack&gt;）。
 *   2. 在内容里找目标物品 + 抽 amount。
 *   3. 把剩余写回潜影盒物品的 CONTAINER（set）。物品本身还在玩家身上没动位置。
 *   4. 拿出来的 stack 调 InventoryPlacer 放到玩家背包。
 */
public class SourceShulkerBox implements ItemSource {

    /** A shulker box holds 27 stacks. */
    private static final int BOX_SLOTS = 27;

    // ===== 反射表（一次性）=====
    private static final boolean HAS_DATA_COMPONENTS;
    private static final Object DATA_COMPONENT_CONTAINER;       // DataComponents.CONTAINER 的值
    private static final Object ITEM_CONTAINER_CONTENTS_EMPTY;  // ItemContainerContents.EMPTY 的值
    private static final Method GET_OR_DEFAULT;                 // ItemStack.getOrDefault(DataComponentType, Object)
    private static final Method SET_COMPONENT;                  // ItemStack.set(DataComponentType, Object)
    private static final Method CONTENTS_STREAM;                // ItemContainerContents.stream()
    private static final Method CONTENTS_FROM_ITEMS;            // ItemContainerContents.fromItems(List)
    private static final Class<?> DATA_COMPONENT_TYPE_CLS;
    private static final Class<?> DATA_COMPONENTS_CLS;

    static {
        // The lookups fill locals first and the finals are assigned once after the try, so a
        // failure part way leaves later members null while HAS_DATA_COMPONENTS stays false.
        boolean ok = false;
        Object containerValue = null;
        Object emptyValue = null;
        Method getOrDefaultMethod = null;
        Method setMethod = null;
        Method streamMethod = null;
        Method fromItemsMethod = null;
        Class<?> dataComponentTypeClz = null;
        Class<?> dataComponentsClz = null;
        try {
            // 运行时反射加载，类或成员缺失时整源不可用
            dataComponentsClz = ClassLookup.forName(
                "net.minecraft.core.component.DataComponents", "net.minecraft.class_9334");
            dataComponentTypeClz = ClassLookup.forName(
                "net.minecraft.core.component.DataComponentType", "net.minecraft.class_9331");
            Class<?> itemContainerContentsClz = ClassLookup.forName(
                "net.minecraft.world.item.component.ItemContainerContents",
                "net.minecraft.class_9288");

            // Each lookup gets a readable name and an alternative one; a null from ClassLookup is
            // turned into an exception, so every miss lands in the same catch.
            Field containerField = ClassLookup.field(dataComponentsClz, "CONTAINER", "field_49622");
            if (containerField == null) throw new NoSuchFieldException("CONTAINER");
            containerValue = containerField.get(null);

            Field emptyField = ClassLookup.field(itemContainerContentsClz, "EMPTY", "field_49334");
            if (emptyField == null) throw new NoSuchFieldException("EMPTY");
            emptyValue = emptyField.get(null);

            getOrDefaultMethod = ClassLookup.method(class_1799.class,
                new String[]{"getOrDefault", "method_57825"},
                dataComponentTypeClz, Object.class);
            setMethod = ClassLookup.method(class_1799.class,
                new String[]{"set", "method_57379"},
                dataComponentTypeClz, Object.class);
            streamMethod = ClassLookup.method(itemContainerContentsClz,
                new String[]{"stream", "method_57489"});
            fromItemsMethod = ClassLookup.method(itemContainerContentsClz,
                new String[]{"fromItems", "method_57493"},
                List.class);

            if (getOrDefaultMethod == null || setMethod == null
                || streamMethod == null || fromItemsMethod == null) {
                throw new NoSuchMethodException("shulkerBox 反射成员缺失");
            }
            ok = true;
        } catch (Throwable t) {
            GarroRixMod.LOGGER.debug("[GarroRix] shulkerBox: DataComponents 反射失败（1.20.1?），整源不可用");
        }
        HAS_DATA_COMPONENTS = ok;
        DATA_COMPONENTS_CLS = dataComponentsClz;
        DATA_COMPONENT_TYPE_CLS = dataComponentTypeClz;
        DATA_COMPONENT_CONTAINER = containerValue;
        ITEM_CONTAINER_CONTENTS_EMPTY = emptyValue;
        GET_OR_DEFAULT = getOrDefaultMethod;
        SET_COMPONENT = setMethod;
        CONTENTS_STREAM = streamMethod;
        CONTENTS_FROM_ITEMS = fromItemsMethod;
    }

    @Override public String name() { return "shulkerBox"; }
    @Override public class_2561 displayName() { return class_2561.method_43470("身上的潜影盒"); }
    @Override public boolean isAvailable() { return HAS_DATA_COMPONENTS; }

    @Override
    public SourceResult take(class_1657 player, String itemId, int desiredAmount) {
        // This check comes first because every later step calls the reflected members, which are
        // null when the lookup failed.
        if (!HAS_DATA_COMPONENTS) return SourceResult.notHandled();

        class_1792 target = ItemResolver.resolve(itemId);
        if (target == null) return SourceResult.notHandled();

        class_3222 sp = SourceServerAccess.getServerPlayer(player);
        if (sp == null) {
            GarroRixMod.LOGGER.debug("[GarroRix] shulkerBox: 服务端玩家不可用");
            return SourceResult.notHandled();
        }

        List<class_1799> shulkers = findPlayerShulkers(sp);
        if (shulkers.isEmpty()) {
            GarroRixMod.LOGGER.info("[GarroRix] shulkerBox: 身上没有潜影盒，跳过");
            return SourceResult.notHandled();
        }

        GarroRixMod.LOGGER.info("[GarroRix] shulkerBox: 发现 {} 个潜影盒，开始取物", shulkers.size());
        int total = 0;

        for (class_1799 shulker : shulkers) {
            if (total >= desiredAmount) break;
            // Each box is asked only for the remainder: wanting 32 with 20 placed from the first
            // box asks the next for 12.
            class_1799 extracted = takeFromShulker(shulker, target, desiredAmount - total);
            // An empty result means this box had none of the item or its contents could not be
            // read.
            if (extracted.method_7960()) continue;
            int placed = InventoryPlacer.placeIntoPlayer(sp, extracted);
            total += placed;
            if (placed < extracted.method_7947()) {
                // 身上满了，剩余归还
                int back = extracted.method_7947() - placed;
                if (back > 0) {
                    class_1799 toReturn = extracted.method_7972();
                    // The copy carries only the unplaced count; putBack merges it into the box's
                    // current contents instead of restoring a particular slot.
                    toReturn.method_7939(back);
                    putBack(shulker, toReturn);
                }
                // Items placed from earlier boxes and from this one stay with the player even
                // though the result is a failure.
                return SourceResult.fail("身上已满");
            }
        }
        return total > 0 ? SourceResult.ok(total) : SourceResult.notHandled();
    }

    /** 扫背包 + 副手中所有潜影盒 ItemStack。 */
    private List<class_1799> findPlayerShulkers(class_1657 player) {
        // Boxes are visited in inventory slot order, with the offhand last.
        List<class_1799> result = new ArrayList<>();
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (isShulker(s)) result.add(s);
        }
        class_1799 offhand = player.method_6118(class_1304.field_6171);
        if (isShulker(offhand)) result.add(offhand);
        return result;
    }

    /** 检测物品是否是潜影盒（BlockItem 且其方块是 ShulkerBoxBlock）。 */
    private boolean isShulker(class_1799 s) {
        if (s.method_7960()) return false;
        return s.method_7909() instanceof class_1747 bi
            && bi.method_7711() instanceof class_2480;
    }

    /**
     * 安全读 shulker 容器内容，返回可修改的列表。
     * 拿物品的流程：先用 readContents 读出一份，再用 writeContents 用修改后的 list 覆盖。
     */
    private List<class_1799> readContents(class_1799 shulker) {
        try {
            // Passing the EMPTY contents as the default means a box without the component reads as
            // an empty list rather than null.
            Object contents = GET_OR_DEFAULT.invoke(shulker, DATA_COMPONENT_CONTAINER,
                ITEM_CONTAINER_CONTENTS_EMPTY);
            if (contents == null) return new ArrayList<>();
            @SuppressWarnings("unchecked")
            Stream<class_1799> stream = (Stream<class_1799>) CONTENTS_STREAM.invoke(contents);
            List<class_1799> list = new ArrayList<>();
            stream.forEach(list::add);
            return list;
        } catch (Throwable t) {
            // Any failure yields an empty list, which takeFromShulker treats as nothing to take,
            // so no write happens.
            GarroRixMod.LOGGER.warn("[GarroRix] shulkerBox: readContents 失败", t);
            return new ArrayList<>();
        }
    }

    private void writeContents(class_1799 shulker, List<class_1799> items) {
        try {
            // fromItems is static, hence the null receiver; the built contents then replace the
            // box's component in one set call.
            Object newContents = CONTENTS_FROM_ITEMS.invoke(null, items);
            SET_COMPONENT.invoke(shulker, DATA_COMPONENT_CONTAINER, newContents);
        } catch (Throwable t) {
            GarroRixMod.LOGGER.warn("[GarroRix] shulkerBox: writeContents 失败", t);
        }
    }

    /** 从 shulker 中取出 amount 个 target 物品。返回拿出来的 stack（可能比 amount 少）。 */
    private class_1799 takeFromShulker(class_1799 shulker, class_1792 target, int amount) {
        List<class_1799> current = readContents(shulker);
        class_1799 extracted = class_1799.field_8037;
        int remaining = amount;
        for (int i = 0; i < current.size() && remaining > 0; i++) {
            class_1799 slot = current.get(i);
            if (slot.method_7960() || !slot.method_31574(target)) continue;
            // Only stacks with the same data as the first one taken are joined to it.
            if (!extracted.method_7960() && !class_1799.method_31577(extracted, slot)) continue;
            // Example: asking for 40 from entries of 30 and 20 with equal data takes 30, then 10,
            // leaving 10 in the second entry and returning a stack of 40.
            int canTake = Math.min(slot.method_7947(), remaining);
            // Splitting the list entry shrinks it in place, and the later write stores that
            // shrunken list as the box's new contents.
            class_1799 took = slot.method_7971(canTake);
            remaining -= took.method_7947();
            if (extracted.method_7960()) {
                // The first split is copied so the list entry and the returned stack are separate
                // objects; later splits only add their count.
                extracted = took.method_7972();
            } else {
                extracted.method_7933(took.method_7947());
            }
        }
        // 把修改后的 slot list 写回 shulker
        if (!extracted.method_7960()) writeContents(shulker, current);
        return extracted;
    }

    /** 身上放不下剩余时归还。 */
    private void putBack(class_1799 shulker, class_1799 stack) {
        if (stack.method_7960()) return;
        // The box is read again so the merge works against the contents that takeFromShulker wrote
        // just before.
        List<class_1799> current = readContents(shulker);
        // 找现存相同 item（数据也相同）的 slot 累加
        for (int i = 0; i < current.size() && !stack.method_7960(); i++) {
            class_1799 slot = current.get(i);
            if (slot.method_7960() || !class_1799.method_31577(slot, stack)) continue;
            // Room is measured against each entry's own max stack size: returning 20 to an entry
            // at 50 of 64 moves 14 and leaves 6 for an empty slot.
            int space = slot.method_7914() - slot.method_7947();
            if (space <= 0) continue;
            int move = Math.min(space, stack.method_7947());
            slot.method_7933(move);
            stack.method_7934(move);
        }
        // 没地方了，找空位
        // Each empty slot takes at most one full stack. The stored list may end before the box's
        // last empty slots, so it is grown up to the box's slot count.
        for (int i = 0; i < Math.max(current.size(), BOX_SLOTS) && !stack.method_7960(); i++) {
            if (i == current.size()) current.add(class_1799.field_8037);
            // Appending at index current.size() keeps the index aligned, so the same iteration can
            // fill the new empty entry.
            if (current.get(i).method_7960()) current.set(i, stack.method_7971(stack.method_7914()));
        }
        // Only when every slot of the box is full is the rest appended to the list, so the written
        // contents may end up with more entries than the box has slots.
        if (!stack.method_7960()) current.add(stack); // 实在装不下也放进列表
        // Any non-empty return reaches this write, even when nothing could be merged, so the box
        // always receives the rebuilt list.
        writeContents(shulker, current);
    }
}
