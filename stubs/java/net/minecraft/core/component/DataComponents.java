// Stand-in for Minecraft's net.minecraft.core.component.DataComponents: the item data component types the code reads.
package net.minecraft.core.component;

import net.minecraft.world.food.FoodProperties;

public final class DataComponents {
	public static final DataComponentType<FoodProperties> FOOD = new DataComponentType<>();

	private DataComponents() {
	}
}
