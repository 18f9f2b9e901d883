// Stand-in for Minecraft's net.minecraft.world.entity.animal.equine.Horse.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Keeps none of the game's horse behaviour, only type and level.
 */
public class Horse extends AbstractHorse {
	public Horse(EntityType<?> type, Level level) {
		super(type, level);
	}
}
