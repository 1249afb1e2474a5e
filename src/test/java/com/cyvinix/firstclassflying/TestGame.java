/*
 * Test helpers that share one client across tests and give each test a fresh server: start sets up
 * a session, then lift, hold, release and tick move the player and advance time. The public static
 * fields hold the live objects the tests read; launch or start must run first, since the other
 * helpers use client, server and player without checking them.
 */
package com.cyvinix.firstclassflying;

import com.cyvinix.firstclassflying.config.FirstClassFlyingConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

// The game as a player starts it: the loader launches the mod once per JVM, in a temporary game dir; each test gets
// default settings, a new server and the client joined as a player wearing an elytra.
public final class TestGame {
    /**
     * Key codes as passed to the window's press and release; start releases all four so no key
     * stays held from an earlier test.
     */
    public static final int SPACE = 32;
    public static final int SHIFT = 340;
    public static final int W = 87;
    public static final int B = 66;

    /**
     * Null until the first launch, which is how launch knows to do its setup only once.
     */
    public static Path gameDir;
    public static MinecraftServer server;
    public static Minecraft client;
    public static ServerPlayer player;
    public static FirstClassFlyingConfig config;

    private TestGame() {
    }

    public static void launch() {
        if (gameDir == null) {
            try {
                gameDir = Files.createTempDirectory("fcf-game");
            } catch (IOException exception) {
                throw new IllegalStateException(exception);
            }
            FabricLoader.getInstance().launch(gameDir, true);
            client = Minecraft.getInstance();
        }
    }

    public static ServerPlayer start(boolean serverHasMod) {
        launch();
        resetConfig();
        // Drops the previous test's connection before the new server is made.
        if (client.getConnection() != null) {
            client.disconnect();
        }
        for (int key : new int[] {SPACE, SHIFT, W, B}) {
            client.getWindow().release(key);
        }
        client.tick();
        server = new MinecraftServer(serverHasMod);
        player = client.connect(server);
        // connect may return null; then no elytra is given and start returns null.
        if (player != null) {
            player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA));
        }
        return player;
    }

    /**
     * Moves the server player and the client player alike, so both sides agree on the height.
     */
    public static void lift(double height) {
        player.setPos(0.0, height, 0.0);
        client.player.setPos(0.0, height, 0.0);
    }

    /**
     * Each round ticks the client before the server; the tests count these rounds as ticks.
     */
    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            client.tick();
            server.tick();
        }
    }

    /**
     * The key stays down after the ticks until release is called or the next start releases it.
     */
    public static void hold(int key, int ticks) {
        client.getWindow().press(key);
        tick(ticks);
    }

    public static void release(int key) {
        client.getWindow().release(key);
    }

    /**
     * Copies every public field from a fresh default instance into the live config object, so
     * anything holding that same object sees the defaults.
     */
    public static void resetConfig() {
        config = FirstClassFlyingMod.config();
        FirstClassFlyingConfig defaults = new FirstClassFlyingConfig();
        try {
            for (Field field : FirstClassFlyingConfig.class.getFields()) {
                field.set(config, field.get(defaults));
            }
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
