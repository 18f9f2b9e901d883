// Stand-in for Minecraft's net.minecraft.world.InteractionResult: the result of an interaction.
package net.minecraft.world;

public enum InteractionResult {
	SUCCESS, PASS
}
