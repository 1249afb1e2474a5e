/*
 * Fades out another mod's camera and player roll over a few ticks after the client leaves
 * SHIFT_VANILLA_GLIDE, using only static shared state. While that state is active, roll is sampled
 * from the camera-roll argument passed to adjustCameraRoll and from reflective accessors on the
 * camera, the player and its render state. On exit, tick starts a countdown of the configured
 * length. Until it runs out, adjustCameraRoll and applyRenderStateExitSmoothing add the last
 * sampled roll scaled by smoothingProgress, unless a live roll is already present. Looked-up
 * reflective methods are cached, and each reflection path is switched off for good after its first
 * failure.
 */
package com.cyvinix.firstclassflying.client;

import com.cyvinix.firstclassflying.FirstClassFlyingMod;
import com.cyvinix.firstclassflying.config.FirstClassFlyingConfig;
import com.cyvinix.firstclassflying.flight.FcfFlightVisualState;
import com.cyvinix.firstclassflying.flight.FlightInputState;

import java.lang.reflect.Method;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;

/**
 * Static-only holder: its state is shared between the tick-rate call tick and the render-time
 * calls setRenderTickDelta, captureCameraInterfaceRoll, applyRenderStateExitSmoothing and
 * adjustCameraRoll.
 */
public final class ClientDoABarrelRollCompat {
	private static final String MOD_ID = "do_a_barrel_roll";
	/**
	 * Roll values at or below these magnitudes count as zero, so rounding noise neither starts nor
	 * blocks smoothing.
	 */
	private static final float MIN_OBSERVED_ROLL_RADIANS = 0.0001f;
	private static final float MIN_OBSERVED_ROLL_DEGREES = 0.01f;
	private static final float DEGREES_TO_RADIANS = (float) (Math.PI / 180.0);
	private static final int DEBUG_LOG_INTERVAL_TICKS = 20;

	/**
	 * Guards the one-time FabricLoader lookup in isModLoaded.
	 */
	private static boolean checkedModLoaded;
	private static boolean modLoaded;
	private static boolean wasShiftVanillaGliding;
	private static boolean justExitedShiftVanillaGlide;
	private static boolean sawNonZeroDabrRoll;
	private static boolean skippedSmoothingBecauseLiveRollWasNonZero;
	private static boolean skippedRenderStateSmoothingBecauseLiveRollWasNonZero;
	private static boolean appliedRenderStateSmoothing;
	private static boolean loggedCameraRollReflectionFailure;
	private static boolean loggedEntityRollReflectionFailure;
	private static boolean loggedRenderStateReflectionFailure;
	/**
	 * Reflective accessors cached on first use, from the class of the first object seen.
	 */
	private static Method cameraRollMethod;
	private static Method entityInterpolatedRollMethod;
	private static Method entityRollingMethod;
	private static Method renderStateRollingMethod;
	private static Method renderStateGetRollMethod;
	private static Method renderStateSetRollingMethod;
	private static Method renderStateSetRollMethod;
	/**
	 * Set on the first reflection error and never cleared, not even by reset, so a broken path is
	 * not retried each frame.
	 */
	private static boolean cameraRollReflectionFailed;
	private static boolean entityRollReflectionFailed;
	private static boolean renderStateReflectionFailed;
	/**
	 * Last roll above threshold seen during the glide, in radians, which is the value the camera
	 * fade starts from.
	 */
	private static float lastObservedRollRadians;
	private static float liveCapturedCameraRollRadians;
	private static float liveCapturedEntityRollDegrees;
	private static float liveCapturedRenderStateRollDegrees;
	private static float lastObservedEntityRollDegrees;
	/**
	 * Roll added on the most recent render call; tick and the debug log read it.
	 */
	private static float appliedExitSmoothingRollRadians;
	private static float appliedExitSmoothingRenderStateRollDegrees;
	private static float lastCameraYawDegrees;
	private static float lastCameraPitchDegrees;
	private static float lastCameraQuaternionX;
	private static float lastCameraQuaternionY;
	private static float lastCameraQuaternionZ;
	/**
	 * W starts at 1 so the stored quaternion is the identity rotation before any camera is seen.
	 */
	private static float lastCameraQuaternionW = 1.0f;
	/**
	 * Countdown in ticks; smoothingTicksTotal keeps the starting length as the divisor in
	 * smoothingProgress.
	 */
	private static int smoothingTicksRemaining;
	private static int smoothingTicksTotal;
	private static int debugLogCooldownTicks;
	/**
	 * Partial-tick fraction given to setRenderTickDelta, which makes the fade move between ticks
	 * as well.
	 */
	private static float renderTickDelta;
	private static boolean liveCapturedEntityRolling;
	private static boolean liveCapturedRenderStateRolling;

