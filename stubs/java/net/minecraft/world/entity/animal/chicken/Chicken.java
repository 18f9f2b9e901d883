// Stand-in for Minecraft's net.minecraft.world.entity.animal.chicken.Chicken.
package net.minecraft.world.entity.animal.chicken;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/**
 * Keeps none of the game's chicken behaviour, only type and level.
 */
public class Chicken extends Animal {
	public Chicken(EntityType<?> type, Level level) {
		super(type, level);
	}
}
