// Stand-in for Minecraft's net.minecraft.world.entity.npc.villager.VillagerProfession: a villager's profession.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Only two profession keys exist here; the game defines many more.
 */
public final class VillagerProfession {
	public static final ResourceKey<VillagerProfession> NONE = key("none");
	public static final ResourceKey<VillagerProfession> NITWIT = key("nitwit");

	private VillagerProfession() {
	}

	public static ResourceKey<VillagerProfession> key(String path) {
		return ResourceKey.create(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("villager_profession")), Identifier.withDefaultNamespace(path));
	}
}
