// Stand-in for Minecraft's net.minecraft.world.level.biome.Biomes: the biome keys.
package net.minecraft.world.level.biome;

import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Biomes {
	public static final ResourceKey<Biome> PLAINS = key("plains");
	public static final ResourceKey<Biome> SWAMP = key("swamp");
	public static final ResourceKey<Biome> MANGROVE_SWAMP = key("mangrove_swamp");
	public static final ResourceKey<Biome> MUSHROOM_FIELDS = key("mushroom_fields");
	public static final ResourceKey<Biome> NETHER_WASTES = key("nether_wastes");
	public static final ResourceKey<Biome> SOUL_SAND_VALLEY = key("soul_sand_valley");
	public static final ResourceKey<Biome> CRIMSON_FOREST = key("crimson_forest");
	public static final ResourceKey<Biome> WARPED_FOREST = key("warped_forest");
	public static final ResourceKey<Biome> BASALT_DELTAS = key("basalt_deltas");
	public static final ResourceKey<Biome> THE_END = key("the_end");
	/**
	 * Only these ten keys are listed, while Minecraft's Biomes declares many more and keeps no
	 * such list.
	 */
	public static final List<ResourceKey<Biome>> ALL = List.of(PLAINS, SWAMP, MANGROVE_SWAMP, MUSHROOM_FIELDS, NETHER_WASTES, SOUL_SAND_VALLEY, CRIMSON_FOREST, WARPED_FOREST, BASALT_DELTAS, THE_END);

	private Biomes() {
	}

	private static ResourceKey<Biome> key(String path) {
		return ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(path));
	}
}
