/*
 * Holds every tunable flight setting as a public field with a default, and stores them as
 * pretty-printed JSON in the Fabric config directory. load starts from a default instance and
 * replaces it with the parsed file when the file exists and parses to a non-null object. It then
 * runs sanitize, which clamps each numeric value into range and orders paired min/max fields, and
 * writes the result back through save, so the file on disk always holds the corrected values.
 * Fields absent from the file keep their initializer values, because Gson builds the object
 * through the no-argument constructor. If reading or parsing fails, load returns defaults without
 * sanitizing or saving, so the unreadable file stays as it was.
 */
package com.cyvinix.firstclassflying.config;

import com.cyvinix.firstclassflying.FirstClassFlyingMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class FirstClassFlyingConfig {
    /**
     * One shared Gson instance serves both load and save; pretty printing keeps the written file
     * readable and hand-editable.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Clamped to 20..6000. It is also the upper bound for groundWingBurstStaminaCost and
     * builderFlightStaminaCost, so sanitize must clamp it before those two.
     */
    public int flightTimeTicks = 77;
    public double targetVerticalReachBlocks = 20.0D;
    public double groundTakeoffVelocity = 0.45D;
    public int takeoffRampTicks = 20;
    /**
     * sanitize keeps maxLiftMultiplier at or above this value, so raising this default alone can
     * also raise the maximum.
     */
    public double initialLiftMultiplier = 0.475D;
    public double maxLiftMultiplier = 1.0D;
    public double poweredTargetUpwardVelocity = 0.42D;
    public double poweredVerticalAcceleration = 0.14D;
    public double minimumPoweredUpwardVelocity = 0.12D;
    public double poweredMaxUpwardVelocity = 0.65D;
    public double poweredHorizontalAcceleration = 0.055D;
    public double poweredHorizontalBoostStrength = 0.015D;
    public double poweredMaxHorizontalSpeed = 0.875D;
    /**
     * Must stay negative: sanitize clamps it to -1.5..-0.02, so it can never become zero or
     * upward. A NaN or infinite value becomes -1.5.
     */
    public double glideFallSpeedAtEmptyStamina = -0.18D;
    public int rechargeDelayTicks = 10;
    public double rechargeTicksPerTick = 2.0D;
    public int emptyCooldownTicks = 30;
    public boolean instantRechargeOnGround = true;
    public boolean fireworksAllowed = true;
    public boolean elytraDurabilityDamageAllowed = true;
    public boolean elytraFallDamageAllowed = true;
    public boolean allowJumping = false;
    public boolean elytraChestplateSwap = false;
    public boolean swapWhenFallingNormally = false;
    /**
     * Clamped to 0..256.
     */
    public double swapWhenFallingNormallyMinFallDistance = 2.5D;
    public boolean silentElytraChestplateAutoSwapSounds = true;
    public boolean poweredFlightUsesElytraDurability = true;
    public int poweredFlightDurabilityIntervalTicks = 50;
    public boolean forgivingElytraChestplateSwap = false;
    public int forgivingElytraChestplateSwapTicks = 4;
    public boolean forgivingFlight = true;
    public boolean groundWingBurstEnabled = true;
    public boolean groundWingBurstRequiresShift = true;
    public boolean groundWingBurstRequireFreshJumpPress = true;
    public double groundWingBurstHorizontalSpeed = 0.75D;
    public double groundWingBurstUpwardVelocity = 0.45D;
    public int groundWingBurstCooldownTicks = 8;
    /**
     * Clamped to 0..flightTimeTicks, so with flightTimeTicks at 20 a configured cost of 50 is
     * stored as 20.
     */
    public double groundWingBurstStaminaCost = 0.0D;
    public boolean shiftEnablesVanillaGlide = true;
    // GLFW key code; 340 is left shift
    public int vanillaGlideKeyCode = 340;
    public boolean shiftGlidePriorityOverPoweredFlight = true;
    public boolean shiftGlideRequiresAirborne = true;
    public boolean shiftGlideHandoffImpulseEnabled = true;
    public double shiftGlideMinHorizontalSpeed = 0.7D;
    public double shiftGlideHandoffForwardSpeed = 0.75D;
    public double shiftGlideHandoffMaxSpeed = 1.2D;
    public double shiftGlideHandoffDownwardVelocity = 0.0D;
    public boolean builderFlightEnabled = true;
    public boolean builderFlightRequiresElytra = true;
    public double builderFlightStaminaCost = 0.25D;
    public double builderFlightHorizontalAcceleration = 0.08D;
    public double builderFlightMaxHorizontalSpeed = 0.35D;
    public double builderFlightVerticalSpeed = 0.16D;
    public double builderFlightDamping = 0.62D;
    public boolean builderFlightWingVisualEnabled = true;
    public boolean builderFlightSoundEnabled = true;
    public double builderFlightSoundVolume = 0.5D;
    public int builderFlightSoundMinIntervalTicks = 45;
    public int builderFlightSoundMaxIntervalTicks = 100;
    public int builderFlightActiveSoundMinIntervalTicks = 30;
    public int builderFlightActiveSoundMaxIntervalTicks = 70;
    public boolean infiniteFlying = false;
    public boolean infiniteBuilderFlight = true;
    public boolean infinitePoweredFlight = true;
    public boolean disablePoweredFlightInWater = true;
    public boolean disablePoweredFlightInLava = true;
    public boolean disablePoweredFlightInWebs = true;
    public boolean wingAnimationEnabled = true;
    public boolean poweredFlightUsesCreativeFlyingPose = false;
    public int wingOpenTransitionTicks = 10;
    public int wingCloseTransitionTicks = 10;
    public int wingCloseGraceTicksAfterPowered = 6;
    public double poweredWingFlutterMinOpenAmount = 0.25D;
    public double poweredWingFlutterMaxOpenAmount = 1.0D;
    public int poweredWingFlapCycleTicks = 10;
    public double safetyGlideWingOpenAmount = 1.0D;
    public boolean exhaustedWingVisualEnabled = true;
    public double exhaustedWingDroopAmount = 0.12D;
    public boolean flightSoundsEnabled = true;
    public boolean poweredWingFlapSoundEnabled = true;
    /**
     * The sound id strings and all boolean fields pass through sanitize unchecked, so whatever the
     * file holds is kept as is.
     */
    public String poweredWingFlapSoundId = "minecraft:entity.phantom.flap";
    public double poweredWingFlapSoundVolume = 0.9D;
    public double poweredWingFlapSoundPitch = 1.0D;
    /**
     * Unlike most tick counts, this one may be -1, because sanitize clamps it to -1..200.
     */
    public int poweredWingFlapSoundCooldownTicks = 15;
    public int poweredWingFlapSoundStartDelayTicks = 5;
    public boolean safetyGlideSoundEnabled = true;
    public String safetyGlideSoundId = "minecraft:item.elytra.flying";
    public double safetyGlideSoundVolume = 1.0D;
    public double safetyGlideSoundPitch = 1.0D;
    public int safetyGlideSoundFadeInTicks = 6;
    public int safetyGlideSoundFadeOutTicks = 6;
    public boolean airGlideSoundEnabled = true;
    public String airGlideSoundId = "minecraft:item.elytra.flying";
    public double airGlideSoundVolume = 1.0D;
    public double airGlideSoundPitch = 1.0D;
    public int airGlideSoundFadeInTicks = 6;
    public int airGlideSoundFadeOutTicks = 6;
    public boolean airGlideSoundDuringPoweredFlight = false;
    public int airGlideSoundGraceTicksAfterPowered = 20;
    public boolean landingFoldSoundEnabled = true;
    public String landingFoldSoundId = "minecraft:item.armor.equip_elytra";
    public double landingFoldSoundVolume = 0.5D;
    public double landingFoldSoundPitch = 1.0D;
    public boolean doABarrelRollCompatEnabled = true;
    public boolean doABarrelRollExitSmoothingEnabled = false;
    public int doABarrelRollExitSmoothingTicks = 8;
    public boolean freshAnimationsCompatEnabled = true;
    public boolean freshAnimationsPoweredFlightUsesFlyingAnimation = true;
    public boolean debugLogging = false;

    /**
     * Called to obtain the active settings; it may create or rewrite the config file as a side
     * effect.
     */
    public static FirstClassFlyingConfig load() {
        Path path = configPath();
        FirstClassFlyingConfig config = new FirstClassFlyingConfig();
        // When no file exists, parsing is skipped and the defaults are sanitized and saved, which
        // creates the file.
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                FirstClassFlyingConfig loaded = GSON.fromJson(reader, FirstClassFlyingConfig.class);
                // Gson returns null for an empty file, in which case the fresh defaults are kept.
                if (loaded != null) {
                    config = loaded;
                }
            } catch (IOException | RuntimeException e) {
                FirstClassFlyingMod.LOGGER.warn("Failed to read {}, using defaults", path, e);
                // Returning here skips save, so a file that could not be parsed is left alone
                // instead of being overwritten with defaults.
                return config;
            }
        }
        // sanitize runs before save so the clamped values, not the raw ones from the file, are
        // persisted.
        config.sanitize();
        config.save();
        return config;
    }

    private static Path configPath() {
        // Both load and save resolve the same fixed file name inside the loader's config
        // directory.
        return FabricLoader.getInstance().getConfigDir().resolve("first_class_flying.json");
    }

    /**
     * Writes the current field values as they are; it does not call sanitize, so callers that
     * change fields should sanitize first if they want the stored values kept in range.
     */
    public void save() {
        Path path = configPath();
        try {
            // The config directory is created first so that opening the writer does not fail when
            // it is missing.
            Files.createDirectories(path.getParent());
            // Opened with default options, the writer truncates an existing file, so the whole
            // object is rewritten each time.
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            FirstClassFlyingMod.LOGGER.warn("Failed to write {}", path, e);
        }
    }

    /**
     * Can be called again at any time; each step clamps a field into fixed bounds, and a few steps
     * then force a maximum field up to its paired minimum. The order of the statements matters
     * where one bound depends on another field.
     */
    public void sanitize() {
        this.flightTimeTicks = clamp(this.flightTimeTicks, 20, 6000);
        this.targetVerticalReachBlocks = clamp(this.targetVerticalReachBlocks, 1.0D, 256.0D);
        this.groundTakeoffVelocity = clamp(this.groundTakeoffVelocity, 0.05D, 2.0D);
        this.takeoffRampTicks = clamp(this.takeoffRampTicks, 0, 200);
        this.initialLiftMultiplier = clamp(this.initialLiftMultiplier, 0.05D, 3.0D);
        this.maxLiftMultiplier = clamp(this.maxLiftMultiplier, 0.05D, 3.0D);
        // Compared after both are clamped: initial 0.8 and max 0.5 leave max at 0.8, so the
        // maximum never drops below the starting lift.
        if (this.maxLiftMultiplier < this.initialLiftMultiplier) {
            this.maxLiftMultiplier = this.initialLiftMultiplier;
        }

        this.poweredTargetUpwardVelocity = clamp(this.poweredTargetUpwardVelocity, 0.05D, 2.0D);
        this.poweredVerticalAcceleration = clamp(this.poweredVerticalAcceleration, 0.0D, 0.6D);
        this.minimumPoweredUpwardVelocity = clamp(this.minimumPoweredUpwardVelocity, 0.0D, 2.0D);
        this.poweredMaxUpwardVelocity = clamp(this.poweredMaxUpwardVelocity, 0.05D, 2.0D);
        this.poweredHorizontalAcceleration = clamp(this.poweredHorizontalAcceleration, 0.0D, 0.5D);
        this.poweredHorizontalBoostStrength = clamp(this.poweredHorizontalBoostStrength, 0.0D, 0.3D);
        this.poweredMaxHorizontalSpeed = clamp(this.poweredMaxHorizontalSpeed, 0.1D, 3.0D);
        this.glideFallSpeedAtEmptyStamina = clamp(this.glideFallSpeedAtEmptyStamina, -1.5D, -0.02D);

        this.rechargeDelayTicks = clamp(this.rechargeDelayTicks, 0, 1200);
        this.rechargeTicksPerTick = clamp(this.rechargeTicksPerTick, 0.05D, 20.0D);
        this.emptyCooldownTicks = clamp(this.emptyCooldownTicks, 0, 1200);
        this.swapWhenFallingNormallyMinFallDistance = clamp(this.swapWhenFallingNormallyMinFallDistance, 0.0D, 256.0D);
        this.groundWingBurstHorizontalSpeed = clamp(this.groundWingBurstHorizontalSpeed, 0.0D, 5.0D);
        this.groundWingBurstUpwardVelocity = clamp(this.groundWingBurstUpwardVelocity, 0.0D, 2.0D);
        this.groundWingBurstCooldownTicks = clamp(this.groundWingBurstCooldownTicks, 0, 200);
        // Uses the already clamped flightTimeTicks as the upper bound, which is why that field is
        // handled first.
        this.groundWingBurstStaminaCost = clamp(this.groundWingBurstStaminaCost, 0.0D, this.flightTimeTicks);
        this.shiftGlideMinHorizontalSpeed = clamp(this.shiftGlideMinHorizontalSpeed, 0.0D, 5.0D);
        this.shiftGlideHandoffForwardSpeed = clamp(this.shiftGlideHandoffForwardSpeed, 0.0D, 5.0D);
        this.shiftGlideHandoffMaxSpeed = clamp(this.shiftGlideHandoffMaxSpeed, 0.1D, 5.0D);
        this.shiftGlideHandoffDownwardVelocity = clamp(this.shiftGlideHandoffDownwardVelocity, -2.0D, 1.0D);
        this.builderFlightStaminaCost = clamp(this.builderFlightStaminaCost, 0.0D, this.flightTimeTicks);
        this.builderFlightHorizontalAcceleration = clamp(this.builderFlightHorizontalAcceleration, 0.0D, 0.5D);
        this.builderFlightMaxHorizontalSpeed = clamp(this.builderFlightMaxHorizontalSpeed, 0.0D, 2.0D);
        this.builderFlightVerticalSpeed = clamp(this.builderFlightVerticalSpeed, 0.0D, 1.0D);
        this.builderFlightDamping = clamp(this.builderFlightDamping, 0.0D, 0.98D);
        this.builderFlightSoundVolume = clamp(this.builderFlightSoundVolume, 0.0D, 4.0D);
        this.builderFlightSoundMinIntervalTicks = clamp(this.builderFlightSoundMinIntervalTicks, 1, 1200);
        this.builderFlightSoundMaxIntervalTicks = clamp(this.builderFlightSoundMaxIntervalTicks, 1, 1200);
        // Example: min 100 and max 50 make max 100, giving a fixed interval instead of an inverted
        // range.
        if (this.builderFlightSoundMaxIntervalTicks < this.builderFlightSoundMinIntervalTicks) {
            this.builderFlightSoundMaxIntervalTicks = this.builderFlightSoundMinIntervalTicks;
        }
        this.builderFlightActiveSoundMinIntervalTicks = clamp(this.builderFlightActiveSoundMinIntervalTicks, 1, 1200);
        this.builderFlightActiveSoundMaxIntervalTicks = clamp(this.builderFlightActiveSoundMaxIntervalTicks, 1, 1200);
        // Same ordering rule for the active interval pair, applied only after both ends have been
        // clamped to 1..1200.
        if (this.builderFlightActiveSoundMaxIntervalTicks < this.builderFlightActiveSoundMinIntervalTicks) {
            this.builderFlightActiveSoundMaxIntervalTicks = this.builderFlightActiveSoundMinIntervalTicks;
        }
        this.wingOpenTransitionTicks = clamp(this.wingOpenTransitionTicks, 1, 200);
        this.wingCloseTransitionTicks = clamp(this.wingCloseTransitionTicks, 1, 200);
        this.wingCloseGraceTicksAfterPowered = clamp(this.wingCloseGraceTicksAfterPowered, 0, 200);
        this.poweredWingFlutterMinOpenAmount = clamp(this.poweredWingFlutterMinOpenAmount, 0.0D, 1.0D);
        this.poweredWingFlutterMaxOpenAmount = clamp(this.poweredWingFlutterMaxOpenAmount, 0.0D, 1.0D);
        // Keeps the flutter range ordered inside 0..1: min 0.6 and max 0.4 give max 0.6.
        if (this.poweredWingFlutterMaxOpenAmount < this.poweredWingFlutterMinOpenAmount) {
            this.poweredWingFlutterMaxOpenAmount = this.poweredWingFlutterMinOpenAmount;
        }
        this.poweredWingFlapCycleTicks = clamp(this.poweredWingFlapCycleTicks, 1, 200);
        this.safetyGlideWingOpenAmount = clamp(this.safetyGlideWingOpenAmount, 0.0D, 1.0D);
        this.exhaustedWingDroopAmount = clamp(this.exhaustedWingDroopAmount, 0.0D, 0.6D);
        this.poweredWingFlapSoundVolume = clamp(this.poweredWingFlapSoundVolume, 0.0D, 4.0D);
        this.poweredWingFlapSoundPitch = clamp(this.poweredWingFlapSoundPitch, 0.01D, 4.0D);
        this.poweredWingFlapSoundCooldownTicks = clamp(this.poweredWingFlapSoundCooldownTicks, -1, 200);
        this.poweredWingFlapSoundStartDelayTicks = clamp(this.poweredWingFlapSoundStartDelayTicks, 0, 200);
        // The lower bound is 1, so this interval is never zero or negative.
        this.poweredFlightDurabilityIntervalTicks = clamp(this.poweredFlightDurabilityIntervalTicks, 1, 12000);
        this.forgivingElytraChestplateSwapTicks = clamp(this.forgivingElytraChestplateSwapTicks, 0, 200);
        this.vanillaGlideKeyCode = clamp(this.vanillaGlideKeyCode, -1, 512);
        this.safetyGlideSoundVolume = clamp(this.safetyGlideSoundVolume, 0.0D, 4.0D);
        this.safetyGlideSoundPitch = clamp(this.safetyGlideSoundPitch, 0.01D, 4.0D);
        this.safetyGlideSoundFadeInTicks = clamp(this.safetyGlideSoundFadeInTicks, 1, 200);
        this.safetyGlideSoundFadeOutTicks = clamp(this.safetyGlideSoundFadeOutTicks, 1, 200);
        this.airGlideSoundVolume = clamp(this.airGlideSoundVolume, 0.0D, 4.0D);
        this.airGlideSoundPitch = clamp(this.airGlideSoundPitch, 0.01D, 4.0D);
        this.airGlideSoundFadeInTicks = clamp(this.airGlideSoundFadeInTicks, 1, 200);
        this.airGlideSoundFadeOutTicks = clamp(this.airGlideSoundFadeOutTicks, 1, 200);
        this.airGlideSoundGraceTicksAfterPowered = clamp(this.airGlideSoundGraceTicksAfterPowered, 0, 600);
        this.landingFoldSoundVolume = clamp(this.landingFoldSoundVolume, 0.0D, 4.0D);
        this.landingFoldSoundPitch = clamp(this.landingFoldSoundPitch, 0.01D, 4.0D);
        this.doABarrelRollExitSmoothingTicks = clamp(this.doABarrelRollExitSmoothingTicks, 0, 200);
    }

    /**
     * If min were greater than max, the outer Math.max would make min win; every call here passes
     * min no greater than max.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double clamp(double value, double min, double max) {
        // NaN and both infinities map to the lower bound rather than the nearer bound, so an
        // infinite groundWingBurstHorizontalSpeed becomes 0.0, not 5.0. Without this check a NaN
        // would pass through Math.max and Math.min unchanged.
        if (!Double.isFinite(value)) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }
}
