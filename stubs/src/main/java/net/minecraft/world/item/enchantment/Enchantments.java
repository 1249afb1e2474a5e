// Stand-in for Minecraft's Enchantments: the keys of the enchantments the mod checks.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceKey;

public final class Enchantments {
    public static final ResourceKey<Enchantment> BINDING_CURSE = ResourceKey.create("minecraft:binding_curse");

    private Enchantments() {
    }
}
