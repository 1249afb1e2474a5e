// Stand-in for Minecraft's Entity: position, velocity, look and the plain movement each side runs on its own copy:
// position += velocity, then gravity 0.08 and drag 0.98; the ground is y = 0.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final double GRAVITY = 0.08;
    private static final double DRAG = 0.98;

    private final UUID uuid;
    private final String name;
    private final Level level;
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround = true;
    private float yRot;
    private float xRot;
    private boolean removed;
    public double fallDistance;
    public boolean needsSync;
    public int tickCount;
    public boolean inWater;
    public boolean inLava;

    protected Entity(UUID uuid, String name, Level level) {
        this.uuid = uuid;
        this.name = name;
        this.level = level;
    }

    public void tick() {
        tickCount++;
        x += deltaMovement.x;
        y += deltaMovement.y;
        z += deltaMovement.z;
        if (deltaMovement.y < 0.0 && y > 0.0) {
            fallDistance -= deltaMovement.y;
        }
        // Applies 0.98 drag to all three axes; Minecraft's living entities use 0.91 horizontally,
        // scaled by block friction on ground.
        deltaMovement = new Vec3(deltaMovement.x * DRAG, (deltaMovement.y - GRAVITY) * DRAG, deltaMovement.z * DRAG);
        boolean wasOnGround = onGround;
        onGround = y <= 0.0;
        if (onGround) {
            y = 0.0;
            deltaMovement = new Vec3(deltaMovement.x, Math.max(0.0, deltaMovement.y), deltaMovement.z);
            if (!wasOnGround) {
                land();
            }
        }
    }

    protected void land() {
        fallDistance = 0.0;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Level level() {
        return level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.onGround = y <= 0.0;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public boolean onGround() {
        return onGround;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /**
     * partialTick is ignored here; Minecraft interpolates the pitch and yaw with it.
     */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public AABB getBoundingBox() {
        // The same 0.6 by 1.8 box for every entity; Minecraft sizes it per entity type.
        return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    public boolean isInWater() {
        return inWater;
    }

    public boolean isInLava() {
        return inLava;
    }

    public void resetFallDistance() {
        fallDistance = 0.0;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        removed = true;
    }
}
