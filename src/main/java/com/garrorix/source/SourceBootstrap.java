/*
 * Registers the seven built-in item sources with the shared SourceManager, then logs each one's
 * enabled, available and priority state. The order of registration here does not set the lookup
 * order, because SourceManager sorts by configured priority. A second call adds nothing, since
 * register skips any name that is already present.
 */
package com.garrorix.source;

import com.garrorix.GarroRixMod;
import com.garrorix.source.impl.SourceAE2;
import com.garrorix.source.impl.SourceCurio;
import com.garrorix.source.impl.SourceEnderChest;
import com.garrorix.source.impl.SourceInventory;
import com.garrorix.source.impl.SourceNearbyChest;
import com.garrorix.source.impl.SourceShulkerBox;
import com.garrorix.source.impl.SourceTomsStorage;

public class SourceBootstrap {

    public static void registerAll() {
        SourceManager mgr = SourceManager.getInstance();

        mgr.register(new SourceInventory());
        mgr.register(new SourceEnderChest());
        mgr.register(new SourceCurio());
        mgr.register(new SourceShulkerBox());
        mgr.register(new SourceAE2());
        mgr.register(new SourceTomsStorage());
        mgr.register(new SourceNearbyChest());

        for (SourceManager.SourceStatus st : mgr.getStatusList()) {
            // Priority prints n/a when the settings hold no entry under a source's name.
            GarroRixMod.LOGGER.info("[GarroRix] Source: name={} enabled={} available={} priority={}",
                    st.name(), st.enabled(), st.available(),
                    st.config() != null ? st.config().priority() : "n/a");
        }
    }
}
