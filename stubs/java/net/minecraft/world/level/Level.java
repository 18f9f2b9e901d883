// Stand-in for Minecraft's net.minecraft.world.level.Level: a dimension: its blocks, block entities and entities (all in plains).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class Level {
	public static final ResourceKey<Level> OVERWORLD = key("overworld");
	public static final ResourceKey<Level> NETHER = key("the_nether");
	public static final ResourceKey<Level> END = key("the_end");

	private final ResourceKey<Level> dimension;
	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
	private final List<Entity> entities = new ArrayList<>();

	public Level(ResourceKey<Level> dimension) {
		this.dimension = dimension;
	}

	private static ResourceKey<Level> key(String path) {
		return ResourceKey.create(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension")), Identifier.withDefaultNamespace(path));
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	public boolean isClientSide() {
		return false;
	}

	public int getMinY() {
		// -64 for every dimension here; the game's nether and end start at 0.
		return -64;
	}

	public BlockState getBlockState(BlockPos pos) {
		return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
	}

	public void setBlock(BlockPos pos, BlockState state) {
		blocks.put(pos, state);
	}

	public BlockEntity getBlockEntity(BlockPos pos) {
		return blockEntities.get(pos);
	}

	public void removeBlock(BlockPos pos) {
		blocks.remove(pos);
		blockEntities.remove(pos);
	}

	public Holder<Biome> getBiome(BlockPos pos) {
		// Plains everywhere here, in every dimension.
		return RegistryAccess.WORLD.lookupOrThrow(Registries.BIOME).getOrThrow(Biomes.PLAINS);
	}

	public RegistryAccess registryAccess() {
		return RegistryAccess.WORLD;
	}

	public List<Entity> entities() {
		return entities;
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
		// Tests each entity's position only, where the game tests whether its bounding box touches
		// the box.
		return entities.stream().filter(type::isInstance).map(type::cast).filter(entity -> box.contains(entity.position())).toList();
	}

	/**
	 * A negative distance finds nobody here, though the game reads it as no limit.
	 */
	public Player getNearestPlayer(Entity entity, double distance) {
		Player nearest = null;
		for (Entity candidate : entities) {
			if (candidate instanceof Player player && player.position().distanceTo(entity.position()) <= distance
				&& (nearest == null || player.position().distanceTo(entity.position()) < nearest.position().distanceTo(entity.position()))) {
				nearest = player;
			}
		}
		return nearest;
	}
}
