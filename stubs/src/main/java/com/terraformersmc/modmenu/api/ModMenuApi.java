// Stand-in for Mod Menu's ModMenuApi (the "modmenu" entrypoint type).
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /** The mod's config screen factory; by default the mod has no config screen. */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
