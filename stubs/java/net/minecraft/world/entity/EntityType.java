// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: the entity types, registered under their ids, each making its kind of entity.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.dolphin.Dolphin;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.equine.Donkey;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.equine.Llama;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.fish.TropicalFish;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.entity.animal.golem.SnowGolem;
import net.minecraft.world.entity.animal.happyghast.HappyGhast;
import net.minecraft.world.entity.animal.panda.Panda;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.spider.CaveSpider;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;

public final class EntityType<T extends Entity> {
	private final String path;
	private final EntityFactory<T> factory;
	private final MobCategory category;

	public static final EntityType<?> CAT = register("cat", Cat::new, MobCategory.CREATURE);
	public static final EntityType<?> CREEPER = register("creeper", Creeper::new, MobCategory.MONSTER);
	/**
	 * Makes a plain LivingEntity here, where the game makes an EnderDragon; the wither below
	 * likewise is no WitherBoss.
	 */
	public static final EntityType<?> ENDER_DRAGON = register("ender_dragon", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> WITHER = register("wither", LivingEntity::new, MobCategory.MONSTER);
	/**
	 * With no factory, create on this type throws NullPointerException here, while the game's
	 * player type creates null.
	 */
	public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC);

	static {
		// The other types the game registers, which the code looks up by id.
		register("axolotl", Axolotl::new, MobCategory.CREATURE);
		register("blaze", LivingEntity::new, MobCategory.MONSTER);
		register("camel", AbstractHorse::new, MobCategory.CREATURE);
		register("cave_spider", CaveSpider::new, MobCategory.MONSTER);
		register("chicken", Chicken::new, MobCategory.CREATURE);
		register("cod", LivingEntity::new, MobCategory.WATER_AMBIENT);
		register("copper_golem", CopperGolem::new, MobCategory.MISC);
		register("bee", Bee::new, MobCategory.CREATURE);
		register("dolphin", Dolphin::new, MobCategory.WATER_CREATURE);
		register("donkey", Donkey::new, MobCategory.CREATURE);
		register("elder_guardian", LivingEntity::new, MobCategory.MONSTER);
		register("end_crystal", EndCrystal::new, MobCategory.MISC);
		register("enderman", LivingEntity::new, MobCategory.MONSTER);
		register("endermite", LivingEntity::new, MobCategory.MONSTER);
		register("evoker", LivingEntity::new, MobCategory.MONSTER);
		register("fox", Fox::new, MobCategory.CREATURE);
		register("frog", Frog::new, MobCategory.CREATURE);
		register("ghast", LivingEntity::new, MobCategory.MONSTER);
		register("giant", LivingEntity::new, MobCategory.MONSTER);
		// Counted as a water creature here; the game puts glow squids under
		// UNDERGROUND_WATER_CREATURE.
		register("glow_squid", LivingEntity::new, MobCategory.WATER_CREATURE);
		register("guardian", LivingEntity::new, MobCategory.MONSTER);
		register("happy_ghast", HappyGhast::new, MobCategory.CREATURE);
		register("hoglin", LivingEntity::new, MobCategory.MONSTER);
		register("horse", Horse::new, MobCategory.CREATURE);
		register("illusioner", LivingEntity::new, MobCategory.MONSTER);
		register("iron_golem", LivingEntity::new, MobCategory.MISC);
		register("llama", Llama::new, MobCategory.CREATURE);
		register("magma_cube", LivingEntity::new, MobCategory.MONSTER);
		register("mule", AbstractHorse::new, MobCategory.CREATURE);
		register("oak_boat", AbstractBoat::new, MobCategory.MISC);
		register("panda", Panda::new, MobCategory.CREATURE);
		register("parrot", Parrot::new, MobCategory.CREATURE);
		register("phantom", LivingEntity::new, MobCategory.MONSTER);
		register("pig", Animal::new, MobCategory.CREATURE);
		register("piglin", LivingEntity::new, MobCategory.MONSTER);
		register("piglin_brute", LivingEntity::new, MobCategory.MONSTER);
		register("pillager", LivingEntity::new, MobCategory.MONSTER);
		register("pufferfish", LivingEntity::new, MobCategory.WATER_AMBIENT);
		register("rabbit", Animal::new, MobCategory.CREATURE);
		register("salmon", LivingEntity::new, MobCategory.WATER_AMBIENT);
		register("sheep", Sheep::new, MobCategory.CREATURE);
		register("shulker", LivingEntity::new, MobCategory.MONSTER);
		register("skeleton", LivingEntity::new, MobCategory.MONSTER);
		register("slime", LivingEntity::new, MobCategory.MONSTER);
		register("sniffer", Animal::new, MobCategory.CREATURE);
		register("snow_golem", SnowGolem::new, MobCategory.MISC);
		register("spider", LivingEntity::new, MobCategory.MONSTER);
		register("squid", LivingEntity::new, MobCategory.WATER_CREATURE);
		register("tropical_fish", TropicalFish::new, MobCategory.WATER_AMBIENT);
		register("vex", LivingEntity::new, MobCategory.MONSTER);
		register("villager", Villager::new, MobCategory.MISC);
		register("vindicator", LivingEntity::new, MobCategory.MONSTER);
		register("warden", LivingEntity::new, MobCategory.MONSTER);
		register("wolf", Wolf::new, MobCategory.CREATURE);
		register("zoglin", LivingEntity::new, MobCategory.MONSTER);
		register("zombie", LivingEntity::new, MobCategory.MONSTER);
		register("zombified_piglin", LivingEntity::new, MobCategory.MONSTER);
		register("allay", Allay::new, MobCategory.CREATURE);
	}

	private EntityType(String path, EntityFactory<T> factory, MobCategory category) {
		this.path = path;
		this.factory = factory;
		this.category = category;
	}

	private static <T extends Entity> EntityType<T> register(String path, EntityFactory<T> factory, MobCategory category) {
		return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(path), new EntityType<>(path, factory, category));
	}

	public MobCategory getCategory() {
		return category;
	}

	public Component getDescription() {
		// A fixed English name here, where the game returns a translatable component that each
		// client language renders.
		return Component.literal(englishName(path));
	}

	/** A new entity of this type in the level, as the game spawns one. */
	public T create(Level level) {
		return factory.create(this, level);
	}

	/**
	 * Ignores the reason here; the game's method also returns null when the type is not enabled by
	 * the level's features.
	 */
	public T create(Level level, EntitySpawnReason reason) {
		return create(level);
	}

	/** The English name the game's language file gives an id ("cave_spider" is "Cave Spider"). */
	public static String englishName(String path) {
		// Not a method of the game's EntityType: the game reads names from language files, and
		// this splitting at underscores only copies the English ones.
		StringBuilder name = new StringBuilder();
		for (String word : path.split("_")) {
			name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		return name.toString();
	}

	public interface EntityFactory<T extends Entity> {
		T create(EntityType<T> type, Level level);
	}
}
