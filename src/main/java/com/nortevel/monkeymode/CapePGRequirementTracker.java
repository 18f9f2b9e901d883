package com.nortevel.monkeymode;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.fish.TropicalFish;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

public final class CapePGRequirementTracker {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final String PLACED_BLOCKS_KEY = "placed_blocks";
	private static final String RECENT_PLAYER_LOGINS_KEY = "recent_player_logins";
	private static final String RECENT_PLAYER_HARDCORE_KEY = "recent_player_hardcore";
	private static final String TRACKER_FILE_NAME = "cape_requirement_tracker.json";
	private static final int PLACEMENT_CONFIRM_TICKS = 2;
	private static final int SHIELD_BREAK_CONFIRM_TICKS = 2;
	private static final long EXECUTIONER_LOOKBACK_MILLIS = 30L * 24L * 60L * 60L * 1000L;

	private static final String NATURAL_PINK_SHEEP_TAG = "monkeycapeprogression:natural_pink_sheep";
	private static final String WANDERER_BIOME_KEY_PREFIX = "the_wanderer:biome:";
	private static final String RUINED_CAPE_BIOME_KEY_PREFIX = "ruined_cape:biome:";
	private static final String UPGRADE_TRACKING_STARTED_SUFFIX = ":tracking_started";
	private static final String UPGRADE_BASELINE_PREFIX = ":baseline:";
	private static final List<String> CHA_CHING_PROFESSION_KEYS = List.of(
		"armorer", "butcher", "cartographer", "cleric", "farmer", "fisherman", "fletcher",
		"leatherworker", "librarian", "mason", "shepherd", "toolsmith", "weaponsmith"
	);
	private static final List<String> CHA_CHING_VILLAGE_KEYS = List.of("desert", "plains", "savanna", "snowy", "taiga");
	private static final List<ResourceKey<Biome>> RUINED_CAPE_BIOMES = List.of(
		Biomes.NETHER_WASTES,
		Biomes.SOUL_SAND_VALLEY,
		Biomes.CRIMSON_FOREST,
		Biomes.WARPED_FOREST,
		Biomes.BASALT_DELTAS
	);

	private static final TagKey<Block> CHERRY_LOGS_TAG = blockTag("cherry_logs");
	private static final TagKey<Block> MANGROVE_LOGS_TAG = blockTag("mangrove_logs");
	private static final TagKey<Block> OAK_LOGS_TAG = blockTag("oak_logs");

	private static final Item PINK_CANDLE_ITEM = itemById("pink_candle");
	private static final Item BLUE_CANDLE_ITEM = itemById("blue_candle");

	private static final EntityType<?> AXOLOTL_TYPE = entityType("axolotl");
	private static final EntityType<?> BLAZE_TYPE = entityType("blaze");
	private static final EntityType<?> CAMEL_TYPE = entityType("camel");
	private static final EntityType<?> CAVE_SPIDER_TYPE = entityType("cave_spider");
	private static final EntityType<?> CHICKEN_TYPE = entityType("chicken");
	private static final EntityType<?> COD_TYPE = entityType("cod");
	private static final EntityType<?> CREEPER_TYPE = entityType("creeper");
	private static final EntityType<?> DONKEY_TYPE = entityType("donkey");
	private static final EntityType<?> ELDER_GUARDIAN_TYPE = entityType("elder_guardian");
	private static final EntityType<?> ENDER_DRAGON_TYPE = entityType("ender_dragon");
	private static final EntityType<?> ENDERMAN_TYPE = entityType("enderman");
	private static final EntityType<?> ENDERMITE_TYPE = entityType("endermite");
	private static final EntityType<?> EVOKER_TYPE = entityType("evoker");
	private static final EntityType<?> GHAST_TYPE = entityType("ghast");
	private static final EntityType<?> GIANT_TYPE = entityType("giant");
	private static final EntityType<?> GLOW_SQUID_TYPE = entityType("glow_squid");
	private static final EntityType<?> GUARDIAN_TYPE = entityType("guardian");
	private static final EntityType<?> HOGLIN_TYPE = entityType("hoglin");
	private static final EntityType<?> HORSE_TYPE = entityType("horse");
	private static final EntityType<?> ILLUSIONER_TYPE = entityType("illusioner");
	private static final EntityType<?> IRON_GOLEM_TYPE = entityType("iron_golem");
	private static final EntityType<?> MAGMA_CUBE_TYPE = entityType("magma_cube");
	private static final EntityType<?> MULE_TYPE = entityType("mule");
	private static final EntityType<?> PHANTOM_TYPE = entityType("phantom");
	private static final EntityType<?> PIG_TYPE = entityType("pig");
	private static final EntityType<?> PIGLIN_TYPE = entityType("piglin");
	private static final EntityType<?> PIGLIN_BRUTE_TYPE = entityType("piglin_brute");
	private static final EntityType<?> PILLAGER_TYPE = entityType("pillager");
	private static final EntityType<?> PLAYER_TYPE = entityType("player");
	private static final EntityType<?> PUFFERFISH_TYPE = entityType("pufferfish");
	private static final EntityType<?> RABBIT_TYPE = entityType("rabbit");
	private static final EntityType<?> SALMON_TYPE = entityType("salmon");
	private static final EntityType<?> SHULKER_TYPE = entityType("shulker");
	private static final EntityType<?> SKELETON_TYPE = entityType("skeleton");
	private static final EntityType<?> SLIME_TYPE = entityType("slime");
	private static final EntityType<?> SNIFFER_TYPE = entityType("sniffer");
	private static final EntityType<?> SPIDER_TYPE = entityType("spider");
	private static final EntityType<?> SQUID_TYPE = entityType("squid");
	private static final EntityType<?> TROPICAL_FISH_TYPE = entityType("tropical_fish");
	private static final EntityType<?> VEX_TYPE = entityType("vex");
	private static final EntityType<?> VINDICATOR_TYPE = entityType("vindicator");
	private static final EntityType<?> WARDEN_TYPE = entityType("warden");
	private static final EntityType<?> WITHER_TYPE = entityType("wither");
	private static final EntityType<?> ZOGLIN_TYPE = entityType("zoglin");
	private static final EntityType<?> ZOMBIE_TYPE = entityType("zombie");
	private static final EntityType<?> ZOMBIFIED_PIGLIN_TYPE = entityType("zombified_piglin");
	private static final List<EntityType<?>> HORSE_WHISPERER_RIDE_TYPES = List.of(HORSE_TYPE, DONKEY_TYPE, MULE_TYPE, CAMEL_TYPE);
	private static final Set<String> EXTRA_PROGRESS_KEYS = Set.of(
		"swampborn:swamp",
		"swampborn:mangrove",
		"kreeper:ender_dragon",
		"kreeper:wither",
		"kreeper:warden",
		"kreeper:elder_guardian"
	);

