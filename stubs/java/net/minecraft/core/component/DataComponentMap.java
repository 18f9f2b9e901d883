// Stand-in for Minecraft's net.minecraft.core.component.DataComponentMap: an item's data components (here: its food properties).
package net.minecraft.core.component;

import net.minecraft.world.food.FoodProperties;

public final class DataComponentMap {
	private final FoodProperties food;

	public DataComponentMap(FoodProperties food) {
		this.food = food;
	}

	@SuppressWarnings("unchecked")
	public <T> T get(DataComponentType<T> type) {
		// Holds food only; any other type gives null.
		return type == DataComponents.FOOD ? (T) food : null;
	}
}
