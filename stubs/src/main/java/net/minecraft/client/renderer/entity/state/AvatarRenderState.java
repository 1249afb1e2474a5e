// Stand-in for Minecraft's AvatarRenderState: the pose fields PlayerEntityRendererMixin sets.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState {
    public float walkAnimationSpeed;
    public float walkAnimationPos;
    public float speedValue;
    public boolean isCrouching;
    public boolean isFallFlying;
    public float fallFlyingTimeInTicks;
    public float elytraRotX;
    public float elytraRotY;
    public float elytraRotZ;
}
