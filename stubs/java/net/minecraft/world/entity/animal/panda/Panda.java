// Stand-in for Minecraft's net.minecraft.world.entity.animal.panda.Panda.
package net.minecraft.world.entity.animal.panda;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/**
 * Keeps none of the game's panda behaviour, only type and level.
 */
public class Panda extends Animal {
	public Panda(EntityType<?> type, Level level) {
		super(type, level);
	}
}
