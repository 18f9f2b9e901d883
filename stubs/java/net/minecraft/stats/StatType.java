// Stand-in for Minecraft's net.minecraft.stats.StatType: a kind of statistic, counted per value (block, item, entity type or custom id).
package net.minecraft.stats;

public final class StatType<T> {
	private final String name;

	public StatType(String name) {
		this.name = name;
	}

	public String name() {
		return name;
	}
}
