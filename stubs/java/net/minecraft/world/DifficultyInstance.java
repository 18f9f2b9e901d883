// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance: a place's difficulty.
package net.minecraft.world;

public final class DifficultyInstance {
}
