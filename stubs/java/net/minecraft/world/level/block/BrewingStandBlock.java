// Stand-in for Minecraft's net.minecraft.world.level.block.BrewingStandBlock: the brewing stand.
package net.minecraft.world.level.block;

public class BrewingStandBlock extends Block {
	public BrewingStandBlock(String path) {
		super(path);
	}
}
