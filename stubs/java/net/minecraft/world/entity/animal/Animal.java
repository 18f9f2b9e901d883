// Stand-in for Minecraft's net.minecraft.world.entity.animal.Animal: an animal (no start verb breeds one, so none is in love).
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Animal extends AgeableMob {
	public Animal(EntityType<?> type, Level level) {
		super(type, level);
	}

	public ServerPlayer getLoveCause() {
		return null;
	}

	public void finalizeSpawnChildFromBreeding(ServerLevel level, Animal partner, AgeableMob child) {
		level.addFreshEntity(child);
	}
}
