// Stand-in for Minecraft 26.1's Camera: the view's yaw, pitch and rotation, set each frame by setRotation.
package net.minecraft.client;

import org.joml.Quaternionf;

public class Camera {
    private final Quaternionf rotation = new Quaternionf();
    private float yRot;
    private float xRot;

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - yRot * (float) (Math.PI / 180.0), -xRot * (float) (Math.PI / 180.0), 0.0F);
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