	private ClientDoABarrelRollCompat() {
	}

	/**
	 * Runs once per client tick: it detects the glide exit, starts or advances the countdown and
	 * logs. It must run between render frames so the per-tick flags cover one tick's frames.
	 */
	public static void tick(Minecraft client) {
		var config = FirstClassFlyingMod.config();
		// Clearing all state whenever the feature or the other mod is off means smoothing that was
		// in progress cannot resume when it is turned back on.
		if (!config.doABarrelRollCompatEnabled || !config.doABarrelRollExitSmoothingEnabled || !isModLoaded()) {
			reset();
			return;
		}
		if (client.player == null || client.level == null) {
			reset();
			return;
		}

		FcfFlightVisualState visualState = FlightInputState.clientVisualState();
		boolean shiftVanillaGliding = visualState == FcfFlightVisualState.SHIFT_VANILLA_GLIDE;
		// True only on the first tick after leaving the glide. adjustCameraRoll also sets
		// wasShiftVanillaGliding, so a glide seen only in render frames still counts.
		justExitedShiftVanillaGlide = wasShiftVanillaGliding && !shiftVanillaGliding;

		if (shiftVanillaGliding) {
			wasShiftVanillaGliding = true;
			smoothingTicksRemaining = 0;
			smoothingTicksTotal = 0;
			appliedExitSmoothingRollRadians = 0.0f;
			appliedExitSmoothingRenderStateRollDegrees = 0.0f;
			appliedRenderStateSmoothing = false;
		} else {
			// Smoothing starts only if some roll was actually sampled and the configured length is
			// positive; on later ticks the countdown simply decreases by one.
			if (
				justExitedShiftVanillaGlide
					&& (Math.abs(lastObservedRollRadians) > MIN_OBSERVED_ROLL_RADIANS || Math.abs(lastObservedEntityRollDegrees) > MIN_OBSERVED_ROLL_DEGREES)
					&& config.doABarrelRollExitSmoothingTicks > 0
			) {
				smoothingTicksRemaining = config.doABarrelRollExitSmoothingTicks;
				smoothingTicksTotal = config.doABarrelRollExitSmoothingTicks;
			} else if (smoothingTicksRemaining > 0) {
				smoothingTicksRemaining--;
			}
			// Clearing the samples once the countdown ends stops a later exit with no new roll
			// from restarting smoothing from old values.
			if (smoothingTicksRemaining <= 0) {
				lastObservedRollRadians = 0.0f;
				lastObservedEntityRollDegrees = 0.0f;
			}
			wasShiftVanillaGliding = false;
		}

		// Logging before the per-tick flags are cleared lets the log show what happened in the
		// frames since the previous tick.
		logDebugIfNeeded(config, shiftVanillaGliding);
		skippedSmoothingBecauseLiveRollWasNonZero = false;
		skippedRenderStateSmoothingBecauseLiveRollWasNonZero = false;
		appliedRenderStateSmoothing = false;
	}

	public static void setRenderTickDelta(float tickDelta) {
		renderTickDelta = tickDelta;
	}

