// Stand-in for Minecraft's net.minecraft.world.level.block.entity.SpawnerBlockEntity: a spawner's block entity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BaseSpawner;

public class SpawnerBlockEntity extends BlockEntity {
	private final BaseSpawner spawner;

	/**
	 * Minecraft's takes a block state, not a spawned type.
	 */
	public SpawnerBlockEntity(BlockPos pos, EntityType<?> spawnedType) {
		super(pos);
		this.spawner = new BaseSpawner(spawnedType);
	}

	public BaseSpawner getSpawner() {
		return spawner;
	}
}
