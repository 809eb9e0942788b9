// Stand-in for Minecraft's Biome (Minecraft is not served by a registry here): a plain value that biome
// registries and holders carry.
package net.minecraft.world.level.biome;

public final class Biome {
}
