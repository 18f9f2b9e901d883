// Stand-in for Minecraft's net.minecraft.world.item.Items: the items the code names, registered under their ids.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
	/**
	 * Holds only the items named here and in the static block, far fewer than the game registers.
	 */
	public static final Item AIR = register(new Item("air"));
	public static final Item ACACIA_SAPLING = register(new Item("acacia_sapling"));
	public static final Item AXOLOTL_BUCKET = register(new Item("axolotl_bucket"));
	public static final Item BAMBOO = register(new Item("bamboo"));
	/**
	 * Barrel, basalt, blast furnace and the other placeable entries made with register are plain
	 * items here, unlike the game, where they are block items that place their block; only the
	 * entries built with blockItem place one.
	 */
	public static final Item BARREL = register(new Item("barrel"));
	public static final Item BASALT = register(new Item("basalt"));
	public static final Item BLAST_FURNACE = register(new Item("blast_furnace"));
	public static final Item BREWING_STAND = register(new Item("brewing_stand"));
	public static final Item CANDLE = register(new Item("candle"));
	public static final Item CARTOGRAPHY_TABLE = register(new Item("cartography_table"));
	public static final Item CAULDRON = register(new Item("cauldron"));
	public static final Item CHAINMAIL_BOOTS = register(new Item("chainmail_boots"));
	public static final Item CHERRY_SAPLING = register(new Item("cherry_sapling"));
	/**
	 * A plain item here, as are the other fish buckets, the water bucket, potion, shield, egg, map
	 * and flint and steel; in the game each of these is an item subclass with its own use
	 * behaviour.
	 */
	public static final Item COD_BUCKET = register(new Item("cod_bucket"));
	public static final Item COMPOSTER = register(new Item("composter"));
	public static final Item COOKIE = register(new Item("cookie", new FoodProperties(2, 0.4F)));
	public static final Item CREEPER_HEAD = register(new Item("creeper_head"));
	public static final Item CRIMSON_FUNGUS = register(new Item("crimson_fungus"));
	public static final Item DARK_OAK_SAPLING = register(new Item("dark_oak_sapling"));
	public static final Item DIAMOND_BOOTS = register(new Item("diamond_boots"));
	public static final Item DIAMOND_CHESTPLATE = register(new Item("diamond_chestplate"));
	public static final Item DIAMOND_HELMET = register(new Item("diamond_helmet"));
	public static final Item DIAMOND_LEGGINGS = register(new Item("diamond_leggings"));
	public static final Item DRAGON_EGG = register(new Item("dragon_egg"));
	public static final Item DRAGON_HEAD = register(new Item("dragon_head"));
	public static final Item EGG = register(new Item("egg"));
	public static final Item EMERALD = register(new Item("emerald"));
	public static final Item FIREFLY_BUSH = register(new Item("firefly_bush"));
	public static final Item FLETCHING_TABLE = register(new Item("fletching_table"));
	public static final Item FLINT_AND_STEEL = register(new Item("flint_and_steel"));
	public static final Item GLASS = blockItem(Blocks.GLASS);
	public static final Item GOLDEN_BOOTS = register(new Item("golden_boots"));
	public static final Item GOLDEN_CARROT = register(new Item("golden_carrot", new FoodProperties(6, 14.4F)));
	public static final Item GRASS_BLOCK = blockItem(Blocks.GRASS_BLOCK);
	public static final Item GRINDSTONE = register(new Item("grindstone"));
	public static final Item HEART_OF_THE_SEA = register(new Item("heart_of_the_sea"));
	public static final Item HONEY_BLOCK = blockItem(Blocks.HONEY_BLOCK);
	public static final Item HONEY_BOTTLE = register(new Item("honey_bottle", new FoodProperties(6, 1.2F)));
	public static final Item IRON_BOOTS = register(new Item("iron_boots"));
	public static final Item JUNGLE_SAPLING = register(new Item("jungle_sapling"));
	public static final Item KELP = register(new Item("kelp"));
	public static final Item LEATHER_BOOTS = register(new Item("leather_boots"));
	public static final Item LECTERN = register(new Item("lectern"));
	public static final Item LILY_PAD = register(new Item("lily_pad"));
	public static final Item LOOM = register(new Item("loom"));
	public static final Item MANGROVE_PROPAGULE = register(new Item("mangrove_propagule"));
	public static final Item MAP = register(new Item("map"));
	public static final Item MILK_BUCKET = register(new Item("milk_bucket"));
	public static final Item MOSSY_COBBLESTONE = register(new Item("mossy_cobblestone"));
	public static final Item MUSIC_DISC_11 = register(new Item("music_disc_11"));
	public static final Item MUSIC_DISC_13 = register(new Item("music_disc_13"));
	public static final Item MUSIC_DISC_5 = register(new Item("music_disc_5"));
	public static final Item MUSIC_DISC_BLOCKS = register(new Item("music_disc_blocks"));
	public static final Item MUSIC_DISC_BOUNCE = register(new Item("music_disc_bounce"));
	public static final Item MUSIC_DISC_CAT = register(new Item("music_disc_cat"));
	public static final Item MUSIC_DISC_CHIRP = register(new Item("music_disc_chirp"));
	public static final Item MUSIC_DISC_CREATOR = register(new Item("music_disc_creator"));
	public static final Item MUSIC_DISC_CREATOR_MUSIC_BOX = register(new Item("music_disc_creator_music_box"));
	public static final Item MUSIC_DISC_FAR = register(new Item("music_disc_far"));
	public static final Item MUSIC_DISC_LAVA_CHICKEN = register(new Item("music_disc_lava_chicken"));
	public static final Item MUSIC_DISC_MALL = register(new Item("music_disc_mall"));
	public static final Item MUSIC_DISC_MELLOHI = register(new Item("music_disc_mellohi"));
	public static final Item MUSIC_DISC_OTHERSIDE = register(new Item("music_disc_otherside"));
	public static final Item MUSIC_DISC_PIGSTEP = register(new Item("music_disc_pigstep"));
	public static final Item MUSIC_DISC_PRECIPICE = register(new Item("music_disc_precipice"));
	public static final Item MUSIC_DISC_RELIC = register(new Item("music_disc_relic"));
	public static final Item MUSIC_DISC_STAL = register(new Item("music_disc_stal"));
	public static final Item MUSIC_DISC_STRAD = register(new Item("music_disc_strad"));
	public static final Item MUSIC_DISC_TEARS = register(new Item("music_disc_tears"));
	public static final Item MUSIC_DISC_WAIT = register(new Item("music_disc_wait"));
	public static final Item MUSIC_DISC_WARD = register(new Item("music_disc_ward"));
	public static final Item NETHERITE_BOOTS = register(new Item("netherite_boots"));
	public static final Item NETHERRACK = blockItem(Blocks.NETHERRACK);
	public static final Item OAK_PLANKS = register(new Item("oak_planks"));
	public static final Item OAK_SAPLING = register(new Item("oak_sapling"));
	public static final Item PHANTOM_MEMBRANE = register(new Item("phantom_membrane"));
	public static final Item PIGLIN_HEAD = register(new Item("piglin_head"));
	public static final Item PLAYER_HEAD = register(new Item("player_head"));
	public static final Item POTION = register(new Item("potion"));
	public static final Item PUFFERFISH_BUCKET = register(new Item("pufferfish_bucket"));
	public static final Item RED_MUSHROOM = register(new Item("red_mushroom"));
	public static final Item SALMON_BUCKET = register(new Item("salmon_bucket"));
	public static final Item SAND = blockItem(Blocks.SAND);
	public static final Item SANDSTONE = register(new Item("sandstone"));
	public static final Item SKELETON_SKULL = register(new Item("skeleton_skull"));
	public static final Item SMITHING_TABLE = register(new Item("smithing_table"));
	public static final Item SMOKER = register(new Item("smoker"));
	public static final Item SNOW_BLOCK = blockItem(Blocks.SNOW_BLOCK);
	public static final Item SOUL_SAND = blockItem(Blocks.SOUL_SAND);
	public static final Item SPRUCE_SAPLING = register(new Item("spruce_sapling"));
	public static final Item STONE = blockItem(Blocks.STONE);
	public static final Item STONECUTTER = register(new Item("stonecutter"));
	public static final Item TROPICAL_FISH_BUCKET = register(new Item("tropical_fish_bucket"));
	public static final Item TURTLE_EGG = register(new Item("turtle_egg"));
	public static final Item WARPED_FUNGUS = register(new Item("warped_fungus"));
	public static final Item WATER_BUCKET = register(new Item("water_bucket"));
	/**
	 * A block item that places the wheat crop here; in the game wheat is a plain item and wheat
	 * seeds place the crop.
	 */
	public static final Item WHEAT = blockItem(Blocks.WHEAT);
	public static final Item WITHER_ROSE = register(new Item("wither_rose"));
	public static final Item WITHER_SKELETON_SKULL = register(new Item("wither_skeleton_skull"));
	public static final Item ZOMBIE_HEAD = register(new Item("zombie_head"));
	public static final Item SHIELD = register(new Item("shield"));

	static {
		// Items the code reaches through tags, types and registry scans rather than by name.
		register(new Item("bread", new FoodProperties(5, 6.0F)));
		register(new Item("apple", new FoodProperties(4, 2.4F)));
		register(new Item("copper_ingot"));
		register(new Item("amethyst_shard"));
		register(new Item("pink_candle"));
		register(new Item("blue_candle"));
		register(new AxeItem("iron_axe"));
		register(new DyeItem("pink_dye"));
		for (String path : List.of("oak_log", "jungle_log", "cherry_log", "mangrove_log", "spruce_log", "red_bed", "dandelion", "poppy",
				"tinted_glass", "white_stained_glass", "glass_pane", "stone_button", "lever", "copper_ore", "obsidian", "cake")) {
			blockItem(BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace(path)));
		}
	}

	private Items() {
	}

	private static Item blockItem(Block block) {
		return register(new BlockItem(block));
	}

	private static Item register(Item item) {
		return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(item.path()), item);
	}
}
