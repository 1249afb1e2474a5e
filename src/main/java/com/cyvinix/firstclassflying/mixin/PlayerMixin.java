package com.cyvinix.firstclassflying.mixin;

import com.cyvinix.firstclassflying.flight.ElytraFlightChecks;
import com.cyvinix.firstclassflying.flight.FlightInputState;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerMixin {
	// Jump in the air must not start a vanilla glide while the mod owns the jump or the glide key is locked.
	@Inject(method = "tryToStartFallFlying", at = @At("HEAD"), cancellable = true)
	private void firstClassFlying$blockVanillaGlideStart(CallbackInfoReturnable<Boolean> cir) {
		Player player = (Player) (Object) this;
		if (ElytraFlightChecks.shouldReplaceVanillaJump(player) || FlightInputState.isShiftVanillaGlideSuppressed(player)) {
			FlightInputState.markVanillaGlideStartBlocked(player);
			cir.setReturnValue(false);
		}
	}
}
