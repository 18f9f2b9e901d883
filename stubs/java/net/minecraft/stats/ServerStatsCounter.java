// Stand-in for Minecraft's net.minecraft.stats.ServerStatsCounter: a player's statistics: what the host awards, counted.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class ServerStatsCounter {
	private final Map<StatType<?>, Map<Object, Integer>> values = new HashMap<>();

	public int getValue(StatType<?> type, Object value) {
		return values.getOrDefault(type, Map.of()).getOrDefault(value, 0);
	}

	/**
	 * Counts can wrap past Integer.MAX_VALUE here, while the game caps the sum at that maximum.
	 */
	public <T> void increment(StatType<T> type, T value, int amount) {
		values.computeIfAbsent(type, key -> new HashMap<>()).merge(value, amount, Integer::sum);
	}

	/** The counts by type name and registry id, as the game writes a player's stats file. */
	public Map<String, Map<String, Integer>> toJson() {
		// Type keys are bare names such as mined; the game's file uses minecraft:mined inside a
		// stats object.
		Map<String, Map<String, Integer>> json = new TreeMap<>();
		values.forEach((type, counts) -> counts.forEach((value, count) -> json.computeIfAbsent(type.name(), key -> new TreeMap<>()).put(idOf(value), count)));
		return json;
	}

	public void fromJson(Map<String, Map<String, Integer>> json) {
		values.clear();
		for (StatType<?> type : Stats.TYPES) {
			json.getOrDefault(type.name(), Map.of()).forEach((id, count) -> values.computeIfAbsent(type, key -> new HashMap<>()).put(valueOf(type, id), count));
		}
	}

	private static String idOf(Object value) {
		Identifier id = value instanceof Identifier identifier ? identifier
			: value instanceof Block block ? BuiltInRegistries.BLOCK.getKey(block)
			: value instanceof Item item ? BuiltInRegistries.ITEM.getKey(item)
			: BuiltInRegistries.ENTITY_TYPE.getKey((EntityType<?>) value);
		return id.toString();
	}

	private static Object valueOf(StatType<?> type, String text) {
		Identifier id = Identifier.parse(text);
		if (type == Stats.CUSTOM) {
			return id;
		}
		return type == Stats.BLOCK_MINED ? BuiltInRegistries.BLOCK.getValue(id)
			: type == Stats.ENTITY_KILLED ? BuiltInRegistries.ENTITY_TYPE.getValue(id)
			: BuiltInRegistries.ITEM.getValue(id);
	}
}
