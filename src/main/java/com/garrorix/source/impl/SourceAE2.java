/*
 * Pulls a requested item out of the Applied Energistics 2 network the player is linked to and
 * places it into the player's inventory, reaching every AE2 type through reflection. isAvailable
 * only checks that some listed API class loads or some listed terminal item resolves. take works
 * in a fixed order: resolve the item, get the server player, require a listed wireless terminal on
 * the player, load the first API class that resolves, then walk the reflective chain down to
 * network storage and extract. Every failure before a successful extraction returns notHandled,
 * and extracted items that do not fit are inserted back into the network.
 */
package com.garrorix.source.impl;

import com.garrorix.GarroRixMod;
import com.garrorix.source.ItemSource;
import com.garrorix.source.SoftDependCache;
import com.garrorix.source.SourceResult;
import com.garrorix.source.SourceServerAccess;
import com.garrorix.util.CuriosInventory;
import com.garrorix.util.InventoryPlacer;
import com.garrorix.util.ItemResolver;
import com.garrorix.util.RegistryAccess;

import java.lang.reflect.Method;

import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * 通过应用能源 2 (Applied Energistics 2) 访问无线终端。
 * <p>
 * 调用路径全部用反射，不直接 link AE2 类：
 * <pre>
 *   AEApi.instance().registries().players().findNetworking(player) → 玩家所在网络的 grid
 *   ↓
 *   grid.getService(IStorageService).getInventory().extract(AEItemKey.of(item), qty, source, MODULATE)
 *       → 直接从网络扣库存
 * </pre>
 * <p>
 * 前置条件：玩家身上（背包 / 副手 / curios）有任意一个 AE2 系无线终端。
 */
public class SourceAE2 implements ItemSource {

    /** 多种可能的 API 类名，按顺序尝试。 */
    private static final String[] AE_API_CLASSES = {
            "appeng.api.AEApi",
            "appeng.api.AEApiInternal",
            "appeng.core.AppEng",
            "appeng.AE2Container",
            "de.mari_023.ae2wtlib.AE2wtlib"
    };

    /** 任意一个 AE2 系无线终端算数 */
    private static final String[] WIRELESS_TERMINALS = {
            "appliedenergistics2:wireless_terminal",
            "appliedenergistics2:wireless_crafting_terminal",
            "ae2:wireless_terminal",
            "ae2:wireless_crafting_terminal",
            "ae2things:wireless_terminal",
            "ae2things:wireless_crafting_terminal",
            "appliedenergistics2:wireless_access_terminal",
            "ae2:wireless_access_terminal"
    };

    @Override public String name() { return "ae2"; }

    @Override public class_2561 displayName() {
        return class_2561.method_43470("AE2");
    }

    @Override
    public boolean isAvailable() {
        // 任意一个 API 类能加载，或任意一个无线终端物品已注册，即视为可用
        for (String cls : AE_API_CLASSES) {
            if (SoftDependCache.isLoaded(cls)) return true;
        }
        // Either check alone is enough, so terminal items without any of the API classes still
        // report available; take then stops at the API lookup and returns notHandled.
        for (String id : WIRELESS_TERMINALS) {
            if (ItemResolver.resolve(id) != null) return true;
        }
        return false;
    }

