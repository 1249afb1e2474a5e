// Stand-in for Minecraft's FireworkRocketItem: used while fall flying, it boosts the glide along the look direction.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class FireworkRocketItem extends Item {
    public FireworkRocketItem() {
        super("firework_rocket", EquipmentSlot.MAINHAND, 0, false);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!player.isFallFlying()) {
            return InteractionResult.PASS;
        }
        Vec3 look = player.getViewVector(1.0F);
        // One instant push, and the item is not used up; Minecraft spawns a rocket that boosts
        // over time.
        player.setDeltaMovement(player.getDeltaMovement().add(look.scale(1.5)));
        return InteractionResult.SUCCESS;
    }
}
