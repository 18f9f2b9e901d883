// Stand-in for Minecraft's net.minecraft.world.level.block.CropBlock: a crop that grows through its ages.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class CropBlock extends Block {
	public static final int MAX_AGE = 7;

	public CropBlock(String path) {
		super(path);
	}

	public BlockState getStateForAge(int age) {
		return new BlockState(this, age);
	}

	public boolean isMaxAge(BlockState state) {
		return state.age() >= MAX_AGE;
	}
}
