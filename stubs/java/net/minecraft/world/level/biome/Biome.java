// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome: a biome (the world registry keys it).
package net.minecraft.world.level.biome;

public final class Biome {
}
