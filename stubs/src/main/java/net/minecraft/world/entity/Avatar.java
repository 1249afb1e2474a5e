// Stand-in for Minecraft's Avatar: the player-shaped living entity that AvatarRenderer draws.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public abstract class Avatar extends LivingEntity {
    protected Avatar(UUID uuid, String name, Level level) {
        super(uuid, name, level);
    }
}
