// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueInput: reads saved values from a map.
package net.minecraft.world.level.storage;

import java.util.Map;

/**
 * A class over a map here, while Minecraft's ValueInput is an interface over saved tags.
 */
public class ValueInput {
	private final Map<String, Object> values;

	public ValueInput(Map<String, Object> values) {
		this.values = values;
	}

	public String getStringOr(String key, String fallback) {
		return values.get(key) instanceof String value ? value : fallback;
	}

	public boolean getBooleanOr(String key, boolean fallback) {
		return values.get(key) instanceof Boolean value ? value : fallback;
	}

	public long getLongOr(String key, long fallback) {
		return values.get(key) instanceof Number value ? value.longValue() : fallback;
	}
}
