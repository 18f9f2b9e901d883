// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantments: the enchantment keys the code names.
package net.minecraft.world.item.enchantment;

import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Enchantments {
	public static final ResourceKey<Enchantment> SOUL_SPEED = ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace("soul_speed"));
	/**
	 * Only one key, unlike Minecraft's Enchantments, which has no such list.
	 */
	public static final List<ResourceKey<Enchantment>> ALL = List.of(SOUL_SPEED);

	private Enchantments() {
	}
}
