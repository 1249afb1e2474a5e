// Stand-in for Minecraft's Holder: a registry entry with its value.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    record Direct<T>(T value) implements Holder<T> {
    }
}
