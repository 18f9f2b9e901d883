// Stand-in for Minecraft's net.minecraft.world.entity.animal.fox.Fox.
package net.minecraft.world.entity.animal.fox;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/**
 * Keeps none of the game's fox behaviour, only type and level.
 */
public class Fox extends Animal {
	public Fox(EntityType<?> type, Level level) {
		super(type, level);
	}
}
