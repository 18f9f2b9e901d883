// Stand-in for Minecraft's net.minecraft.server.PlayerAdvancements: a player's advancement progress.
package net.minecraft.server;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.Identifier;

public final class PlayerAdvancements {
	private final Map<Identifier, AdvancementProgress> progress = new HashMap<>();

	public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
		return progress.computeIfAbsent(advancement.id(), id -> new AdvancementProgress());
	}

	/**
	 * Grants it whole here; the game awards one named criterion at a time.
	 */
	public void award(AdvancementHolder advancement) {
		getOrStartProgress(advancement).grant();
	}
}
