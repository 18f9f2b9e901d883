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

	public static final EntityType<?> AXOLOTL = register("axolotl", Axolotl::new, MobCategory.CREATURE);
	public static final EntityType<?> BLAZE = register("blaze", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> CAMEL = register("camel", AbstractHorse::new, MobCategory.CREATURE);
	public static final EntityType<?> CAT = register("cat", Cat::new, MobCategory.CREATURE);
	public static final EntityType<?> CAVE_SPIDER = register("cave_spider", CaveSpider::new, MobCategory.MONSTER);
	public static final EntityType<?> CHICKEN = register("chicken", Chicken::new, MobCategory.CREATURE);
	public static final EntityType<?> COD = register("cod", LivingEntity::new, MobCategory.WATER_AMBIENT);
	public static final EntityType<?> COPPER_GOLEM = register("copper_golem", CopperGolem::new, MobCategory.MISC);
	public static final EntityType<?> CREEPER = register("creeper", Creeper::new, MobCategory.MONSTER);
	public static final EntityType<?> BEE = register("bee", Bee::new, MobCategory.CREATURE);
	public static final EntityType<?> DOLPHIN = register("dolphin", Dolphin::new, MobCategory.WATER_CREATURE);
	public static final EntityType<?> DONKEY = register("donkey", Donkey::new, MobCategory.CREATURE);
	public static final EntityType<?> ELDER_GUARDIAN = register("elder_guardian", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> END_CRYSTAL = register("end_crystal", EndCrystal::new, MobCategory.MISC);
	public static final EntityType<?> ENDER_DRAGON = register("ender_dragon", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> ENDERMAN = register("enderman", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> ENDERMITE = register("endermite", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> EVOKER = register("evoker", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> FOX = register("fox", Fox::new, MobCategory.CREATURE);
	public static final EntityType<?> FROG = register("frog", Frog::new, MobCategory.CREATURE);
	public static final EntityType<?> GHAST = register("ghast", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> GIANT = register("giant", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> GLOW_SQUID = register("glow_squid", LivingEntity::new, MobCategory.WATER_CREATURE);
	public static final EntityType<?> GUARDIAN = register("guardian", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> HAPPY_GHAST = register("happy_ghast", HappyGhast::new, MobCategory.CREATURE);
	public static final EntityType<?> HOGLIN = register("hoglin", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> HORSE = register("horse", Horse::new, MobCategory.CREATURE);
	public static final EntityType<?> ILLUSIONER = register("illusioner", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> IRON_GOLEM = register("iron_golem", LivingEntity::new, MobCategory.MISC);
	public static final EntityType<?> LLAMA = register("llama", Llama::new, MobCategory.CREATURE);
	public static final EntityType<?> MAGMA_CUBE = register("magma_cube", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> MULE = register("mule", AbstractHorse::new, MobCategory.CREATURE);
	public static final EntityType<?> OAK_BOAT = register("oak_boat", AbstractBoat::new, MobCategory.MISC);
	public static final EntityType<?> PANDA = register("panda", Panda::new, MobCategory.CREATURE);
	public static final EntityType<?> PARROT = register("parrot", Parrot::new, MobCategory.CREATURE);
	public static final EntityType<?> PHANTOM = register("phantom", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> PIG = register("pig", Animal::new, MobCategory.CREATURE);
	public static final EntityType<?> PIGLIN = register("piglin", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> PIGLIN_BRUTE = register("piglin_brute", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> PILLAGER = register("pillager", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> PUFFERFISH = register("pufferfish", LivingEntity::new, MobCategory.WATER_AMBIENT);
	public static final EntityType<?> RABBIT = register("rabbit", Animal::new, MobCategory.CREATURE);
	public static final EntityType<?> SALMON = register("salmon", LivingEntity::new, MobCategory.WATER_AMBIENT);
	public static final EntityType<?> SHEEP = register("sheep", Sheep::new, MobCategory.CREATURE);
	public static final EntityType<?> SHULKER = register("shulker", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> SKELETON = register("skeleton", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> SLIME = register("slime", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> SNIFFER = register("sniffer", Animal::new, MobCategory.CREATURE);
	public static final EntityType<?> SNOW_GOLEM = register("snow_golem", SnowGolem::new, MobCategory.MISC);
	public static final EntityType<?> SPIDER = register("spider", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> SQUID = register("squid", LivingEntity::new, MobCategory.WATER_CREATURE);
	public static final EntityType<?> TROPICAL_FISH = register("tropical_fish", TropicalFish::new, MobCategory.WATER_AMBIENT);
	public static final EntityType<?> VEX = register("vex", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> VILLAGER = register("villager", Villager::new, MobCategory.MISC);
	public static final EntityType<?> VINDICATOR = register("vindicator", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> WARDEN = register("warden", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> WITHER = register("wither", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> WOLF = register("wolf", Wolf::new, MobCategory.CREATURE);
	public static final EntityType<?> ZOGLIN = register("zoglin", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> ZOMBIE = register("zombie", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> ZOMBIFIED_PIGLIN = register("zombified_piglin", LivingEntity::new, MobCategory.MONSTER);
	public static final EntityType<?> ALLAY = register("allay", Allay::new, MobCategory.CREATURE);
	public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC);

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
		return Component.literal(englishName(path));
	}

	/** A new entity of this type in the level, as the game spawns one. */
	public T create(Level level) {
		return factory.create(this, level);
	}

	public T create(Level level, EntitySpawnReason reason) {
		return create(level);
	}

	/** The English name the game's language file gives an id ("cave_spider" is "Cave Spider"). */
	public static String englishName(String path) {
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
