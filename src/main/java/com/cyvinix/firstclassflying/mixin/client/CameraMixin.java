/*
 * Hands the camera's partial tick to ClientDoABarrelRollCompat each time the camera aligns with
 * its entity, and routes the roll argument of the camera's rotation quaternion through that compat
 * class before it is applied.
 */
package com.cyvinix.firstclassflying.mixin.client;

import com.cyvinix.firstclassflying.client.ClientDoABarrelRollCompat;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {
	@Inject(method = "alignWithEntity", at = @At("HEAD"))
	private void firstClassFlying$captureRenderTickDelta(float partialTicks, CallbackInfo ci) {
		ClientDoABarrelRollCompat.setRenderTickDelta(partialTicks);
	}

	// Eases Do a Barrel Roll's camera roll (radians) back to level after a vanilla glide.
	@ModifyArg(method = "setRotation", at = @At(value = "INVOKE", target = "Lorg/joml/Quaternionf;rotationYXZ(FFF)Lorg/joml/Quaternionf;"), index = 2)
	private float firstClassFlying$smoothDoABarrelRollExit(float roll) {
		ClientDoABarrelRollCompat.captureCameraInterfaceRoll(this);
		// Index 2 is the third float of rotationYXZ, the z-axis angle used as roll; the returned
		// value replaces it.
		return ClientDoABarrelRollCompat.adjustCameraRoll(roll);
	}
}
