// Stand-in for Minecraft's RegistryAccess: the data-driven registries a level sees (here: enchantments).
package net.minecraft.core;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

public final class RegistryAccess {
    public static final RegistryAccess DEFAULT = new RegistryAccess();

    private final Map<ResourceKey<?>, Registry<?>> registries;

    private RegistryAccess() {
        Registry<Enchantment> enchantments = new Registry<>();
        // Only the binding curse is registered, so any other enchantment key throws, unlike a real
        // level.
        enchantments.register(Enchantments.BINDING_CURSE.identifier(), new Enchantment());
        registries = Map.of(Registries.ENCHANTMENT, enchantments);
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<Registry<T>> key) {
        Registry<T> registry = (Registry<T>) registries.get(key);
        if (registry == null) {
            throw new IllegalStateException("Missing registry " + key.identifier());
        }
        return registry;
    }
}
