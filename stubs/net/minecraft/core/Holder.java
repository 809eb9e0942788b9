// Stand-in for Minecraft's Holder (Minecraft is not served by a registry here): a registered value and the
// tags that whoever builds the world has bound to it.
package net.minecraft.core;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.tags.TagKey;

public final class Holder<T> {
    private final T value;
    private final Set<TagKey<T>> tags = new HashSet<>();

    Holder(T value) {
        this.value = value;
    }

    public T value() {
        return value;
    }

    public boolean is(TagKey<T> tag) {
        return tags.contains(tag);
    }

    @SafeVarargs
    public final Holder<T> bind(TagKey<T>... tags) {
        this.tags.addAll(List.of(tags));
        return this;
    }
}