	/**
	 * Samples the other mod's camera roll accessor. That value is treated as degrees and
	 * converted, so 30 becomes about 0.5236 rad.
	 */
	public static void captureCameraInterfaceRoll(Object camera) {
		var config = FirstClassFlyingMod.config();
		// The orientation is recorded before any check because the debug log reads it even while
		// sampling is off.
		captureCameraOrientation(camera);
		if (!config.doABarrelRollCompatEnabled || !config.doABarrelRollExitSmoothingEnabled || !isModLoaded()) {
			return;
		}
		if (FlightInputState.clientVisualState() != FcfFlightVisualState.SHIFT_VANILLA_GLIDE || camera == null || cameraRollReflectionFailed) {
			return;
		}

		try {
			if (cameraRollMethod == null) {
				// The accessor takes no arguments and is looked up on the runtime class, since it
				// does not exist at compile time.
				cameraRollMethod = camera.getClass().getMethod("doABarrelRoll$getRoll");
			}
			Object roll = cameraRollMethod.invoke(camera);
			if (roll instanceof Number number) {
				captureObservedRoll(number.floatValue() * DEGREES_TO_RADIANS);
			}
		} catch (ReflectiveOperationException | RuntimeException exception) {
			cameraRollReflectionFailed = true;
			if (config.debugLogging && !loggedCameraRollReflectionFailure) {
				FirstClassFlyingMod.LOGGER.info(
					"Do a Barrel Roll camera roll accessor unavailable; using Camera#setRotation roll-argument sampling only",
					exception
				);
				loggedCameraRollReflectionFailure = true;
			}
		}
	}

	/**
	 * Fades the roll stored on the local player's render state after a glide exit, working in
	 * degrees. Other players and null states are left alone.
	 */
	public static void applyRenderStateExitSmoothing(Player player, Object renderState, float tickDelta) {
		var config = FirstClassFlyingMod.config();
		Minecraft client = Minecraft.getInstance();
		if (!config.doABarrelRollCompatEnabled || !config.doABarrelRollExitSmoothingEnabled || !isModLoaded()) {
			return;
		}
		if (client.player == null || player != client.player || renderState == null) {
			return;
		}

		// The entity roll is sampled first, even when the render-state accessors have failed, so
		// it can still feed entityRollSourceDegrees.
		captureEntityRoll(player, tickDelta);
		if (renderStateReflectionFailed) {
			return;
		}

		try {
			if (renderStateRollingMethod == null) {
				Class<?> stateClass = renderState.getClass();
				renderStateRollingMethod = stateClass.getMethod("doABarrelRoll$isRolling");
				renderStateGetRollMethod = stateClass.getMethod("doABarrelRoll$getRoll");
				renderStateSetRollingMethod = stateClass.getMethod("doABarrelRoll$setRolling", boolean.class);
				renderStateSetRollMethod = stateClass.getMethod("doABarrelRoll$setRoll", float.class);
			}

			Object rollingValue = renderStateRollingMethod.invoke(renderState);
			Object rollValue = renderStateGetRollMethod.invoke(renderState);
			// If an accessor returns an unexpected type, the state is left untouched and no sample
			// is stored.
			if (!(rollingValue instanceof Boolean rolling) || !(rollValue instanceof Number rollNumber)) {
				return;
			}

			liveCapturedRenderStateRolling = rolling;
			liveCapturedRenderStateRollDegrees = rollNumber.floatValue();
			FcfFlightVisualState visualState = FlightInputState.clientVisualState();
			// During the glide this only records the roll and applies nothing, so the other mod's
			// rendering is not changed.
			if (visualState == FcfFlightVisualState.SHIFT_VANILLA_GLIDE) {
				captureObservedEntityRoll(liveCapturedRenderStateRollDegrees);
				appliedExitSmoothingRenderStateRollDegrees = 0.0f;
				return;
			}
			if (smoothingTicksRemaining <= 0 || smoothingTicksTotal <= 0) {
				appliedExitSmoothingRenderStateRollDegrees = 0.0f;
				return;
			}
			// If the other mod is rolling again or still reports a roll, its value wins and
			// nothing is overwritten.
			if (rolling || Math.abs(liveCapturedRenderStateRollDegrees) > MIN_OBSERVED_ROLL_DEGREES) {
				skippedRenderStateSmoothingBecauseLiveRollWasNonZero = true;
				appliedExitSmoothingRenderStateRollDegrees = 0.0f;
				return;
			}

			float sourceRoll = entityRollSourceDegrees();
			if (Math.abs(sourceRoll) <= MIN_OBSERVED_ROLL_DEGREES) {
				appliedExitSmoothingRenderStateRollDegrees = 0.0f;
				return;
			}

			// With a source of 30 degrees, 10 total ticks, 5 remaining and a tick delta of 0, the
			// progress is 0.5 and the applied roll is 15 degrees.
			appliedExitSmoothingRenderStateRollDegrees = sourceRoll * smoothingProgress();
			// A roll this small is not written back, so the state keeps the other mod's own
			// values.
			if (Math.abs(appliedExitSmoothingRenderStateRollDegrees) <= MIN_OBSERVED_ROLL_DEGREES) {
				return;
			}
			// Both setters are called so that the state carries the faded roll as an active roll.
			renderStateSetRollingMethod.invoke(renderState, true);
			renderStateSetRollMethod.invoke(renderState, appliedExitSmoothingRenderStateRollDegrees);
			appliedRenderStateSmoothing = true;
		} catch (ReflectiveOperationException | RuntimeException exception) {
			renderStateReflectionFailed = true;
			if (config.debugLogging && !loggedRenderStateReflectionFailure) {
				FirstClassFlyingMod.LOGGER.info(
					"Do a Barrel Roll render state accessors unavailable; render-state exit smoothing disabled",
					exception
				);
				loggedRenderStateReflectionFailure = true;
			}
		}
	}

