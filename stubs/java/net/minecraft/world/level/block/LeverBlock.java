// Stand-in for Minecraft's net.minecraft.world.level.block.LeverBlock: a lever.
package net.minecraft.world.level.block;

public class LeverBlock extends Block {
	public LeverBlock(String path) {
		super(path);
	}
}
