/*
 * Checks how the JSON config file in the launched game directory is loaded and written. It covers
 * the defaults written at launch, the clamping of bad numbers with the corrected values written
 * back, and a file that is not JSON. The tests overwrite the shared file, so any later reader sees
 * whatever the last test left in it.
 */
package com.cyvinix.firstclassflying.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvinix.firstclassflying.TestGame;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FirstClassFlyingConfigTest {
    private static Path file;

    @BeforeAll
    static void launch() {
        TestGame.launch();
        file = TestGame.gameDir.resolve("config/first_class_flying.json");
    }

    @Test
    void launchWritesTheDefaultsIntoTheGameDir() throws Exception {
        JsonObject written = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(77, written.get("flightTimeTicks").getAsInt());
        assertEquals(0.875, written.get("poweredMaxHorizontalSpeed").getAsDouble());
        assertEquals("minecraft:entity.phantom.flap", written.get("poweredWingFlapSoundId").getAsString());
        // The file holds one entry per public config field, no more and no fewer.
        assertEquals(new FirstClassFlyingConfig().getClass().getFields().length, written.size());
    }

    @Test
    void outOfRangeAndNonFiniteNumbersAreClampedAndWrittenBack() throws Exception {
        // 5 ticks is raised to 20, NaN becomes 0.05, a max lift below the initial lift is raised
        // to match it, Infinity becomes -1.5, and a max interval below the min interval is raised
        // to 90.
        Files.writeString(file, "{\"flightTimeTicks\": 5, \"groundTakeoffVelocity\": NaN,"
                + " \"initialLiftMultiplier\": 2.0, \"maxLiftMultiplier\": 1.0, \"glideFallSpeedAtEmptyStamina\": Infinity,"
                + " \"builderFlightSoundMinIntervalTicks\": 90, \"builderFlightSoundMaxIntervalTicks\": 50}");

        FirstClassFlyingConfig config = FirstClassFlyingConfig.load();

        assertEquals(20, config.flightTimeTicks);
        assertEquals(0.05, config.groundTakeoffVelocity);
        assertEquals(2.0, config.maxLiftMultiplier);
        assertEquals(-1.5, config.glideFallSpeedAtEmptyStamina);
        assertEquals(90, config.builderFlightSoundMaxIntervalTicks);
        // load also rewrites the file with the corrected values.
        JsonObject written = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(20, written.get("flightTimeTicks").getAsInt());
        assertEquals(0.05, written.get("groundTakeoffVelocity").getAsDouble());
    }

    @Test
    void aFileThatIsNotJsonLeavesTheDefaultsAndLogsAWarning() throws Exception {
        Files.writeString(file, "flight time = 5");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        FirstClassFlyingConfig config;
        try {
            config = FirstClassFlyingConfig.load();
        } finally {
            System.setErr(err);
        }

        // Unreadable content keeps the default flight time of 77, logs a warning and leaves the
        // file as it was.
        assertEquals(77, config.flightTimeTicks);
        assertTrue(log.toString().contains("WARN") && log.toString().contains("Failed to read"), log.toString());
        assertEquals("flight time = 5", Files.readString(file));
    }
}
