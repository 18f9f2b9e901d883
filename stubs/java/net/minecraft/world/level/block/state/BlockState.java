// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: a block in the world (its block and, for crops, its age).
package net.minecraft.world.level.block.state;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
	private final Block block;
	private final int age;

	public BlockState(Block block, int age) {
		this.block = block;
		this.age = age;
	}

	public Block getBlock() {
		return block;
	}

	public int age() {
		return age;
	}

	public boolean is(Block other) {
		return block == other;
	}

	public boolean is(TagKey<Block> tag) {
		return tag.contains(BuiltInRegistries.BLOCK.getKey(block));
	}

	public FluidState getFluidState() {
		// Only the water block has water here; waterlogged blocks count as dry, unlike the game.
		return new FluidState(block == Blocks.WATER);
	}

	public boolean isAir() {
		return block == Blocks.AIR;
	}
}
