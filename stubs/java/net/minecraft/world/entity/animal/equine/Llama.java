// Stand-in for Minecraft's net.minecraft.world.entity.animal.equine.Llama.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Extends AbstractHorse directly; the game's llama is a chested horse.
 */
public class Llama extends AbstractHorse {
	public Llama(EntityType<?> type, Level level) {
		super(type, level);
	}
}
