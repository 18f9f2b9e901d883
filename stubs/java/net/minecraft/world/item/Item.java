// Stand-in for Minecraft's net.minecraft.world.item.Item: a kind of item, known by its id, with its data components.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.food.FoodProperties;

public class Item {
	private final String path;
	private final DataComponentMap components;

	public Item(String path) {
		this(path, null);
	}

	public Item(String path, FoodProperties food) {
		this.path = path;
		this.components = new DataComponentMap(food);
	}

	public String path() {
		return path;
	}

	public DataComponentMap components() {
		return components;
	}

	public ItemStack getDefaultInstance() {
		return new ItemStack(this);
	}

	/** The English name the game's language file gives the item. */
	public Component getName() {
		return Component.literal(EntityType.englishName(path));
	}
}
