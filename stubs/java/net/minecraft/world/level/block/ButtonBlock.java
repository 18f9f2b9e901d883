// Stand-in for Minecraft's net.minecraft.world.level.block.ButtonBlock: a button.
package net.minecraft.world.level.block;

public class ButtonBlock extends Block {
	public ButtonBlock(String path) {
		super(path);
	}
}
