/*
 * Checks the client flight sounds by reading the sound manager's record of played instances. It
 * covers wing flaps in powered and builder flight, the looping air-glide sound and its fades, the
 * landing fold, and invalid ids. Each test begins from a fresh session with that record emptied.
 * The expected counts, volumes and timings come from the live config values rather than fixed
 * numbers.
 */
package com.cyvinix.firstclassflying.client;

import static com.cyvinix.firstclassflying.TestGame.B;
import static com.cyvinix.firstclassflying.TestGame.SPACE;
import static com.cyvinix.firstclassflying.TestGame.W;
import static com.cyvinix.firstclassflying.TestGame.client;
import static com.cyvinix.firstclassflying.TestGame.config;
import static com.cyvinix.firstclassflying.TestGame.hold;
import static com.cyvinix.firstclassflying.TestGame.lift;
import static com.cyvinix.firstclassflying.TestGame.release;
import static com.cyvinix.firstclassflying.TestGame.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvinix.firstclassflying.TestGame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FlightSoundsTest {

    @BeforeEach
    void start() {
        TestGame.start(true);
        // Clearing here means only sounds caused by the test are counted.
        client.getSoundManager().played().clear();
    }

    /**
     * Matches on the full id string, in the same form the config stores it.
     */
    private List<SoundInstance> played(String id) {
        return client.getSoundManager().played().stream().filter(sound -> sound.getLocation().toString().equals(id)).toList();
    }

    private List<SoundInstance> flaps() {
        return played(config.poweredWingFlapSoundId);
    }

    /**
     * Fails unless exactly one loop instance was played, so a restarted loop would show up as a
     * second instance.
     */
    private AbstractTickableSoundInstance glideLoop() {
        List<SoundInstance> loops = played(config.airGlideSoundId);
        assertEquals(1, loops.size());
        return (AbstractTickableSoundInstance) loops.get(0);
    }

    @Test
    void poweredFlightFlapsAfterTheStartDelayThenOncePerCooldown() {
        // Holding for exactly the start delay plays nothing; the first flap comes on the next
        // tick.
        hold(SPACE, config.poweredWingFlapSoundStartDelayTicks);
        assertTrue(flaps().isEmpty());
        hold(SPACE, 1);
        assertEquals(1, flaps().size());
        SimpleSoundInstance flap = (SimpleSoundInstance) flaps().get(0);
        assertEquals((float) config.poweredWingFlapSoundVolume, flap.getVolume());
        assertEquals((float) config.poweredWingFlapSoundPitch, flap.getPitch());
        // No second flap plays until a full cooldown has passed since the first.
        hold(SPACE, config.poweredWingFlapSoundCooldownTicks - 1);
        assertEquals(1, flaps().size());
        hold(SPACE, 1);
        assertEquals(2, flaps().size());

        TestGame.start(true);
        config.poweredWingFlapSoundCooldownTicks = 0;
        client.getSoundManager().played().clear();
        // With the cooldown at 0, flaps follow the flap cycle: delay + 2 cycles + 1 ticks covers a
        // flap at delay + 1, one a cycle later and one two cycles later.
        hold(SPACE, config.poweredWingFlapSoundStartDelayTicks + 2 * config.poweredWingFlapCycleTicks + 1);
        assertEquals(3, flaps().size(), "one flap per flap cycle");
    }

    @Test
    void movingBuilderFlightFlapsAtTheBuilderVolumeAndNothingPlaysWithSoundsOff() {
        lift(20.0);
        // One tick of B toggles builder flight, and W then moves the player so the wings flap.
        hold(B, 1);
        release(B);
        hold(W, 10);
        assertFalse(flaps().isEmpty());
        // Builder flaps use the flap volume scaled by the builder sound volume.
        assertEquals((float) (config.poweredWingFlapSoundVolume * config.builderFlightSoundVolume), flaps().get(0).getVolume());

        TestGame.start(true);
        config.flightSoundsEnabled = false;
        client.getSoundManager().played().clear();
        hold(SPACE, 30);
        release(SPACE);
        tick(40);
        // With sounds disabled, neither the flight nor the glide after it plays anything.
        assertTrue(client.getSoundManager().played().isEmpty());
    }

    @Test
    void theAirGlideLoopFadesInAfterPoweredFlightAndOutAfterTheGrace() {
        lift(200.0);
        hold(SPACE, 10);
        assertTrue(played(config.airGlideSoundId).isEmpty(), "not during powered flight");
        release(SPACE);
        // The loop starts at volume 0 one tick after powered flight ends, then rises in equal
        // steps per tick.
        tick(1);
        AbstractTickableSoundInstance loop = glideLoop();
        assertTrue(loop.isLooping());
        assertEquals(0.0F, loop.getVolume());
        tick(3);
        assertEquals(3.0F / config.airGlideSoundFadeInTicks, loop.getVolume(), 1.0E-6);
        tick(3);
        assertEquals((float) config.airGlideSoundVolume, loop.getVolume(), 1.0E-6);

        // Seven ticks have passed since release (1 + 3 + 3), so this step brings the total to the
        // two graces combined, and the loop is still at full volume.
        tick(config.wingCloseGraceTicksAfterPowered + config.airGlideSoundGraceTicksAfterPowered - 7);
        assertEquals((float) config.airGlideSoundVolume, loop.getVolume(), 1.0E-6);
        // One tick past the fade-out length, the loop has stopped and no sound remains active.
        tick(config.airGlideSoundFadeOutTicks + 1);
        assertTrue(loop.isStopped());
        assertTrue(client.getSoundManager().active().isEmpty());
    }

    @Test
    void landingStopsTheLoopAndPlaysTheFoldSoundOnce() {
        lift(3.0);
        hold(SPACE, 2);
        release(SPACE);
        // Ticks until the client player lands, then waits out a fade-out.
        while (!client.player.onGround()) {
            tick(1);
        }
        tick(config.airGlideSoundFadeOutTicks + 2);

        assertEquals(1, played(config.landingFoldSoundId).size());
        assertTrue(glideLoop().isStopped());
        tick(20);
        // Twenty more ticks on the ground play no second fold sound.
        assertEquals(1, played(config.landingFoldSoundId).size());
    }

    @Test
    void theGlideLoopLayersOnPoweredFlightWhenAsked() {
        config.airGlideSoundDuringPoweredFlight = true;
        hold(SPACE, 3);
        assertFalse(glideLoop().isStopped());
    }

    @Test
    void anUnknownOrInvalidSoundIdPlaysNothingAndIsLoggedOnceWithDebugLogging() {
        // One id names no known sound and the other is not a valid id at all, both checked with
        // debug logging on.
        config.debugLogging = true;
        config.poweredWingFlapSoundId = "minecraft:entity.nothing.here";
        config.airGlideSoundId = "Not An Id!";
        config.airGlideSoundDuringPoweredFlight = true;
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            hold(SPACE, 40);
        } finally {
            System.setErr(err);
        }

        assertTrue(client.getSoundManager().played().isEmpty());
        String text = log.toString();
        // Splitting with limit -1 keeps trailing empty parts, so length - 1 counts the matches;
        // each message must appear exactly once over 40 ticks.
        assertEquals(1, text.split("Invalid First Class Flying sound id: minecraft:entity.nothing.here", -1).length - 1, text);
        assertEquals(1, text.split("Invalid First Class Flying sound id: Not An Id!", -1).length - 1, text);
    }
}
