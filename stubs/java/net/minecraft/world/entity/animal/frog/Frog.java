// Stand-in for Minecraft's net.minecraft.world.entity.animal.frog.Frog.
package net.minecraft.world.entity.animal.frog;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/**
 * Keeps none of the game's frog behaviour, only type and level.
 */
public class Frog extends Animal {
	public Frog(EntityType<?> type, Level level) {
		super(type, level);
	}
}
