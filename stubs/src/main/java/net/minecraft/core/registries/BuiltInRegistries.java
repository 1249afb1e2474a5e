// Stand-in for Minecraft's BuiltInRegistries: the sound event registry with the vanilla sounds the mod's defaults name.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class BuiltInRegistries {
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>();

    static {
        for (String path : new String[] {"entity.phantom.flap", "item.elytra.flying", "item.armor.equip_elytra"}) {
            Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
            SOUND_EVENT.register(id, new SoundEvent(id));
        }
    }

    private BuiltInRegistries() {
    }
}
