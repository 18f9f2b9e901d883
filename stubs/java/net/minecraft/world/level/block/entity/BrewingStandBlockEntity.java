// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BrewingStandBlockEntity: a brewing stand's slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

public class BrewingStandBlockEntity extends BlockEntity {
	/**
	 * Slots stay empty here, unlike the game's fillable stand.
	 */
	private final ItemStack[] items = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};

	public BrewingStandBlockEntity(BlockPos pos) {
		super(pos);
	}

	public ItemStack getItem(int slot) {
		return items[slot];
	}
}
