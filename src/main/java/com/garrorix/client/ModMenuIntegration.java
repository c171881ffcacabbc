/*
 * Lets Mod Menu open GarroRixConfigScreen, passing the current screen as its parent through the
 * constructor reference.
 */
package com.garrorix.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return GarroRixConfigScreen::new;
    }
}
