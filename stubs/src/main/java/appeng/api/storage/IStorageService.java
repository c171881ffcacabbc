// Stand-in for AE2's storage grid service (appeng.api.storage.IStorageService), reached by reflection from SourceAE2.
package appeng.api.storage;

public interface IStorageService {
    MEStorage getInventory();
}
