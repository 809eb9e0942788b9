// Stand-in for Minecraft's ResourceKey (Minecraft is not served by a registry here): the key of a registry,
// typed by what that registry holds.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
