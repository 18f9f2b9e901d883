// Stand-in for Minecraft's net.minecraft.world.entity.animal.dolphin.Dolphin.
package net.minecraft.world.entity.animal.dolphin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/**
 * Keeps none of the game's dolphin behaviour, only type and level.
 */
public class Dolphin extends Animal {
	public Dolphin(EntityType<?> type, Level level) {
		super(type, level);
	}
}