	/**
	 * Takes the camera roll in radians each frame and returns it, adding fade-out roll only during
	 * the countdown and only when the incoming roll is about zero.
	 */
	public static float adjustCameraRoll(float originalRollRadians) {
		var config = FirstClassFlyingMod.config();
		if (!config.doABarrelRollCompatEnabled || !config.doABarrelRollExitSmoothingEnabled || !isModLoaded()) {
			// This runs every frame, so a disabled feature keeps all state cleared.
			reset();
			return originalRollRadians;
		}

		FcfFlightVisualState visualState = FlightInputState.clientVisualState();
		boolean shiftVanillaGliding = visualState == FcfFlightVisualState.SHIFT_VANILLA_GLIDE;
		boolean hasExternalRoll = Math.abs(originalRollRadians) > MIN_OBSERVED_ROLL_RADIANS;
		liveCapturedCameraRollRadians = originalRollRadians;

		if (shiftVanillaGliding) {
			wasShiftVanillaGliding = true;
			if (hasExternalRoll) {
				captureObservedRoll(originalRollRadians);
			}
			smoothingTicksRemaining = 0;
			smoothingTicksTotal = 0;
			appliedExitSmoothingRollRadians = 0.0f;
			// During the glide the roll passes through unchanged, and any countdown is cancelled
			// so a new exit starts fresh.
			return originalRollRadians;
		}

		if (smoothingTicksRemaining <= 0 || smoothingTicksTotal <= 0) {
			appliedExitSmoothingRollRadians = 0.0f;
			return originalRollRadians;
		}
		// A non-zero incoming roll means another source is rolling the camera, so no fade is added
		// on top.
		if (hasExternalRoll) {
			skippedSmoothingBecauseLiveRollWasNonZero = true;
			appliedExitSmoothingRollRadians = 0.0f;
			return originalRollRadians;
		}

		// With 0.4 rad last observed and a progress of 0.25, the function returns the incoming
		// roll plus 0.1 rad.
		appliedExitSmoothingRollRadians = lastObservedRollRadians * smoothingProgress();
		return originalRollRadians + appliedExitSmoothingRollRadians;
	}

	/**
	 * Clears the runtime state. The reflection caches, failure flags, logged-once flags and the
	 * cached mod check are kept.
	 */
	public static void reset() {
		wasShiftVanillaGliding = false;
		justExitedShiftVanillaGlide = false;
		sawNonZeroDabrRoll = false;
		skippedSmoothingBecauseLiveRollWasNonZero = false;
		skippedRenderStateSmoothingBecauseLiveRollWasNonZero = false;
		appliedRenderStateSmoothing = false;
		lastObservedRollRadians = 0.0f;
		liveCapturedCameraRollRadians = 0.0f;
		liveCapturedEntityRollDegrees = 0.0f;
		liveCapturedRenderStateRollDegrees = 0.0f;
		lastObservedEntityRollDegrees = 0.0f;
		appliedExitSmoothingRollRadians = 0.0f;
		appliedExitSmoothingRenderStateRollDegrees = 0.0f;
		lastCameraYawDegrees = 0.0f;
		lastCameraPitchDegrees = 0.0f;
		lastCameraQuaternionX = 0.0f;
		lastCameraQuaternionY = 0.0f;
		lastCameraQuaternionZ = 0.0f;
		lastCameraQuaternionW = 1.0f;
		smoothingTicksRemaining = 0;
		smoothingTicksTotal = 0;
		debugLogCooldownTicks = 0;
		renderTickDelta = 0.0f;
		liveCapturedEntityRolling = false;
		liveCapturedRenderStateRolling = false;
	}

