// Stand-in for Minecraft's Blocks: air and the cobweb the mod checks for.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block();
    public static final Block COBWEB = new Block();

    private Blocks() {
    }
}
