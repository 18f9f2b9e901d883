// Stand-in for Minecraft's net.minecraft.world.entity.animal.golem.SnowGolem.
package net.minecraft.world.entity.animal.golem;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Extends LivingEntity directly; the game's snow golem sits under a golem class.
 */
public class SnowGolem extends LivingEntity {
	public SnowGolem(EntityType<?> type, Level level) {
		super(type, level);
	}
}
