// Stand-in for Minecraft's net.minecraft.world.entity.animal.equine.Donkey.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Extends AbstractHorse directly; the game's donkey is a chested horse.
 */
public class Donkey extends AbstractHorse {
	public Donkey(EntityType<?> type, Level level) {
		super(type, level);
	}
}