	/**
	 * The live value is always stored for the log, while the last-observed value only changes
	 * above the threshold, so frames with zero roll do not erase the last real roll.
	 */
	private static void captureObservedRoll(float rollRadians) {
		liveCapturedCameraRollRadians = rollRadians;
		if (Math.abs(rollRadians) > MIN_OBSERVED_ROLL_RADIANS) {
			lastObservedRollRadians = rollRadians;
			sawNonZeroDabrRoll = true;
		}
	}

	private static void captureObservedEntityRoll(float rollDegrees) {
		if (Math.abs(rollDegrees) > MIN_OBSERVED_ROLL_DEGREES) {
			lastObservedEntityRollDegrees = rollDegrees;
		}
	}

	/**
	 * Reads the player's interpolated roll in degrees at the given tick delta, plus its rolling
	 * flag. It records a sample only during the glide.
	 */
	private static void captureEntityRoll(Object entity, float tickDelta) {
		var config = FirstClassFlyingMod.config();
		if (entity == null || entityRollReflectionFailed) {
			return;
		}
		try {
			if (entityInterpolatedRollMethod == null) {
				Class<?> entityClass = entity.getClass();
				entityInterpolatedRollMethod = entityClass.getMethod("doABarrelRoll$getRoll", float.class);
				entityRollingMethod = entityClass.getMethod("doABarrelRoll$isRolling");
			}
			Object rollingValue = entityRollingMethod.invoke(entity);
			Object rollValue = entityInterpolatedRollMethod.invoke(entity, tickDelta);
			if (rollingValue instanceof Boolean rolling) {
				liveCapturedEntityRolling = rolling;
			}
			if (rollValue instanceof Number number) {
				liveCapturedEntityRollDegrees = number.floatValue();
				if (FlightInputState.clientVisualState() == FcfFlightVisualState.SHIFT_VANILLA_GLIDE) {
					captureObservedEntityRoll(liveCapturedEntityRollDegrees);
				}
			}
		} catch (ReflectiveOperationException | RuntimeException exception) {
			entityRollReflectionFailed = true;
			if (config.debugLogging && !loggedEntityRollReflectionFailure) {
				FirstClassFlyingMod.LOGGER.info(
					"Do a Barrel Roll entity roll accessors unavailable; render-state smoothing will use camera-roll fallback only",
					exception
				);
				loggedEntityRollReflectionFailure = true;
			}
		}
	}

	/**
	 * Stores yaw, pitch and the rotation quaternion for the debug log only; anything that is not a
	 * Camera is ignored.
	 */
	private static void captureCameraOrientation(Object camera) {
		if (!(camera instanceof Camera typedCamera)) {
			return;
		}
		lastCameraYawDegrees = typedCamera.yaw();
		lastCameraPitchDegrees = typedCamera.xRot();
		Quaternionf rotation = typedCamera.rotation();
		lastCameraQuaternionX = rotation.x;
		lastCameraQuaternionY = rotation.y;
		lastCameraQuaternionZ = rotation.z;
		lastCameraQuaternionW = rotation.w;
	}

	/**
	 * Picks the degree value to fade from: the entity or render-state sample if one exists,
	 * otherwise the camera sample converted with the sign flipped. For example, 0.5 rad becomes
	 * about -28.65 degrees.
	 */
	private static float entityRollSourceDegrees() {
		if (Math.abs(lastObservedEntityRollDegrees) > MIN_OBSERVED_ROLL_DEGREES) {
			return lastObservedEntityRollDegrees;
		}

		// Convert the observed roll radians into the same degree scale for render-state blending.
		return -lastObservedRollRadians / DEGREES_TO_RADIANS;
	}

