// Stand-in for Minecraft's BlockPos: integer block coordinates.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public record BlockPos(int x, int y, int z) {
    /**
     * Gives new positions with z varying fastest; Minecraft's reuses one mutable position and
     * varies x fastest.
     */
    public static Iterable<BlockPos> betweenClosed(AABB box) {
        List<BlockPos> positions = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX()); x <= (int) Math.floor(box.maxX()); x++) {
            for (int y = (int) Math.floor(box.minY()); y <= (int) Math.floor(box.maxY()); y++) {
                for (int z = (int) Math.floor(box.minZ()); z <= (int) Math.floor(box.maxZ()); z++) {
                    positions.add(new BlockPos(x, y, z));
                }
            }
        }
        return positions;
    }
}
