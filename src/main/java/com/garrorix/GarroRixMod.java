package com.garrorix;

import com.garrorix.net.VoiceNetwork;
import com.garrorix.source.SourceBootstrap;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Common entrypoint: the network channels and the item sources, on both client and server. */
public class GarroRixMod implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("garrorix");

    @Override
    public void onInitialize() {
        LOGGER.info("GarroRix initializing (fabric, common side)...");
        VoiceNetwork.registerCommon();
        SourceBootstrap.registerAll();
    }
}
