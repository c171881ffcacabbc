// Stand-in for the Curios API (top.theillusivec4.curios.api.CuriosApi), reached by reflection from CuriosInventory.
package top.theillusivec4.curios.api;

import io.github.fabricators_of_create.porting_lib.transfer.item.ItemStackHandler;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;

public final class CuriosApi {
    private static final Map<UUID, Inventory> INVENTORIES = new ConcurrentHashMap<>();

    private CuriosApi() {}

    /** The entity's accessory slots, kept per entity UUID. */
    public static Optional<Inventory> getCuriosInventory(class_1309 entity) {
        if (entity == null) return Optional.empty();
        return Optional.of(INVENTORIES.computeIfAbsent(entity.method_5667(), id -> new Inventory()));
    }

    /** stand-in only: empties every entity's accessory slots. */
    public static void clearAll() { INVENTORIES.clear(); }

    /** An entity's accessory slots by slot type: back (1), belt (1), ring (2). */
    public static final class Inventory {
        private final Map<String, SlotType> curios = new LinkedHashMap<>();

        /**
         * This stub always gives these three fixed slot types, unlike Curios, where slot types
         * come from registered slot data.
         */
        private Inventory() {
            curios.put("back", new SlotType(1));
            curios.put("belt", new SlotType(1));
            curios.put("ring", new SlotType(2));
        }

        public Map<String, SlotType> getCurios() { return curios; }
    }

    /** The slots of one accessory type. */
    public static final class SlotType {
        private final ItemStackHandler stacks;

        private SlotType(int size) { stacks = new ItemStackHandler(size); }

        public ItemStackHandler getStacks() { return stacks; }
    }
}
