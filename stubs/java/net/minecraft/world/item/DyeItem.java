// Stand-in for Minecraft's net.minecraft.world.item.DyeItem: a dye.
package net.minecraft.world.item;

public class DyeItem extends Item {
	public DyeItem(String path) {
		super(path);
	}
}
