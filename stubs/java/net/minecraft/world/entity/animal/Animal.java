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

	public void setInLove(Player player) {
		loveCause = player instanceof ServerPlayer serverPlayer ? serverPlayer : null;
	}

	public ServerPlayer getLoveCause() {
		return loveCause;
	}

	/** The host breeds two animals in love: the child joins the level. */
	public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
		AgeableMob child = (AgeableMob) getType().create(level);
		finalizeSpawnChildFromBreeding(level, partner, child);
	}

	public void finalizeSpawnChildFromBreeding(ServerLevel level, Animal partner, AgeableMob child) {
		level.addFreshEntity(child);
	}
}
