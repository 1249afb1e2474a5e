// Stand-in for Minecraft's AvatarRenderer: the target class of PlayerEntityRendererMixin (not woven here).
package net.minecraft.client.renderer.entity.player;

public class AvatarRenderer {
}
