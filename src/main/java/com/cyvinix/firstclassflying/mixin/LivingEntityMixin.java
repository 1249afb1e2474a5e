/*
 * Starts three LivingEntity methods with a check that, for players only, cancels the vanilla body:
 * the ground jump, the equip callback and fall damage. The decisions come from ElytraFlightChecks,
 * ElytraChestplateSwapManager, FlightInputState and the mod config, which hold all the state, so
 * any other entity runs vanilla code unchanged.
 */
package com.cyvinix.firstclassflying.mixin;

import com.cyvinix.firstclassflying.FirstClassFlyingMod;
import com.cyvinix.firstclassflying.flight.ElytraChestplateSwapManager;
import com.cyvinix.firstclassflying.flight.ElytraFlightChecks;
import com.cyvinix.firstclassflying.flight.FlightInputState;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {
	// The mod's take-off replaces the vanilla jump.
	@Inject(method = "jumpFromGround", at = @At("HEAD"), cancellable = true)
	private void firstClassFlying$replaceVanillaJump(CallbackInfo ci) {
		// The cast through Object lets the mixin test its target's runtime type; cancelling at
		// HEAD skips the whole vanilla jump.
		if ((Object) this instanceof Player player && ElytraFlightChecks.shouldReplaceVanillaJump(player)) {
			ci.cancel();
		}
	}

	// The auto-swap equips silently.
	@Inject(method = "onEquipItem", at = @At("HEAD"), cancellable = true)
	private void firstClassFlying$silenceAutoSwapEquip(EquipmentSlot slot, ItemStack oldItem, ItemStack newItem, CallbackInfo ci) {
		if ((Object) this instanceof Player player && ElytraChestplateSwapManager.shouldSuppressAutoSwapSound(player)) {
			ci.cancel();
		}
	}

	@Inject(method = "causeFallDamage", at = @At("HEAD"), cancellable = true)
	private void firstClassFlying$preventFlightFallDamage(double fallDistance, float damageMultiplier, DamageSource damageSource, CallbackInfoReturnable<Boolean> cir) {
		if (!((Object) this instanceof Player player)) {
			return;
		}
		// Any one of three cases refuses the damage: an open forgiving window after flight, a
		// recent protection by the mod, or a worn glider while elytra fall damage is off; && binds
		// tighter than ||, so the config only gates the last case.
		if (FlightInputState.isForgivingFlightDamageWindowActive(player)
			|| FlightInputState.wasRecentlyFcfFallDamageProtected(player)
			|| !FirstClassFlyingMod.config().elytraFallDamageAllowed && ElytraFlightChecks.isWearingGlider(player)) {
			cir.setReturnValue(false);
		}
	}
}
