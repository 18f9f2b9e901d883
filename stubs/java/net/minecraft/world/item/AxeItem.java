// Stand-in for Minecraft's net.minecraft.world.item.AxeItem: an axe.
package net.minecraft.world.item;

public class AxeItem extends Item {
	public AxeItem(String path) {
		super(path);
	}
}
