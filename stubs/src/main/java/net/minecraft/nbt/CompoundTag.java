// Stand-in for Minecraft's CompoundTag: named NBT values.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class CompoundTag implements Tag {
    private final Map<String, Object> values = new HashMap<>();

    public Optional<CompoundTag> getCompound(String key) {
        return values.get(key) instanceof CompoundTag tag ? Optional.of(tag) : Optional.empty();
    }

    /**
     * Stores a Boolean object; Minecraft stores a byte tag.
     */
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void put(String key, Tag value) {
        values.put(key, value);
    }
}
