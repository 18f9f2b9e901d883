// Stand-in for Minecraft's net.minecraft.world.entity.animal.Animal: an animal that breeds.
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Animal extends AgeableMob {
	private ServerPlayer loveCause;

	public Animal(EntityType<?> type, Level level) {
		super(type, level);
	}

	public ServerPlayer getLoveCause() {
		return loveCause;
	}

	public void finalizeSpawnChildFromBreeding(ServerLevel level, Animal partner, AgeableMob child) {
		level.addFreshEntity(child);
	}
}
