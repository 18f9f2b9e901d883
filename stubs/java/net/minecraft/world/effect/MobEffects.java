// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects: the status effects the code names.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class MobEffects {
	public static final Holder<MobEffect> FIRE_RESISTANCE = effect("fire_resistance");
	public static final Holder<MobEffect> WATER_BREATHING = effect("water_breathing");

	private MobEffects() {
	}

	/**
	 * Builds each holder without registering it, unlike the game, which registers effects in its
	 * built-in registry.
	 */
	private static Holder<MobEffect> effect(String path) {
		ResourceKey<Registry<MobEffect>> registry = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("mob_effect"));
		return new Holder.Reference<>(ResourceKey.create(registry, Identifier.withDefaultNamespace(path)), new MobEffect());
	}
}
