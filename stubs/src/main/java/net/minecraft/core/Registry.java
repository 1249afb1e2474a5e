// Stand-in for Minecraft's Registry: entries by id, looked up by id or by resource key.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Registry<T> {
    private final Map<Identifier, Holder<T>> entries = new HashMap<>();

    public T register(Identifier id, T value) {
        entries.put(id, new Holder.Direct<>(value));
        return value;
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(entries.get(id)).map(Holder::value);
    }

    public Holder<T> getOrThrow(ResourceKey<T> key) {
        Holder<T> holder = entries.get(key.identifier());
        if (holder == null) {
            // Throws NoSuchElementException here, where Minecraft throws IllegalStateException for
            // a missing element.
            throw new NoSuchElementException("Missing registry entry " + key.identifier());
        }
        return holder;
    }
}
