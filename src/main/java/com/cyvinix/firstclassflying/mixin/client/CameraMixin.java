package com.cyvinix.firstclassflying.mixin.client;

import com.cyvinix.firstclassflying.client.ClientDoABarrelRollCompat;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {
	@Inject(method = "setup", at = @At("HEAD"))
	private void firstClassFlying$captureRenderTickDelta(Level level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick, CallbackInfo ci) {
		ClientDoABarrelRollCompat.setRenderTickDelta(partialTick);
	}

	// Eases Do a Barrel Roll's camera roll (radians) back to level after a vanilla glide.
	@ModifyVariable(method = "setRotation", at = @At("HEAD"), argsOnly = true, ordinal = 2)
	private float firstClassFlying$smoothDoABarrelRollExit(float roll) {
		ClientDoABarrelRollCompat.captureCameraInterfaceRoll(this);
		return ClientDoABarrelRollCompat.adjustCameraRoll(roll);
	}
}
