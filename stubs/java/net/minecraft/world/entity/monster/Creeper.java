// Stand-in for Minecraft's net.minecraft.world.entity.monster.Creeper.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Creeper extends LivingEntity {
	public Creeper(EntityType<?> type, Level level) {
		super(type, level);
	}

	/**
	 * Always false here; the game reads the creeper's charged flag.
	 */
	public boolean isPowered() {
		return false;
	}
}
