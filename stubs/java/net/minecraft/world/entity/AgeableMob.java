// Stand-in for Minecraft's net.minecraft.world.entity.AgeableMob: a mob that grows up.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class AgeableMob extends LivingEntity {
	public AgeableMob(EntityType<?> type, Level level) {
		super(type, level);
	}
}
