// Stand-in for an AE2 ME network (grid), reached by reflection from SourceAE2.
package appeng.api.networking;

import appeng.api.storage.IStorageService;
import appeng.api.storage.MEStorage;

public class Grid {
    private final StorageService storageService = new StorageService();

    /** stand-in only: an empty network. */
    public Grid() {}

    /** The network service of the given type, or null when the network offers none. */
    public <T> T getService(Class<T> type) {
        return type.isInstance(storageService) ? type.cast(storageService) : null;
    }

    /** stand-in only: the network's item storage, for tests to stock and check. */
    public MEStorage storage() { return storageService.getInventory(); }

    public static final class StorageService implements IStorageService {
        private final MEStorage inventory = new MEStorage();

        @Override public MEStorage getInventory() { return inventory; }
    }
}