	/**
	 * Gives a linear 1-to-0 fraction clamped to [0, 1]. With 10 total ticks, 10 remaining and a
	 * tick delta of 0.5, it is 0.95; with 1 remaining it is 0.05. Callers check that
	 * smoothingTicksTotal is positive before calling, which avoids dividing by zero.
	 */
	private static float smoothingProgress() {
		return Math.max(0.0f, Math.min(1.0f, (smoothingTicksRemaining - renderTickDelta) / smoothingTicksTotal));
	}

	private static void logDebugIfNeeded(
		FirstClassFlyingConfig config,
		boolean shiftVanillaGliding
	) {
		// Setting the cooldown to zero while logging is off means the first tick after it is
		// turned on logs at once.
		if (!config.debugLogging) {
			debugLogCooldownTicks = 0;
			return;
		}
		// In quiet periods the log is written every DEBUG_LOG_INTERVAL_TICKS ticks. On an exit
		// tick, or while any fade roll is being applied, it is written every tick.
		if (debugLogCooldownTicks > 0
			&& !justExitedShiftVanillaGlide
			&& appliedExitSmoothingRollRadians == 0.0f
			&& appliedExitSmoothingRenderStateRollDegrees == 0.0f) {
			debugLogCooldownTicks--;
			return;
		}
		debugLogCooldownTicks = DEBUG_LOG_INTERVAL_TICKS;
		FirstClassFlyingMod.LOGGER.info(
			"FCF DABR compat: dabrLoaded={} compatEnabled={} smoothingEnabled={} shiftVanillaGlide={} justExitedShiftVanillaGlide={} cameraYaw={} cameraPitch={} cameraQuat=({}, {}, {}, {}) liveCameraRollRad={} lastCameraRollRad={} liveEntityRolling={} liveEntityRollDeg={} lastEntityRollDeg={} liveRenderStateRolling={} liveRenderStateRollDeg={} exitSmoothingTicksRemaining={} appliedCameraRollRad={} appliedRenderStateRollDeg={} appliedRenderStateSmoothing={} sawNonZeroDabrRoll={} skippedLiveCameraRollNonZero={} skippedLiveRenderStateRollNonZero={}",
			modLoaded,
			config.doABarrelRollCompatEnabled,
			config.doABarrelRollExitSmoothingEnabled,
			shiftVanillaGliding,
			justExitedShiftVanillaGlide,
			formatDegrees(lastCameraYawDegrees),
			formatDegrees(lastCameraPitchDegrees),
			formatFloat(lastCameraQuaternionX),
			formatFloat(lastCameraQuaternionY),
			formatFloat(lastCameraQuaternionZ),
			formatFloat(lastCameraQuaternionW),
			formatRadians(liveCapturedCameraRollRadians),
			formatRadians(lastObservedRollRadians),
			liveCapturedEntityRolling,
			formatDegrees(liveCapturedEntityRollDegrees),
			formatDegrees(lastObservedEntityRollDegrees),
			liveCapturedRenderStateRolling,
			formatDegrees(liveCapturedRenderStateRollDegrees),
			smoothingTicksRemaining,
			formatRadians(appliedExitSmoothingRollRadians),
			formatDegrees(appliedExitSmoothingRenderStateRollDegrees),
			appliedRenderStateSmoothing,
			sawNonZeroDabrRoll,
			skippedSmoothingBecauseLiveRollWasNonZero,
			skippedRenderStateSmoothingBecauseLiveRollWasNonZero
		);
	}

	private static String formatRadians(float value) {
		return formatFloat(value);
	}

	private static String formatDegrees(float value) {
		return formatFloat(value);
	}

	/**
	 * Locale.ROOT keeps the decimal point the same in every default locale; 1.5f prints as
	 * "1.5000".
	 */
	private static String formatFloat(float value) {
		return String.format(Locale.ROOT, "%.4f", value);
	}

	/**
	 * The loader is queried once and the answer is reused for the rest of the session.
	 */
	private static boolean isModLoaded() {
		if (!checkedModLoaded) {
			modLoaded = FabricLoader.getInstance().isModLoaded(MOD_ID);
			checkedModLoaded = true;
		}
		return modLoaded;
	}
}
