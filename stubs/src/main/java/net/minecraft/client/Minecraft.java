// Stand-in for Minecraft's client: the window, options, sound manager, screen, and the connection of the one local
// player to a stand-in server. tick() moves the local player, ticks sounds, then fires END_CLIENT_TICK.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public Component disconnectReason;
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private ServerGamePacketListenerImpl connection;
    private boolean paused;

    public static Minecraft getInstance() {
        // Created lazily on first call, unlike the game, whose single instance exists before
        // anything asks for it.
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public boolean isPaused() {
        return paused;
    }

    public ServerGamePacketListenerImpl getConnection() {
        return connection;
    }

    public void setScreen(Screen screen) {
        // The old screen gets no removed() call, and null never opens a title or death screen as
        // Minecraft's setScreen does.
        this.screen = screen;
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    // Connects the local player to a server; returns the server's copy, or null when the server refused it.
    public ServerPlayer connect(MinecraftServer server) {
        UUID uuid = UUID.randomUUID();
        level = new ClientLevel();
        player = new LocalPlayer(uuid, "Player", level);
        disconnectReason = null;
        ServerPlayer serverPlayer =
                server.placeNewPlayer(uuid, "Player", ClientPlayNetworking.getGlobalReceivers(), this);
        return connection == null ? null : serverPlayer;
    }

    public void joined(ServerGamePacketListenerImpl connection) {
        this.connection = connection;
    }

    public void disconnect() {
        if (connection != null) {
            connection.disconnect(Component.literal("Disconnected"));
        }
    }

    public void disconnected(Component reason) {
        connection = null;
        player = null;
        level = null;
        disconnectReason = reason;
    }

    public void tick() {
        if (player != null) {
            player.tick();
        }
        soundManager.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
