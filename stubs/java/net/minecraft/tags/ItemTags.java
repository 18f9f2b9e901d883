// Stand-in for Minecraft's net.minecraft.tags.ItemTags: the item tags and their members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
	public static final TagKey<Item> DUPLICATES_ALLAYS = tag("duplicates_allays").bind("amethyst_shard");
	public static final TagKey<Item> FISHES = tag("fishes").bind("cod", "salmon");
	/**
	 * Only these five match; the game's logs tag also holds birch and stripped logs.
	 */
	public static final TagKey<Item> LOGS = tag("logs").bind("oak_log", "jungle_log", "cherry_log", "mangrove_log", "spruce_log");
	public static final TagKey<Item> SAPLINGS = tag("saplings").bind("oak_sapling", "spruce_sapling", "jungle_sapling", "acacia_sapling",
		"dark_oak_sapling", "cherry_sapling", "mangrove_propagule");

	private ItemTags() {
	}

	private static TagKey<Item> tag(String path) {
		return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path));
	}
}
