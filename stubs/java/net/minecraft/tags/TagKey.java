// Stand-in for Minecraft's net.minecraft.tags.TagKey: a tag of registry entries; its members are bound by the tag classes.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
	private static final Map<TagKey<?>, Set<Identifier>> MEMBERS = new HashMap<>();

	public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
		return new TagKey<>(registry, location);
	}

	/** Binds the ids that belong to this tag, as the game's tag data does. */
	public TagKey<T> bind(String... paths) {
		Set<Identifier> members = MEMBERS.computeIfAbsent(this, tag -> new HashSet<>());
		for (String path : paths) {
			members.add(Identifier.withDefaultNamespace(path));
		}
		return this;
	}

	public boolean contains(Identifier id) {
		return MEMBERS.getOrDefault(this, Set.of()).contains(id);
	}
}
