// Stand-in for Minecraft's Registry (Minecraft is not served by a registry here): values registered under
// their ids by whoever builds the world.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class Registry<T> {
    private final Map<T, ResourceLocation> keys = new HashMap<>();

    public Holder<T> register(ResourceLocation id, T value) {
        keys.put(value, id);
        return new Holder<>(value);
    }

    /**
     * Null when the value is not registered here.
     */
    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }
}
