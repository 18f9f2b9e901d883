// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState: the fluid in a block.
package net.minecraft.world.level.material;

public record FluidState(boolean isSource) {
}
