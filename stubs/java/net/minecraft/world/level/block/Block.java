// Stand-in for Minecraft's net.minecraft.world.level.block.Block: a kind of block, known by its id.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
	private final String path;
	private final BlockState defaultState;

	public Block(String path) {
		this.path = path;
		this.defaultState = new BlockState(this, 0);
	}

	public String path() {
		return path;
	}

	public BlockState defaultBlockState() {
		return defaultState;
	}

	public Item asItem() {
		// Looks the item up by the block's id, unlike Minecraft, which maps each block to its
		// item.
		Item item = BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(path));
		return item == null ? Items.AIR : item;
	}
}
