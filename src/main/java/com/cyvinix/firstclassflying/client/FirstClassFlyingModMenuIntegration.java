/*
 * Exposes the mod's settings screen to Mod Menu, which builds it by calling the
 * FirstClassFlyingConfigScreen constructor with the parent screen.
 */
package com.cyvinix.firstclassflying.client;

import com.cyvinix.firstclassflying.client.config.FirstClassFlyingConfigScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class FirstClassFlyingModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return FirstClassFlyingConfigScreen::new;
    }
}
