/*
 * Runs when NbtPredicate builds an entity's tag for comparison and, for entities the compat check
 * selects, sets abilities.flying to true in the returned compound. Predicates matched against that
 * tag then treat the player as flying. With require = 0, a missing target method skips the
 * injection instead of failing.
 */
package com.cyvinix.firstclassflying.mixin.client;

import com.cyvinix.firstclassflying.client.ClientFreshAnimationsCompat;

import net.minecraft.advancements.criterion.NbtPredicate;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(NbtPredicate.class)
public abstract class NbtPredicateMixin {
	@Inject(
		method = "getEntityTagToCompare",
		at = @At("RETURN"),
		require = 0
	)
	private static void firstClassFlying$spoofFreshAnimationsFlyingNbt(Entity entity, CallbackInfoReturnable<CompoundTag> cir) {
		if (!ClientFreshAnimationsCompat.shouldSpoofAbilitiesFlyingForRenderNbt(entity)) {
			return;
		}

		CompoundTag nbt = cir.getReturnValue();
		if (nbt == null) {
			return;
		}

		// If the tag has no abilities compound, a new empty one is created; either way, it is
		// written back under the same key after flying is set.
		CompoundTag abilities = nbt.getCompound("abilities").orElseGet(CompoundTag::new);
		abilities.putBoolean("flying", true);
		nbt.put("abilities", abilities);
	}
}
