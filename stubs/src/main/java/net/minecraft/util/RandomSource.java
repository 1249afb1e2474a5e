// Stand-in for Minecraft's RandomSource: the mod only hands one to each sound instance it creates.
package net.minecraft.util;

public final class RandomSource {
    private RandomSource() {
    }

    public static RandomSource create() {
        return new RandomSource();
    }
}
