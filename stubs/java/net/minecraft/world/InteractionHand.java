// Stand-in for Minecraft's net.minecraft.world.InteractionHand: the hands.
package net.minecraft.world;

public enum InteractionHand {
	MAIN_HAND, OFF_HAND
}
