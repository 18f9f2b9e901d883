// Stand-in for Minecraft's net.minecraft.server.ServerAdvancementManager: the game's advancements.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class ServerAdvancementManager {
	private final Map<Identifier, AdvancementHolder> advancements = new LinkedHashMap<>();

	public Collection<AdvancementHolder> getAllAdvancements() {
		return advancements.values();
	}

	/** The advancement with this title, added to the game's list the first time it is named. */
	public AdvancementHolder byTitle(String title) {
		Identifier id = Identifier.withDefaultNamespace("story/" + title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_"));
		return advancements.computeIfAbsent(id, key -> new AdvancementHolder(key, new Advancement(Optional.of(new DisplayInfo(Component.literal(title))))));
	}
}
