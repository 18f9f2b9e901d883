// Stand-in for Minecraft's net.minecraft.world.entity.animal.bee.Bee.
package net.minecraft.world.entity.animal.bee;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/**
 * Keeps none of the game's bee behaviour, only type and level.
 */
public class Bee extends Animal {
	public Bee(EntityType<?> type, Level level) {
		super(type, level);
	}
}
