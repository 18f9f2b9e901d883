// Stand-in for Minecraft's net.minecraft.world.level.BaseSpawner: what a spawner spawns.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class BaseSpawner {
	private final EntityType<?> spawnedType;
	private Entity displayEntity;

	public BaseSpawner(EntityType<?> spawnedType) {
		this.spawnedType = spawnedType;
	}

	/**
	 * Uses one fixed type, while Minecraft builds it from the spawner's spawn data.
	 */
	public Entity getOrCreateDisplayEntity(Level level, BlockPos pos) {
		if (displayEntity == null) {
			displayEntity = spawnedType.create(level);
		}
		return displayEntity;
	}
}
