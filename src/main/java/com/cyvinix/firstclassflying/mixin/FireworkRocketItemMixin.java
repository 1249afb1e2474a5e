/*
 * Makes a firework rocket's use fail, before any vanilla code runs, while the player is gliding
 * and the config disallows fireworks.
 */
package com.cyvinix.firstclassflying.mixin;

import com.cyvinix.firstclassflying.FirstClassFlyingMod;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FireworkRocketItem;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FireworkRocketItem.class)
public abstract class FireworkRocketItemMixin {
	@Inject(method = "use", at = @At("HEAD"), cancellable = true)
	private void firstClassFlying$blockGlideRockets(Level level, Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
		if (!FirstClassFlyingMod.config().fireworksAllowed && player.isFallFlying()) {
			// Setting a return value on this cancellable HEAD inject ends use early, so vanilla
			// neither launches nor consumes a rocket; in every other case vanilla runs unchanged.
			cir.setReturnValue(InteractionResult.FAIL);
		}
	}
}
