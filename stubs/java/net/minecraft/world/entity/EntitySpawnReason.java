// Stand-in for Minecraft's net.minecraft.world.entity.EntitySpawnReason: why an entity spawned.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
	NATURAL, CHUNK_GENERATION, LOAD, SPAWNER, BREEDING, COMMAND, SPAWN_ITEM_USE
}
