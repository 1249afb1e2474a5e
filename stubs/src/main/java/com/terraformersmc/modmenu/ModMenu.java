// Stand-in for Mod Menu's "configure" button: asks each "modmenu" entrypoint for its config screen factory
// and opens the first screen one makes, over the given parent screen.
package com.terraformersmc.modmenu;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ModMenu {
    private ModMenu() {
    }

    public static Screen openConfigScreen(Screen parent) {
        // Uses the first screen made, not a screen picked by mod id.
        for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
            Screen screen = api.getModConfigScreenFactory().create(parent);
            if (screen != null) {
                Minecraft.getInstance().setScreen(screen);
                return screen;
            }
        }
        return null;
    }
}
