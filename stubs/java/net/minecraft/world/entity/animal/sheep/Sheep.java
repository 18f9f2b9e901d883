// Stand-in for Minecraft's net.minecraft.world.entity.animal.sheep.Sheep.
package net.minecraft.world.entity.animal.sheep;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Sheep extends Animal {
	public Sheep(EntityType<?> type, Level level) {
		super(type, level);
	}

	private DyeColor color = DyeColor.WHITE;

	public DyeColor getColor() {
		return color;
	}

	public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason spawnReason, SpawnGroupData spawnGroupData) {
		// Returns the data unchanged; the game also picks the sheep's wool colour here.
		return spawnGroupData;
	}
}