	private static final Map<MinecraftServer, CapePGRequirementTracker> TRACKERS = new WeakHashMap<>();
	private static Set<Item> trackedFoodItems;
	private static Set<Item> trackedCopperItems;
	private static Set<Item> trackedLogItems;
	private static Set<Item> trackedSaplingItems;
	private static List<TropicalFish.Variant> trackedNemoVariants;
	private static Set<String> trackedNemoVariantKeys;
	private static Set<EntityType<?>> trackedKreeperMobs;

	private final MinecraftServer server;
	private final Path savePath;
	private final Map<String, Set<Long>> placedTrackedBlocksByDimension = new HashMap<>();
	private final Map<String, Long> recentPlayerLogins = new HashMap<>();
	private final Map<String, Boolean> recentPlayerHardcoreStates = new HashMap<>();
	private final List<PendingPlacement> pendingPlacements = new ArrayList<>();
	private final List<PendingShieldBreak> pendingShieldBreaks = new ArrayList<>();
	private final Map<UUID, Vec3> soulSpeedPositions = new HashMap<>();
	private final Map<UUID, Double> soulSpeedDistanceRemainders = new HashMap<>();
	private final Map<UUID, Vec3> happyGhastPositions = new HashMap<>();
	private final Map<UUID, Double> happyGhastDistanceRemainders = new HashMap<>();
	private final Map<UUID, Vec3> iceSlidePositions = new HashMap<>();
	private final Map<UUID, Vec3> honeySlidePositions = new HashMap<>();
	private final Set<UUID> armedSlimeBounces = new HashSet<>();
	private Holder.Reference<Enchantment> soulSpeedEnchantment;

	private CapePGRequirementTracker(MinecraftServer server) {
		this.server = server;
		this.savePath = server.getWorldPath(LevelResource.ROOT).resolve("stats").resolve(TRACKER_FILE_NAME);
		load();
	}

	public static void register() {
		UseBlockCallback.EVENT.register(CapePGRequirementTracker::handleUseBlock);
		UseEntityCallback.EVENT.register(CapePGRequirementTracker::handleUseEntity);
		AttackEntityCallback.EVENT.register(CapePGRequirementTracker::handleAttackEntity);
		PlayerBlockBreakEvents.AFTER.register(CapePGRequirementTracker::handleBlockBreak);
		ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register(CapePGRequirementTracker::handleEntityKilled);
		ServerEntityEvents.ENTITY_LOAD.register(CapePGRequirementTracker::handleEntityLoad);
		ServerLivingEntityEvents.AFTER_DAMAGE.register(CapePGRequirementTracker::handleAfterDamage);
		ServerLivingEntityEvents.AFTER_DEATH.register(CapePGRequirementTracker::handleAfterDeath);
		ServerTickEvents.END_SERVER_TICK.register(CapePGRequirementTracker::tickServer);
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
			CapePGRequirementTracker tracker;
			synchronized (TRACKERS) {
				tracker = TRACKERS.remove(server);
			}

			if (tracker != null) {
				tracker.save();
			}
		});
	}

	public static Set<String> progressKeys() {
		return EXTRA_PROGRESS_KEYS;
	}

	private static EntityType<?> entityType(String path) {
		return Objects.requireNonNull(BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.fromNamespaceAndPath("minecraft", path)), "Unknown minecraft entity type: " + path);
	}

	private static Item itemById(String path) {
		return Objects.requireNonNull(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("minecraft", path)), "Unknown minecraft item: " + path);
	}

	private static TagKey<Block> blockTag(String path) {
		return TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", path));
	}

	public static void recordPlayerLogin(ServerPlayer player) {
		if (player == null || player.level() == null || player.level().getServer() == null) {
			return;
		}

		get(player.level().getServer()).recordLogin(player.getUUID(), System.currentTimeMillis(), isOptionalHardcorePlayer(player));
	}
}
