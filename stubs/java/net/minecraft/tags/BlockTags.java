// Stand-in for Minecraft's net.minecraft.tags.BlockTags: the block tags and their members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
	/**
	 * Members are few and fixed here; the game's tags come from data packs.
	 */
	public static final TagKey<Block> BEDS = tag("beds").bind("red_bed");
	public static final TagKey<Block> FLOWERS = tag("flowers").bind("dandelion", "poppy", "wither_rose");
	public static final TagKey<Block> JUNGLE_LOGS = tag("jungle_logs").bind("jungle_log");
	public static final TagKey<Block> LOGS = tag("logs").bind("oak_log", "jungle_log", "cherry_log", "mangrove_log", "spruce_log");

	static {
		tag("oak_logs").bind("oak_log");
		tag("cherry_logs").bind("cherry_log");
		tag("mangrove_logs").bind("mangrove_log");
	}

	private BlockTags() {
	}

	private static TagKey<Block> tag(String path) {
		return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(path));
	}
}
