// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the blocks the code names, registered under their ids.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Blocks {
	/**
	 * Every constant below is a plain Block unless named otherwise, whereas the game gives many of
	 * them their own classes, such as AirBlock for air, CakeBlock for cake, SpawnerBlock for
	 * spawners and LiquidBlock for water.
	 */
	public static final Block AIR = register(new Block("air"));
	public static final Block ANCIENT_DEBRIS = register(new Block("ancient_debris"));
	public static final Block BAMBOO_BLOCK = register(new Block("bamboo_block"));
	public static final Block BEACON = register(new Block("beacon"));
	public static final Block BLUE_ICE = register(new Block("blue_ice"));
	public static final Block BROWN_MUSHROOM = register(new Block("brown_mushroom"));
	public static final Block BROWN_MUSHROOM_BLOCK = register(new Block("brown_mushroom_block"));
	public static final Block CAKE = register(new Block("cake"));
	public static final Block COPPER_ORE = register(new Block("copper_ore"));
	public static final Block CREAKING_HEART = register(new Block("creaking_heart"));
	public static final Block DEEPSLATE = register(new Block("deepslate"));
	public static final Block DEEPSLATE_COPPER_ORE = register(new Block("deepslate_copper_ore"));
	public static final Block DEEPSLATE_DIAMOND_ORE = register(new Block("deepslate_diamond_ore"));
	public static final Block DEEPSLATE_GOLD_ORE = register(new Block("deepslate_gold_ore"));
	public static final Block DIAMOND_BLOCK = register(new Block("diamond_block"));
	public static final Block DIAMOND_ORE = register(new Block("diamond_ore"));
	public static final Block END_STONE = register(new Block("end_stone"));
	public static final Block GILDED_BLACKSTONE = register(new Block("gilded_blackstone"));
	public static final Block GLASS = register(new Block("glass"));
	public static final Block GOLD_BLOCK = register(new Block("gold_block"));
	public static final Block GOLD_ORE = register(new Block("gold_ore"));
	public static final Block GRASS_BLOCK = register(new Block("grass_block"));
	public static final Block HONEY_BLOCK = register(new Block("honey_block"));
	public static final Block ICE = register(new Block("ice"));
	public static final Block JUNGLE_LEAVES = register(new Block("jungle_leaves"));
	public static final Block MELON = register(new Block("melon"));
	public static final Block MOSS_BLOCK = register(new Block("moss_block"));
	public static final Block MUSHROOM_STEM = register(new Block("mushroom_stem"));
	public static final Block NETHERITE_BLOCK = register(new Block("netherite_block"));
	public static final Block NETHERRACK = register(new Block("netherrack"));
	public static final Block NETHER_GOLD_ORE = register(new Block("nether_gold_ore"));
	public static final Block OBSIDIAN = register(new Block("obsidian"));
	public static final Block PACKED_ICE = register(new Block("packed_ice"));
	public static final Block PUMPKIN = register(new Block("pumpkin"));
	public static final Block RED_MUSHROOM = register(new Block("red_mushroom"));
	public static final Block RED_MUSHROOM_BLOCK = register(new Block("red_mushroom_block"));
	public static final Block RESPAWN_ANCHOR = register(new Block("respawn_anchor"));
	public static final Block SAND = register(new Block("sand"));
	public static final Block SLIME_BLOCK = register(new Block("slime_block"));
	public static final Block SNOW = register(new Block("snow"));
	public static final Block SNOW_BLOCK = register(new Block("snow_block"));
	public static final Block SOUL_SAND = register(new Block("soul_sand"));
	public static final Block SOUL_SOIL = register(new Block("soul_soil"));
	public static final Block SPAWNER = register(new Block("spawner"));
	public static final Block STONE = register(new Block("stone"));
	public static final Block WATER = register(new Block("water"));
	/**
	 * Wheat, potatoes and carrots are plain crops here; the game's carrots and potatoes use their
	 * own CropBlock subclasses.
	 */
	public static final Block WHEAT = register(new CropBlock("wheat"));
	public static final Block POTATOES = register(new CropBlock("potatoes"));
	public static final Block CARROTS = register(new CropBlock("carrots"));

	static {
		// Blocks the code reaches through tags, types and registry scans rather than by name.
		for (String path : List.of("oak_log", "jungle_log", "cherry_log", "mangrove_log", "spruce_log", "red_bed", "dandelion", "poppy",
				"tinted_glass", "white_stained_glass", "glass_pane")) {
			// Plain blocks here too; in the game the logs are RotatedPillarBlock, the bed a
			// BedBlock and the flowers FlowerBlock.
			register(new Block(path));
		}
		register(new ButtonBlock("stone_button"));
		register(new LeverBlock("lever"));
		register(new BrewingStandBlock("brewing_stand"));
	}

	private Blocks() {
	}

	private static Block register(Block block) {
		return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(block.path()), block);
	}
}
