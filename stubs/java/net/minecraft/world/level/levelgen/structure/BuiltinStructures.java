// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.BuiltinStructures: the structure keys.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class BuiltinStructures {
	public static final ResourceKey<Structure> BURIED_TREASURE = key("buried_treasure");
	public static final ResourceKey<Structure> END_CITY = key("end_city");
	public static final ResourceKey<Structure> TRIAL_CHAMBERS = key("trial_chambers");
	public static final ResourceKey<Structure> VILLAGE_DESERT = key("village_desert");
	public static final ResourceKey<Structure> VILLAGE_PLAINS = key("village_plains");
	public static final ResourceKey<Structure> VILLAGE_SAVANNA = key("village_savanna");
	public static final ResourceKey<Structure> VILLAGE_SNOWY = key("village_snowy");
	public static final ResourceKey<Structure> VILLAGE_TAIGA = key("village_taiga");
	/**
	 * Only these eight keys are listed, while Minecraft's BuiltinStructures declares many more,
	 * such as the stronghold, and keeps no such list.
	 */
	public static final List<ResourceKey<Structure>> ALL = List.of(BURIED_TREASURE, END_CITY, TRIAL_CHAMBERS, VILLAGE_DESERT, VILLAGE_PLAINS, VILLAGE_SAVANNA, VILLAGE_SNOWY, VILLAGE_TAIGA);

	private BuiltinStructures() {
	}

	private static ResourceKey<Structure> key(String path) {
		return ResourceKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace(path));
	}
}
