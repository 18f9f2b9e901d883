// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueOutput: saved values kept in a map.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;

public class ValueOutput {
	private final Map<String, Object> values = new LinkedHashMap<>();

	/**
	 * Minecraft's ValueOutput has no such accessor.
	 */
	public Map<String, Object> values() {
		return values;
	}

	public void putString(String key, String value) {
		values.put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		values.put(key, value);
	}

	public void putLong(String key, long value) {
		values.put(key, value);
	}
}
