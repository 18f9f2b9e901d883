// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: the world's data-driven registries (biomes, enchantments, structures).
package net.minecraft.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class RegistryAccess {
	public static final RegistryAccess WORLD = new RegistryAccess();
	private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

	private RegistryAccess() {
		registries.put(Registries.BIOME, filled(Registries.BIOME, Biomes.ALL, Biome::new));
		registries.put(Registries.ENCHANTMENT, filled(Registries.ENCHANTMENT, Enchantments.ALL, Enchantment::new));
		registries.put(Registries.STRUCTURE, filled(Registries.STRUCTURE, BuiltinStructures.ALL, Structure::new));
	}

	/**
	 * Each entry here is a blank object from the factory, while the game fills these registries
	 * from data packs with real contents.
	 */
	private static <T> Registry<T> filled(ResourceKey<Registry<T>> key, List<ResourceKey<T>> entries, Supplier<T> factory) {
		Registry<T> registry = new Registry<>(key);
		entries.forEach(entry -> Registry.register(registry, entry.identifier(), factory.get()));
		return registry;
	}

	@SuppressWarnings("unchecked")
	public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
		Registry<T> registry = (Registry<T>) registries.get(key);
		if (registry == null) {
			throw new IllegalStateException("Missing registry " + key);
		}
		return registry;
	}
}