    @Override
    public SourceResult take(class_1657 player, String itemId, int desiredAmount) {
        // An id that does not resolve returns notHandled rather than fail.
        class_1792 target = ItemResolver.resolve(itemId);
        if (target == null) return SourceResult.notHandled();

        // The reflective AE2 calls below are made with the server player, so without one the
        // source declines.
        class_3222 sp = SourceServerAccess.getServerPlayer(player);
        if (sp == null) {
            GarroRixMod.LOGGER.info("[GarroRix] ae2: \u670d\u52a1\u7aef\u73a9\u5bb6\u4e0d\u53ef\u7528\uff08\u591a\u4eba\u6a21\u5f0f\uff1f\uff09\uff0c\u8df3\u8fc7");
            return SourceResult.notHandled();
        }

        // 前置条件 1：玩家身上必须有 AE2 无线终端。
        // 先做这一步廉价判断，再加载 API 类。
        if (!hasWirelessTerminal(sp)) {
            GarroRixMod.LOGGER.info("[GarroRix] ae2: \u73a9\u5bb6\u8eab\u4e0a\u6ca1\u6709\u65e0\u7ebf\u7ec8\u7aef\uff0c\u8df3\u8fc7");
            return SourceResult.notHandled();
        }

        // 前置条件 2：AE2 API 类加载 OK
        Class<?> apiCls = null;
        // Only the first name in AE_API_CLASSES that loads is used, so order matters; if that
        // class lacks a static instance() method, the reflective call throws and the catch returns
        // notHandled.
        for (String cls : AE_API_CLASSES) {
            apiCls = SoftDependCache.loadClass(cls);
            if (apiCls != null) break;
        }
        if (apiCls == null) {
            // The count logged is the length of AE_API_CLASSES, i.e. five names tried.
            GarroRixMod.LOGGER.warn("[GarroRix] AE2: \u65e0\u6cd5\u627e\u5230 AEApi class\uff08\u5df2\u5c1d\u8bd5 {} \u79cd\u547d\u540d\uff09",
                    AE_API_CLASSES.length);
            return SourceResult.notHandled();
        }

        try {
            // 一路反射到 IStorageService → MEStorage，直接调 extract
            Object api = apiCls.getMethod("instance").invoke(null);
            Object registries = api.getClass().getMethod("registries").invoke(api);
            Object playersReg = registries.getClass().getMethod("players").invoke(registries);
            Object opt = playersReg.getClass()
                    .getMethod("findNetworking", class_1657.class)
                    .invoke(playersReg, sp);
            if (opt == null) { GarroRixMod.LOGGER.info("[GarroRix] ae2: findNetworking \u8fd4\u56de null"); return SourceResult.notHandled(); }
            // The result is handled like an Optional through reflective isPresent and get calls;
            // null is checked first because invoking isPresent on it would throw.
            boolean isPresent = (Boolean) opt.getClass().getMethod("isPresent").invoke(opt);
            if (!isPresent) {
                GarroRixMod.LOGGER.info("[GarroRix] ae2: \u8be5\u73a9\u5bb6\u6ca1\u6709\u6302\u5728\u4efb\u4f55 AE2 \u7f51\u7edc\u4e0a");
                return SourceResult.notHandled();
            }
            Object registration = opt.getClass().getMethod("get").invoke(opt);
            // A null grid is checked separately from an absent registration, so the log tells the
            // two cases apart.
            Object grid = registration.getClass().getMethod("getGrid").invoke(registration);
            if (grid == null) { GarroRixMod.LOGGER.info("[GarroRix] ae2: getGrid \u8fd4\u56de null\uff08\u73a9\u5bb6\u8054\u7f51\u4f46 grid \u8fd8\u6ca1\u5efa\u597d\uff1f\uff09"); return SourceResult.notHandled(); }

            // grid.getService(IStorageService.class)
            Class<?> storageCls = Class.forName("appeng.api.storage.IStorageService");
            // getService is looked up by its Class parameter and passed the IStorageService class
            // object itself; Class.forName throws if that interface is absent, which lands in the
            // catch.
            Object storageService = grid.getClass().getMethod("getService", Class.class).invoke(grid, storageCls);
            if (storageService == null) { GarroRixMod.LOGGER.info("[GarroRix] ae2: IStorageService \u4e0d\u53ef\u7528"); return SourceResult.notHandled(); }

            Object meStorage = storageService.getClass().getMethod("getInventory").invoke(storageService);
            if (meStorage == null) { GarroRixMod.LOGGER.info("[GarroRix] ae2: MEStorage \u4e0d\u53ef\u7528"); return SourceResult.notHandled(); }

            // AEItemKey.of(item)
            Class<?> itemKeyCls = Class.forName("appeng.api.storage.AEItemKey");
            Object aeItemKey = itemKeyCls.getMethod("of", class_1792.class).invoke(null, target);
            if (aeItemKey == null) { GarroRixMod.LOGGER.info("[GarroRix] ae2: AEItemKey.of \u8fd4\u56de null for {}", target); return SourceResult.notHandled(); }

            // PlayerAction.source(player)
            Class<?> playerActionCls = Class.forName("appeng.helpers.PlayerAction");
            // The action source ties the operation to this player, and MODULATE makes both the
            // extract and the later insert real rather than simulated.
            Object actionSource = playerActionCls.getMethod("source", class_1657.class).invoke(null, sp);

            // Actionable.MODULATE
            Class<?> actionableCls = Class.forName("appeng.api.storage.Actionable");
            Object actionable = actionableCls.getField("MODULATE").get(null);

            // MEStorage.extract(key, amount, source, mode)
            Class<?> actionSrcCls = Class.forName("appeng.api.networking.security.IActionSource");
            // extract is resolved against exact parameter types (key class, long, action source
            // interface, Actionable); any mismatch throws NoSuchMethodException and ends in
            // notHandled.
            Method extractM = meStorage.getClass()
                    .getMethod("extract", itemKeyCls, long.class, actionSrcCls, actionableCls);
            // The request is widened to long and the return value is how many were actually
            // removed, e.g. asking 64 with 20 stored gives 20.
            long extracted = (Long) extractM.invoke(meStorage, aeItemKey, (long) desiredAmount, actionSource, actionable);
            if (extracted <= 0) {
                GarroRixMod.LOGGER.info("[GarroRix] ae2: extract \u8fd4\u56de {}\uff08\u7f51\u7edc\u91cc\u6ca1\u6709 {} \u6216\u6743\u9650\u4e0d\u8db3\uff09", extracted, target);
                return SourceResult.notHandled();
            }
            // The clamp keeps the narrowing cast from wrapping should the returned long exceed the
            // int range.
            int taken = (int) Math.min(extracted, Integer.MAX_VALUE);
            class_1799 stack = new class_1799(target, taken);
            // placeIntoPlayer returns how many fit, e.g. 20 taken with room for 12 gives placed 12
            // and 8 to send back.
            int placed = InventoryPlacer.placeIntoPlayer(sp, stack);
            // Items extracted but not placed go back into the network, then the shortfall is
            // reported as a failure.
            if (placed < taken) {
                // insert uses the same key, action source and MODULATE mode as the extract.
                meStorage.getClass().getMethod("insert", itemKeyCls, long.class, actionSrcCls, actionableCls)
                        .invoke(meStorage, aeItemKey, (long) (taken - placed), actionSource, actionable);
                return SourceResult.fail("\u8eab\u4e0a\u5df2\u6ee1\uff08\u5269\u4f59 " + (taken - placed) + " \u5df2\u7559\u5728 AE2\uff09");
            }
            GarroRixMod.LOGGER.info("[GarroRix] ae2: \u4ece ME \u7f51\u7edc\u53d6\u51fa {}x{}", placed, target);
            return SourceResult.ok(placed);
        } catch (Exception e) {
            // Missing classes, missing methods and exceptions thrown inside AE2 all end here as
            // notHandled.
            GarroRixMod.LOGGER.warn("[GarroRix] AE2 reflection failed: {}", e.toString());
            return SourceResult.notHandled();
        }
    }

    /** 玩家身上（背包 / 副手 / curios）任一 AE2 无线终端即可。 */
    private boolean hasWirelessTerminal(class_1657 player) {
        // Checks inventory slots by index, then the field_6171 equipment slot, then every stack
        // CuriosInventory reports; the first match returns true.
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            if (isWirelessTerminal(inv.method_5438(i))) return true;
        }
        if (isWirelessTerminal(player.method_6118(class_1304.field_6171))) return true;
        for (class_1799 stack : CuriosInventory.getStacks(player)) {
            if (isWirelessTerminal(stack)) return true;
        }
        return false;
    }

    private boolean isWirelessTerminal(class_1799 stack) {
        // Empty stacks are rejected before the registry lookup; matching compares the full id
        // string exactly, so namespace and path must both equal a listed entry.
        if (stack.method_7960()) return false;
        class_2960 rl = RegistryAccess.getItemKey(stack.method_7909());
        if (rl == null) return false;
        String id = rl.toString();
        for (String term : WIRELESS_TERMINALS) {
            if (id.equals(term)) return true;
        }
        return false;
    }
}
