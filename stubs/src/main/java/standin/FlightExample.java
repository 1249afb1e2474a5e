// The start: plays the host's part only. The stand-in loader launches the mods from fabric.mod.json, a stand-in
// server starts, the stand-in client joins as a player wearing an elytra, holds space for 30 ticks, lets go and ticks
// until the player lands, printing what the mod computed each tick.
package standin;

import com.cyvinix.firstclassflying.api.FirstClassFlyingApi;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class FlightExample {
    private static final int SPACE = 32;

    private FlightExample() {
    }

    public static void main(String[] args) {
        FabricLoader.getInstance().launch(Path.of("run"), true);
        MinecraftServer server = new MinecraftServer(true);
        Minecraft client = Minecraft.getInstance();
        ServerPlayer player = client.connect(server);
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA));

        System.out.println("tick  height  vertical-speed  server-state  client-state");
        client.getWindow().press(SPACE);
        int tick = 0;
        do {
            if (tick == 30) {
                client.getWindow().release(SPACE);
            }
            client.tick();
            server.tick();
            tick++;
            System.out.printf("%4d  %6.2f  %14.3f  %-14s  %s%n", tick, player.getY(), player.getDeltaMovement().y,
                    FirstClassFlyingApi.getVisualState(player), FirstClassFlyingApi.getVisualState(client.player));
        } while ((tick <= 30 || !player.onGround()) && tick < 400);
    }
}
