// Stand-in for Minecraft's Camera: each frame's setup follows the entity's look; the view's yaw, pitch and rotation.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.joml.Quaternionf;

public class Camera {
    private final Quaternionf rotation = new Quaternionf();
    private float yRot;
    private float xRot;

    public void setup(Level level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        setRotation(entity.getYRot(), entity.getXRot(), 0.0F);
    }

    public void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), -roll);
    }

    public float yaw() {
        return yRot;
    }

    public float xRot() {
        return xRot;
    }

    public Quaternionf rotation() {
        return rotation;
    }
}
