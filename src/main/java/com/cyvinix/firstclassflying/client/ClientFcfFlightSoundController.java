/*
 * Drives the client-side flight sounds from the client flight visual state, once per tick through
 * tick. tick runs three passes in order. The first plays wing-flap one-shots during powered
 * flight, and during builder flight while the player moves. The second keeps a looping, fading
 * air-glide sound alive while gliding. The third plays a fold sound when the player lands after
 * airborne elytra activity. Tick counters, the air-glide grace window and the landing latch
 * persist on the instance between ticks. A missing player or level, or a paused game, clears all
 * of them and stops the loop at once.
 */
package com.cyvinix.firstclassflying.client;

import com.cyvinix.firstclassflying.FirstClassFlyingMod;
import com.cyvinix.firstclassflying.config.FirstClassFlyingConfig;
import com.cyvinix.firstclassflying.flight.ElytraFlightChecks;
import com.cyvinix.firstclassflying.flight.FcfFlightVisualState;
import com.cyvinix.firstclassflying.flight.FlightInputState;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class ClientFcfFlightSoundController {
	/**
	 * Sound ids already reported. Each bad id is logged once, which keeps the warning from
	 * repeating every tick.
	 */
	private static final Set<String> LOGGED_INVALID_SOUND_IDS = new HashSet<>();

	/**
	 * Ticks spent in powered or flapping builder flight. It drives the start delay for flap
	 * sounds.
	 */
	private int poweredFlightTicks;
	private int poweredFlapCooldownTicks;
	/**
	 * Ticks left during which the glide loop may keep playing after an FCF flight state ends.
	 */
	private int airGlideGraceTicks;
	private boolean wasAirborne;
	private boolean hadAirborneElytraActivity;
	private FcfAirGlideSoundInstance airGlideSound;

	public void tick(Minecraft client) {
		LocalPlayer player = client.player;
		if (player == null || client.level == null || client.isPaused()) {
			reset(client);
			return;
		}

		FirstClassFlyingConfig config = FirstClassFlyingMod.config();
		FcfFlightVisualState visualState = FlightInputState.clientVisualState();
		boolean soundsEnabled = config.flightSoundsEnabled;
		boolean poweredFlightActive = visualState == FcfFlightVisualState.POWERED_FLIGHT;
		boolean safetyGlideActive = visualState == FcfFlightVisualState.SAFETY_GLIDE;
		boolean airGlideVisualActive = visualState == FcfFlightVisualState.AIR_GLIDE;
		boolean builderFlightActive = visualState == FcfFlightVisualState.BUILDER_FLIGHT;
		boolean builderFlightFlapActive = builderFlightActive && config.builderFlightSoundEnabled && isBuilderFlightMoving(player);
		// Builder-flight flaps reuse the powered flap sound with the builder volume multiplied in.
		// Powered flight plays at the configured volume unchanged.
		double poweredFlapVolumeMultiplier = builderFlightFlapActive ? config.builderFlightSoundVolume : 1.0D;

		tickPoweredFlapSound(client, player, config, soundsEnabled && (poweredFlightActive || builderFlightFlapActive), poweredFlapVolumeMultiplier);
		tickAirGlideSound(client, player, config, soundsEnabled, poweredFlightActive, safetyGlideActive, airGlideVisualActive, builderFlightActive);
		tickLandingFoldSound(client, player, config, soundsEnabled, visualState);

		// Publishes whether the glide loop is audibly playing or fading out, along with the
		// configured id, for the debug display.
		FlightInputState.setClientSoundDebug(airGlideSound != null && !airGlideSound.isStopped() && !airGlideSound.isFadingOut(),
			airGlideSound != null && !airGlideSound.isStopped() && airGlideSound.isFadingOut(),
			config.airGlideSoundId);
	}

	private void tickPoweredFlapSound(
		Minecraft client,
		LocalPlayer player,
		FirstClassFlyingConfig config,
		boolean poweredFlightActive,
		double volumeMultiplier
	) {
		if (!poweredFlightActive) {
			poweredFlightTicks = 0;
			poweredFlapCooldownTicks = 0;
			return;
		}

		if (!config.poweredWingFlapSoundEnabled) {
			// The tick count still advances when flap sounds are turned off. Turning them on
			// mid-flight then skips a start delay that has already passed.
			poweredFlightTicks++;
			return;
		}

		// A cooldown of zero or less falls back to the flap animation cycle length, so the sounds
		// line up with the flaps.
		int cooldownTicks = config.poweredWingFlapSoundCooldownTicks <= 0
			? config.poweredWingFlapCycleTicks
			: config.poweredWingFlapSoundCooldownTicks;
		// The counter is post-incremented, so the first active tick reads 0. With a start delay of
		// 5, the first flap plays on the sixth active tick.
		int activeTicks = poweredFlightTicks++;
		if (activeTicks < config.poweredWingFlapSoundStartDelayTicks) {
			return;
		}

		if (poweredFlapCooldownTicks > 0) {
			poweredFlapCooldownTicks--;
			return;
		}

		resolveSound(config.poweredWingFlapSoundId, config).ifPresent(soundEvent ->
			client.getSoundManager().play(new SimpleSoundInstance(
				soundEvent,
				SoundSource.PLAYERS,
				(float) (config.poweredWingFlapSoundVolume * volumeMultiplier),
				(float) config.poweredWingFlapSoundPitch,
				SoundInstance.createUnseededRandom(),
				player.getX(),
				player.getY(),
				player.getZ()
			))
		);
		// The play tick itself counts as one tick of the cooldown. With a cooldown of 10, the next
		// 9 ticks are skipped and a flap plays every 10 ticks. A cooldown below 1 becomes 0, which
		// means a flap plays every tick.
		poweredFlapCooldownTicks = Math.max(1, cooldownTicks) - 1;
	}

	private static boolean isBuilderFlightMoving(LocalPlayer player) {
		// Squared horizontal speed is compared against 0.0025, which is 0.05 blocks per tick, so
		// no square root is needed.
		double horizontalSpeedSquared = player.getDeltaMovement().x * player.getDeltaMovement().x
			+ player.getDeltaMovement().z * player.getDeltaMovement().z;
		return FlightInputState.clientBuilderFlightMovementHeld() || horizontalSpeedSquared > 0.0025D || Math.abs(player.getDeltaMovement().y) > 0.03D;
	}

	private void tickAirGlideSound(
		Minecraft client,
		LocalPlayer player,
		FirstClassFlyingConfig config,
		boolean soundsEnabled,
		boolean poweredFlightActive,
		boolean safetyGlideActive,
		boolean airGlideVisualActive,
		boolean builderFlightActive
	) {
		// Builder flight silences the glide loop and also drops the grace window. Leaving builder
		// flight therefore does not restart the glide sound.
		if (builderFlightActive) {
			airGlideGraceTicks = 0;
			fadeOutAirGlideSound();
			return;
		}

		// Every active FCF state, powered flight included, refreshes the grace window to its full
		// length. The window only counts down after all of them end.
		if (poweredFlightActive || safetyGlideActive || airGlideVisualActive) {
			airGlideGraceTicks = config.airGlideSoundGraceTicksAfterPowered;
		} else if (airGlideGraceTicks > 0) {
			airGlideGraceTicks--;
		}

		boolean hasGlider = ElytraFlightChecks.isWearingGlider(player);
		boolean airborne = !player.onGround();
		boolean recentlyFcfActive = airGlideGraceTicks > 0;
		boolean canLayerWithPowered = config.airGlideSoundDuringPoweredFlight;
		// Powered flight keeps the grace window full, so it would always satisfy the middle
		// clause. The last clause alone then decides whether the glide loop may layer over powered
		// flight.
		boolean airGlideActive = soundsEnabled
			&& config.airGlideSoundEnabled
			&& hasGlider
			&& airborne
			&& (safetyGlideActive || airGlideVisualActive || recentlyFcfActive)
			&& (!poweredFlightActive || canLayerWithPowered);

		if (!airGlideActive) {
			fadeOutAirGlideSound();
			return;
		}

		Optional<SoundEvent> soundEvent = resolveSound(config.airGlideSoundId, config);
		if (soundEvent.isEmpty()) {
			fadeOutAirGlideSound();
			return;
		}

		// A live instance is reused, even one that is fading out, so re-entering a glide ramps
		// back up from its current volume. A new instance starts only after the old one has
		// stopped.
		if (airGlideSound == null || airGlideSound.isStopped()) {
			airGlideSound = new FcfAirGlideSoundInstance(soundEvent.get(), player);
			client.getSoundManager().play(airGlideSound);
		}
		// Configuration is applied every tick, so volume, pitch and fade changes take effect on a
		// sound that is already playing.
		airGlideSound.configure(
			player,
			(float) config.airGlideSoundVolume,
			(float) config.airGlideSoundPitch,
			config.airGlideSoundFadeInTicks,
			config.airGlideSoundFadeOutTicks
		);
		airGlideSound.fadeIn();
	}

	private void tickLandingFoldSound(
		Minecraft client,
		LocalPlayer player,
		FirstClassFlyingConfig config,
		boolean soundsEnabled,
		FcfFlightVisualState visualState
	) {
		boolean hasGlider = ElytraFlightChecks.isWearingGlider(player);
		boolean airborne = !player.onGround();
		// Activity is latched only while airborne with a glider. The latch is set by any non-NONE
		// visual state, by vanilla fall-flying, or by a grace window still open.
		boolean airborneActivity = hasGlider
			&& airborne
			&& (visualState != FcfFlightVisualState.NONE || player.isFallFlying() || airGlideGraceTicks > 0);

		if (airborneActivity) {
			hadAirborneElytraActivity = true;
		}

		// The fold plays only on the tick that changes from airborne to grounded. This runs before
		// the latch is cleared and before wasAirborne is updated below.
		if (!airborne && wasAirborne && hadAirborneElytraActivity && hasGlider && soundsEnabled && config.landingFoldSoundEnabled) {
			resolveSound(config.landingFoldSoundId, config).ifPresent(soundEvent ->
				client.getSoundManager().play(new SimpleSoundInstance(
					soundEvent,
					SoundSource.PLAYERS,
					(float) config.landingFoldSoundVolume,
					(float) config.landingFoldSoundPitch,
					SoundInstance.createUnseededRandom(),
					player.getX(),
					player.getY(),
					player.getZ()
				))
			);
		}

		if (!airborne) {
			hadAirborneElytraActivity = false;
		}
		wasAirborne = airborne;
	}

	/**
	 * The reference is kept while the sound fades. It is dropped only after the instance has
	 * stopped itself, so a later fade-in can still resume the same instance.
	 */
	private void fadeOutAirGlideSound() {
		if (airGlideSound != null) {
			airGlideSound.fadeOut();
			if (airGlideSound.isStopped()) {
				airGlideSound = null;
			}
		}
	}

	private void reset(Minecraft client) {
		poweredFlightTicks = 0;
		poweredFlapCooldownTicks = 0;
		airGlideGraceTicks = 0;
		wasAirborne = false;
		hadAirborneElytraActivity = false;
		if (airGlideSound != null) {
			// Stops the loop at once with no fade, since ticking is not happening during a pause
			// or disconnect.
			client.getSoundManager().stop(airGlideSound);
			airGlideSound = null;
		}
		FlightInputState.setClientSoundDebug(false, false, "");
	}

	private static Optional<SoundEvent> resolveSound(String soundId, FirstClassFlyingConfig config) {
		// A malformed id gives null. An id that parses but has no registered sound gives an empty
		// Optional. Both cases are logged and return empty.
		Identifier id = Identifier.tryParse(soundId);
		if (id == null) {
			logInvalidSoundId(soundId, config);
			return Optional.empty();
		}

		Optional<SoundEvent> soundEvent = BuiltInRegistries.SOUND_EVENT.getOptional(id);
		if (soundEvent.isEmpty()) {
			logInvalidSoundId(soundId, config);
		}
		return soundEvent;
	}

	private static void logInvalidSoundId(String soundId, FirstClassFlyingConfig config) {
		// The set is only touched when debug logging is on. Ids seen while logging is off are
		// still reported once logging is turned on.
		if (config.debugLogging && LOGGED_INVALID_SOUND_IDS.add(soundId)) {
			FirstClassFlyingMod.LOGGER.warn("Invalid First Class Flying sound id: {}", soundId);
		}
	}

	/**
	 * A looping, non-attenuated sound that follows the player. Its volume steps toward a target
	 * each tick, and it stops itself once a fade-out reaches near silence.
	 */
	private static final class FcfAirGlideSoundInstance extends AbstractTickableSoundInstance {
		private LocalPlayer player;
		private float targetVolume;
		private int fadeInTicks;
		private int fadeOutTicks;
		private boolean fadingOut;

		private FcfAirGlideSoundInstance(SoundEvent soundEvent, LocalPlayer player) {
			// The sound starts at volume 0 and fades in from the first tick.
			super(soundEvent, SoundSource.PLAYERS, RandomSource.create());
			this.fadeInTicks = 1;
			this.fadeOutTicks = 1;
			this.player = player;
			this.looping = true;
			this.delay = 0;
			this.relative = false;
			this.attenuation = Attenuation.NONE;
			this.volume = 0.0F;
			this.pitch = 1.0F;
			updatePosition();
		}

		private void configure(LocalPlayer player, float targetVolume, float pitch, int fadeInTicks, int fadeOutTicks) {
			this.player = player;
			this.targetVolume = Math.max(0.0F, targetVolume);
			this.pitch = Math.max(0.01F, pitch);
			// Fade lengths are held to at least 1 tick, because tick divides by them.
			this.fadeInTicks = Math.max(1, fadeInTicks);
			this.fadeOutTicks = Math.max(1, fadeOutTicks);
		}

		private void fadeIn() {
			fadingOut = false;
		}

		private void fadeOut() {
			fadingOut = true;
		}

		private boolean isFadingOut() {
			return fadingOut;
		}

		// The sound engine skips a sound that starts at volume 0 unless it may start silent.
		@Override
		public boolean canStartSilent() {
			return true;
		}

		@Override
		public void tick() {
			updatePosition();
			float target = fadingOut ? 0.0F : targetVolume;
			int fadeTicks = fadingOut ? fadeOutTicks : fadeInTicks;

			// The step is always a fraction of the target volume, even while fading out. With a
			// target of 0.8 and a fade of 20 ticks, the volume moves 0.04 per tick, so a fade from
			// full volume takes the configured number of ticks. The floor of 0.001 keeps a zero
			// target from stalling the fade.
			volume = moveToward(volume, target, Math.max(0.001F, targetVolume / fadeTicks));
			if (fadingOut && volume <= 0.001F) {
				stop();
			}
		}

		private void updatePosition() {
			// A removed or absent player makes the sound fade out instead of tracking a stale
			// position.
			if (player == null || player.isRemoved()) {
				fadeOut();
				return;
			}

			this.x = player.getX();
			this.y = player.getY();
			this.z = player.getZ();
		}

		/**
		 * Steps at most maxStep toward the target and never overshoots it. For example, a value of
		 * 0.78 with a target of 0.8 and a step of 0.04 gives 0.8.
		 */
		private static float moveToward(float value, float target, float maxStep) {
			if (value < target) {
				return Math.min(target, value + maxStep);
			}
			if (value > target) {
				return Math.max(target, value - maxStep);
			}
			return value;
		}
	}
}
