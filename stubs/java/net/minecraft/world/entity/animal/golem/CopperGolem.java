// Stand-in for Minecraft's net.minecraft.world.entity.animal.golem.CopperGolem.
package net.minecraft.world.entity.animal.golem;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Extends LivingEntity directly; the game's copper golem sits under a golem class.
 */
public class CopperGolem extends LivingEntity {
	public CopperGolem(EntityType<?> type, Level level) {
		super(type, level);
	}
}
