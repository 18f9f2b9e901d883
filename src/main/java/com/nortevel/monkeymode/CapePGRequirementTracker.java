/*
 * Records per-player progress toward cape tier requirements and their upgrade stages on a Fabric
 * server, and turns it into current/target pairs. The static handlers that register() attaches to
 * Fabric events write counters and flags into each player's stored progress through
 * CapePGPlayerData. getProgress and getUpgradeProgress combine those stores with vanilla
 * statistics, and the serialize methods flatten the results into strings split on ';'. Each
 * MinecraftServer gets one instance, created lazily by get(). It keeps placed-block positions and
 * recent logins in a JSON file in the world's stats folder, plus per-player movement state and
 * confirmation queues that tickServer drains at the end of every tick. For tiers with an upgrade
 * stage, most upgrade keys are only written after ensureUpgradeTrackingInitialized has zeroed old
 * values and seeded baselines for an unlocked tier.
 */
package com.nortevel.monkeymode;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.StatType;
import net.minecraft.stats.Stats;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.dolphin.Dolphin;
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
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BrewingStandBlock;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Computes how far a player has come toward the unlock requirement of each cape tier.
 */
public final class CapePGRequirementTracker {
	/**
	 * Writes the tracker file with indentation and line breaks; load() parses either layout, so
	 * the choice only affects how the file reads on disk.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Top-level property names in the JSON save file; load and save must use the same three names,
	 * because a missing property is read as null and that section is skipped without error.
	 */
	private static final String PLACED_BLOCKS_KEY = "placed_blocks";
	private static final String RECENT_PLAYER_LOGINS_KEY = "recent_player_logins";
	private static final String RECENT_PLAYER_HARDCORE_KEY = "recent_player_hardcore";
	/**
	 * Resolved in the constructor as <world root>/stats/cape_requirement_tracker.json; save()
	 * creates the stats folder if it is missing.
	 */
	private static final String TRACKER_FILE_NAME = "cape_requirement_tracker.json";
	/**
	 * Number of end-of-tick checks a queued placement gets; flushPendingPlacements counts down
	 * once per tick, so with 2 the block must show up by the second tick-end after the click or
	 * the entry is dropped without counting.
	 */
	private static final int PLACEMENT_CONFIRM_TICKS = 2;
	/**
	 * The shield check counts down before it evaluates, so with 2 the first tick-end only
	 * decrements and the second decides; this gives the damage event between them time to mark the
	 * hit as blocked.
	 */
	private static final int SHIELD_BREAK_CONFIRM_TICKS = 2;
	/**
	 * 30 days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000. That is larger than
	 * Integer.MAX_VALUE, so the long suffixes are needed. Logins older than this are pruned, and
	 * those players stop being executioner targets.
	 */
	private static final long EXECUTIONER_LOOKBACK_MILLIS = 30L * 24L * 60L * 60L * 1000L;

	/**
	 * Entity tag that onSheepFinalizeSpawn puts on pink sheep from natural spawning or chunk
	 * generation; handleUseEntity removes it when any dye is used on the sheep, and killing a pink
	 * sheep that still has it sets the_pink_legend.
	 */
	private static final String NATURAL_PINK_SHEEP_TAG = "monkeycapeprogression:natural_pink_sheep";
	/**
	 * The wanderer key appends the biome ResourceKey itself (its toString form), while the
	 * ruined_cape key appends only biomeKey.identifier(); the writers and the readers/checklists
	 * for each prefix use the same form, and mixing them would leave every biome unticked.
	 */
	private static final String WANDERER_BIOME_KEY_PREFIX = "the_wanderer:biome:";
	private static final String RUINED_CAPE_BIOME_KEY_PREFIX = "ruined_cape:biome:";
	/**
	 * Combined with upgradeProgressKey: tier hoppin_around gives
	 * upgrade:hoppin_around:tracking_started and upgrade:hoppin_around:baseline:jumps.
	 * isUpgradeTrackingMetaKey recognizes both shapes, so they can be written before tracking has
	 * started.
	 */
	private static final String UPGRADE_TRACKING_STARTED_SUFFIX = ":tracking_started";
	private static final String UPGRADE_BASELINE_PREFIX = ":baseline:";
	/**
	 * Profession paths counted for cha_ching, 13 in total. Each must equal the path of a
	 * VillagerProfession key, because handleUseEntity stores the clicked villager's profession
	 * path and updateVillagerTradeProgress builds upgrade:cha_ching:profession:<path> from it. The
	 * list order is also the checklist order.
	 */
	private static final List<String> CHA_CHING_PROFESSION_KEYS = List.of(
		"armorer", "butcher", "cartographer", "cleric", "farmer", "fisherman", "fletcher",
		"leatherworker", "librarian", "mason", "shepherd", "toolsmith", "weaponsmith"
	);
	/**
	 * Suffixes of the upgrade:cha_ching:village_<type> flags that trackVillageTypes sets; the
	 * village step target is this list's size, 5.
	 */
	private static final List<String> CHA_CHING_VILLAGE_KEYS = List.of("desert", "plains", "savanna", "snowy", "taiga");
	/**
	 * The five Nether biomes for the ruined_cape step; getRuinedCapeBiomeProgress uses this list's
	 * size as its target, and trackRuinedCapeBiome only flags biomes in it.
	 */
	private static final List<ResourceKey<Biome>> RUINED_CAPE_BIOMES = List.of(
		Biomes.NETHER_WASTES,
		Biomes.SOUL_SAND_VALLEY,
		Biomes.CRIMSON_FOREST,
		Biomes.WARPED_FOREST,
		Biomes.BASALT_DELTAS
	);

	/**
	 * TagKey.create does no registry lookup, so these constants cannot fail at class load; whether
	 * a block belongs to the tag is decided each time state.is(tag) is called.
	 */
	private static final TagKey<Block> CHERRY_LOGS_TAG = blockTag("cherry_logs");
	private static final TagKey<Block> MANGROVE_LOGS_TAG = blockTag("mangrove_logs");
	private static final TagKey<Block> OAK_LOGS_TAG = blockTag("oak_logs");

	/**
	 * Resolved by id at class load; requireNonNull makes a null lookup throw with the missing path
	 * in the message instead of failing later inside a cake interaction.
	 */
	private static final Item PINK_CANDLE_ITEM = itemById("pink_candle");
	private static final Item BLUE_CANDLE_ITEM = itemById("blue_candle");

	/**
	 * Resolved once from the built-in registry when the class loads; the handlers compare victim,
	 * vehicle and spawn types against these by reference with ==.
	 */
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
	/**
	 * Mounts whose ride flags upgrade:horse_whisperer:ride:<path> are counted; the upgrade target
	 * is this list's size, 4, and the list order sets checklist order.
	 */
	private static final List<EntityType<?>> HORSE_WHISPERER_RIDE_TYPES = List.of(HORSE_TYPE, DONKEY_TYPE, MULE_TYPE, CAMEL_TYPE);
	/**
	 * Progress keys this class writes that are not tier keys themselves; progressKeys() exposes
	 * this unmodifiable set.
	 */
	private static final Set<String> EXTRA_PROGRESS_KEYS = Set.of(
		"swampborn:swamp",
		"swampborn:mangrove",
		"kreeper:ender_dragon",
		"kreeper:wither",
		"kreeper:warden",
		"kreeper:elder_guardian"
	);

	/**
	 * One tracker per server. Weak keys drop the entry once the server object is no longer
	 * referenced elsewhere. Every access synchronizes on the map because WeakHashMap has no
	 * locking of its own.
	 */
	private static final Map<MinecraftServer, CapePGRequirementTracker> TRACKERS = new WeakHashMap<>();
	/**
	 * Caches shared by every tracker. Each is built on first use from the registry contents at
	 * that moment and then reused for the life of the class, so later registry changes are not
	 * seen.
	 */
	private static Set<Item> trackedFoodItems;
	private static Set<Item> trackedCopperItems;
	private static Set<Item> trackedLogItems;
	private static Set<Item> trackedSaplingItems;
	private static List<TropicalFish.Variant> trackedNemoVariants;
	private static Set<String> trackedNemoVariantKeys;
	private static Set<EntityType<?>> trackedKreeperMobs;

	private final MinecraftServer server;
	private final Path savePath;
	/**
	 * Packed BlockPos longs (pos.asLong()) of player-placed tracked blocks, keyed by dimension id
	 * string; a break at one of these positions skips natural-mining counters. An entry is removed
	 * when its set becomes empty, and the map is saved to disk.
	 */
	private final Map<String, Set<Long>> placedTrackedBlocksByDimension = new HashMap<>();
	/**
	 * UUID string to epoch-millis of the last login, pruned to the last 30 days; the key set is
	 * the pool of players the executioner upgrade can target. Saved to disk.
	 */
	private final Map<String, Long> recentPlayerLogins = new HashMap<>();
	/**
	 * UUID string to hardcore status at last login, used when the target is offline; prune removes
	 * it together with the matching login.
	 */
	private final Map<String, Boolean> recentPlayerHardcoreStates = new HashMap<>();
	/**
	 * Placements seen at click time, waiting for end-of-tick confirmation; holds at most one entry
	 * per dimension and position.
	 */
	private final List<PendingPlacement> pendingPlacements = new ArrayList<>();
	/**
	 * Attacks on a blocking player, waiting to learn whether the hit was blocked and whether the
	 * shield broke.
	 */
	private final List<PendingShieldBreak> pendingShieldBreaks = new ArrayList<>();
	/**
	 * Pairs of last position and leftover fractional distance, one pair per movement counter. Both
	 * entries are removed whenever the player stops qualifying, so the next qualifying tick only
	 * records a fresh start point and never bridges a gap.
	 */
	private final Map<UUID, Vec3> soulSpeedPositions = new HashMap<>();
	private final Map<UUID, Double> soulSpeedDistanceRemainders = new HashMap<>();
	private final Map<UUID, Vec3> happyGhastPositions = new HashMap<>();
	private final Map<UUID, Double> happyGhastDistanceRemainders = new HashMap<>();
	private final Map<UUID, Vec3> iceSlidePositions = new HashMap<>();
	private final Map<UUID, Double> iceSlideDistanceRemainders = new HashMap<>();
	private final Map<UUID, Vec3> honeySlidePositions = new HashMap<>();
	private final Map<UUID, Double> honeySlideDistanceRemainders = new HashMap<>();
	private final Map<UUID, Vec3> horsePositions = new HashMap<>();
	private final Map<UUID, Double> horseDistanceRemainders = new HashMap<>();
	/**
	 * Profession path of the villager each player last right-clicked; every entity interaction
	 * replaces or clears it, and trade-stat increases are credited to it.
	 */
	private final Map<UUID, String> villagerTradeProfessions = new HashMap<>();
	/**
	 * Last TRADED_WITH_VILLAGER value seen for each player, used to work out the per-tick
	 * increase.
	 */
	private final Map<UUID, Long> villagerTradeCounts = new HashMap<>();
	/**
	 * Players seen falling onto slime and waiting for the upward rebound that completes one
	 * bounce.
	 */
	private final Set<UUID> armedSlimeBounces = new HashSet<>();
	/**
	 * Soul Speed holder, looked up lazily from the first player's registry access and reused for
	 * every later check.
	 */
	private Holder.Reference<Enchantment> soulSpeedEnchantment;

	/**
	 * Only get() calls this, under the TRACKERS lock; the saved file is read right away, so
	 * placed-block and login data are in place before the first event is handled.
	 */
	private CapePGRequirementTracker(MinecraftServer server) {
		this.server = server;
		this.savePath = server.getWorldPath(LevelResource.ROOT).resolve("stats").resolve(TRACKER_FILE_NAME);
		load();
	}

	/**
	 * Attaches every handler to its Fabric event; call it once during mod initialization, since
	 * each call adds another full set of listeners. On SERVER_STOPPED the tracker is removed from
	 * the map before it is saved, so a later get() for the same server builds a new one and
	 * reloads the file.
	 */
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

	/**
	 * Throws with the path in the message when the registry lookup returns null; used only for
	 * static fields, so such a failure surfaces as a class-initialization error.
	 */
	private static EntityType<?> entityType(String path) {
		return Objects.requireNonNull(BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.fromNamespaceAndPath("minecraft", path)), "Unknown minecraft entity type: " + path);
	}

	private static Item itemById(String path) {
		return Objects.requireNonNull(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("minecraft", path)), "Unknown minecraft item: " + path);
	}

	private static TagKey<Block> blockTag(String path) {
		return TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", path));
	}

	/**
	 * Stores the login time and the player's current hardcore status for the executioner upgrade,
	 * then writes the whole file; a null player, level or server is ignored.
	 */
	public static void recordPlayerLogin(ServerPlayer player) {
		if (player == null || player.level() == null || player.level().getServer() == null) {
			return;
		}

		get(player.level().getServer()).recordLogin(player.getUUID(), System.currentTimeMillis(), isOptionalHardcorePlayer(player));
	}

    /**
     * Picks the measure in this order. NONE or null counts as done (1/1). Play-time tiers compare
     * tracked ticks with requiredHours × TICKS_PER_HOUR. Advancement tiers look the advancement up
     * by title. Other non-requirement-only tiers ask isUnlockedAt. A hint that mentions an
     * advancement checks that title. Every other tier is matched by key. Several branches also
     * write one-time flags, so reading progress can change stored progress. Unknown keys give 0/1.
     */
    public static RequirementProgress getProgress(ServerPlayer player, CapePGTier tier) {
        if (tier == null || tier == CapePGTier.NONE) {
            return new RequirementProgress(1L, 1L);
        }

        if (tier.usesPlayTimeUnlock()) {
            return new RequirementProgress(
                    CapePGManager.getTrackedPlayTimeTicks(player),
                    tier.requiredHours() * CapePGTier.TICKS_PER_HOUR
            );
        }

        if (tier.usesAdvancementUnlock()) {
            return booleanProgress(hasCompletedAdvancementByTitle(player, tier.advancementQuery()));
        }

        if (!tier.usesRequirementOnlyUnlock()) {
            return booleanProgress(tier.isUnlockedAt(CapePGManager.getTrackedPlayTimeTicks(player)));
        }

        // With a blank query, a hint such as "Stone Age advancement" has its trailing
        // whitespace-plus-"advancement" removed, case-insensitively, and "Stone Age" is the title
        // looked up.
        if (tier.unlockHint().toLowerCase(Locale.ROOT).contains("advancement")) {
            String advancementName = tier.advancementQuery().isBlank()
                    ? tier.unlockHint().replaceFirst("(?i)\\s+advancement$", "")
                    : tier.advancementQuery();
            return booleanProgress(hasCompletedAdvancementByTitle(player, advancementName));
        }

        // Targets are in the unit of the measure used: kills, blocks, ticks, stat counts or 0/1
        // flags. Counters named by tier key are filled by the event and tick handlers below;
        // stat-based cases read the vanilla stat counter directly each time.
        return switch (tier.key()) {
            case "hoppin_around" -> getHoppinAroundProgress(player);
            case "diabeetus" -> customStatProgress(player, Stats.CUSTOM, Stats.EAT_CAKE_SLICE, 25L);
            case "bmo_raids" -> customStatProgress(player, Stats.CUSTOM, Stats.RAID_WIN, 15L);
            // TIME_SINCE_DEATH counts ticks: 1,728,000 / 20 = 86,400 seconds, which is 24 hours.
            // The flag keeps the unlock after the stat resets on death.
            case "survive" -> oneTimeStatFlagProgress(player, tier.key(), Stats.TIME_SINCE_DEATH, 1_728_000L);
            // distanceProgress turns centimetres into whole blocks, so 2,000 here means 200,000 cm
            // swum.
            case "ocean_drifter" -> distanceProgress(player, Stats.SWIM_ONE_CM, 2_000L);
            case "the_wanderer" -> new RequirementProgress(getWandererProgress(player), 2L);
            case "the_executioner" -> customStatProgress(player, Stats.CUSTOM, Stats.PLAYER_KILLS, 10L);
            case "the_face_of_death" -> customStatProgress(player, Stats.CUSTOM, Stats.DAMAGE_TAKEN, 20_000L);
            case "silent_stalker" -> distanceProgress(player, Stats.CROUCH_ONE_CM, 5_000L);
            // Sums ITEM_DROPPED over every registered item except air on each call, so every
            // registry entry is visited.
            case "doh" -> new RequirementProgress(getTotalItemStatValue(player, Stats.ITEM_DROPPED), 100L);
            case "nether_runner" -> storedCounterProgress(player, tier.key(), 1_000L);
            case "breaker_of_shields" -> itemBrokenFlagProgress(player, tier.key(), Items.SHIELD);
            case "groovy" -> oneTimeStatFlagProgress(player, tier.key(), Stats.PLAY_RECORD, 1L);
            case "minecart_cruiser" -> distanceProgress(player, Stats.MINECART_ONE_CM, 1_000L);
            case "book_of_power" -> customStatProgress(player, Stats.CUSTOM, Stats.ENCHANT_ITEM, 10L);
            case "ptsd" -> storedCounterProgress(player, tier.key(), 1L);
            case "oh_no" -> storedCounterProgress(player, tier.key(), 1L);
            case "why_would_you_do_this" -> storedCounterProgress(player, tier.key(), 1L);
            case "the_pirate" -> distanceProgress(player, Stats.BOAT_ONE_CM, 10_000L);
            case "the_button_presser" -> storedCounterProgress(player, tier.key(), 500L);
            case "lever_maniac" -> storedCounterProgress(player, tier.key(), 100L);
            case "bamboo_stripper" -> storedCounterProgress(player, tier.key(), 2_000L);
            case "xp_master" -> getXpMasterProgress(player);
            case "sneaky_meower" -> distanceProgress(player, Stats.CROUCH_ONE_CM, 2_000L);
            case "pink_cake" -> storedCounterProgress(player, tier.key(), 1L);
            case "blue_cake" -> storedCounterProgress(player, tier.key(), 1L);
            // Reads the consecutive-tick suffocation counter, which updateSuffocationProgress
            // resets to 0 outside a wall and handleAfterDeath resets on death; 1,200 ticks is 60
            // uninterrupted seconds at 20 ticks per second.
            case "buried_bones" -> storedCounterProgress(player, "buried_bones:suffocation_ticks", 1_200L);
            case "billy_badass" -> new RequirementProgress(getItemBrokenValue(player, Items.FLINT_AND_STEEL), 10L);
            case "the_egg_keeper" -> oneTimeInventoryFlagProgress(player, tier.key(), Items.DRAGON_EGG);
            case "wax_worker" -> itemCraftedProgress(player, Items.CANDLE, 50L);
            case "tiny_lights" -> oneTimeInventoryFlagProgress(player, tier.key(), Items.FIREFLY_BUSH);
            case "completionist" -> completionistProgress(player);
            case "friendship" -> storedCounterProgress(player, tier.key(), 1L);
            case "buckolotl" -> oneTimeInventoryFlagProgress(player, tier.key(), Items.AXOLOTL_BUCKET);
            case "see_thru" -> storedCounterProgress(player, tier.key(), 1_000L);
            case "404" -> storedCounterProgress(player, tier.key(), 1L);
            case "cha_ching" -> customStatProgress(player, Stats.CUSTOM, Stats.TRADED_WITH_VILLAGER, 25L);
            case "food_conqueror" -> getFoodConquerorProgress(player);
            case "jebby" -> storedCounterProgress(player, tier.key(), 1L);
            // The biome test runs when progress is requested, and updateLocationFlags also sets
            // the same flag once a second, so either path unlocks it.
            case "shroom_seeker" -> oneTimePredicateFlagProgress(player, tier.key(), player.level().getBiome(player.blockPosition()).is(Biomes.MUSHROOM_FIELDS));
            case "swampborn" -> new RequirementProgress(getSwampbornProgress(player), 2L);
            case "skewer_master" -> booleanProgress(hasCompletedAdvancementByTitle(player, "Mob Kabob"));
            case "the_wither_bloom" -> oneTimeInventoryFlagProgress(player, tier.key(), Items.WITHER_ROSE);
            case "oops" -> storedCounterProgress(player, tier.key(), 1L);
            // naturalMinedProgress seeds the counter from the vanilla mined stat the first time,
            // then only handleNaturalMine increments it, so blocks the player placed and broke
            // again do not add to it.
            case "copperlight" -> naturalMinedProgress(player, tier.key(), sumBlockMinedStats(player, Blocks.COPPER_ORE, Blocks.DEEPSLATE_COPPER_ORE), 2_000L);
            case "wheat_master" -> storedCounterProgress(player, tier.key(), 6_000L);
            case "chamber_seeker" -> oneTimeStructureFlagProgress(player, tier.key(), BuiltinStructures.TRIAL_CHAMBERS);
            case "cookiesmith" -> itemCraftedProgress(player, Items.COOKIE, 200L);
            case "ancient_cobble" -> itemCraftedProgress(player, Items.MOSSY_COBBLESTONE, 200L);
            case "copper_king" -> getCopperKingProgress(player);
            case "spud_farmer" -> storedCounterProgress(player, tier.key(), 4_000L);
            case "grass_grinder" -> naturalMinedProgress(player, tier.key(), sumBlockMinedStats(player, Blocks.GRASS_BLOCK), 8_000L);
            case "snowdrift" -> naturalMinedProgress(player, tier.key(), sumBlockMinedStats(player, Blocks.SNOW_BLOCK, Blocks.SNOW), 1_000L);
            case "the_one_chest" -> buriedTreasureProgress(player);
            // TIME_SINCE_REST counts ticks: 5,760,000 / 20 = 288,000 seconds, which is 80 hours
            // without sleeping.
            case "insomnia" -> oneTimeStatFlagProgress(player, tier.key(), Stats.TIME_SINCE_REST, 5_760_000L);
            case "the_end_raider" -> oneTimeStructureFlagProgress(player, tier.key(), BuiltinStructures.END_CITY);
            case "the_carrot_farmer" -> storedCounterProgress(player, tier.key(), 5_000L);
            case "ocean_pal" -> storedCounterProgress(player, tier.key(), 1L);
            case "turtle_guardian" -> oneTimeInventoryFlagProgress(player, tier.key(), Items.TURTLE_EGG);
            case "red_dead_ride_a_horse" -> distanceProgress(player, Stats.HORSE_ONE_CM, 5_000L);
            case "honey_lover" -> oneTimeInventoryFlagProgress(player, tier.key(), Items.HONEY_BOTTLE);
            case "yummers" -> new RequirementProgress(getTypedStatValue(player, Stats.ITEM_USED, Items.MILK_BUCKET), 50L);
            // Not latched: this reflects the player's hardcore status at the moment of the call
            // and can go back to 0.
            case "this_changes_everything" -> booleanProgress(isOptionalHardcorePlayer(player));
            case "kreeper" -> getKreeperProgress(player);
            // Both keys read the same gold-ore stat sum as their seed but keep separate counters,
            // and handleNaturalMine increments both for each gold ore broken.
            case "mine_4_gold", "a_throwaway_cape" -> naturalMinedProgress(player, tier.key(), sumBlockMinedStats(player, Blocks.GOLD_ORE, Blocks.DEEPSLATE_GOLD_ORE, Blocks.NETHER_GOLD_ORE), 64L);
            case "cherry_chopper" -> naturalMinedProgress(player, tier.key(), sumTagMinedStats(player, CHERRY_LOGS_TAG), 10_000L);
            case "fungi_cape" -> getFungiCapeProgress(player);
            case "diggy_diggy_hole" -> getDiggyDiggyHoleProgress(player);
            case "waddling" -> getWaddlingProgress(player);
            case "backslice" -> naturalMinedProgress(player, tier.key(), sumBlockMinedStats(player, Blocks.MELON), 5_000L);
            case "nanner" -> naturalMinedProgress(player, tier.key(), sumTagMinedStats(player, BlockTags.JUNGLE_LOGS), 5_000L);
            case "ooh_ooh_ahh_ahh" -> getOohOohAhhAhhProgress(player);
            case "the_jack_o_reeper" -> naturalMinedProgress(player, tier.key(), sumBlockMinedStats(player, Blocks.PUMPKIN), 5_000L);
            case "muddy_lumberjack" -> naturalMinedProgress(player, tier.key(), sumTagMinedStats(player, MANGROVE_LOGS_TAG), 3_000L);
            case "moss_harvester" -> naturalMinedProgress(player, tier.key(), sumBlockMinedStats(player, Blocks.MOSS_BLOCK), 5_000L);
            case "oak_chopper" -> getOakChopperProgress(player);
            case "dune_digger" -> naturalMinedProgress(player, tier.key(), sumBlockMinedStats(player, Blocks.SAND), 5_000L);
            case "soul_digger" -> naturalMinedProgress(player, tier.key(), sumBlockMinedStats(player, Blocks.SOUL_SAND), 1_000L);
            case "rich_boy" -> naturalMinedProgress(player, tier.key(), sumBlockMinedStats(player, Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE), 150L);
            case "goldenboy" -> naturalMinedProgress(player, tier.key(), sumBlockMinedStats(player, Blocks.GOLD_ORE, Blocks.DEEPSLATE_GOLD_ORE, Blocks.NETHER_GOLD_ORE), 150L);
            case "paul_bunyan" -> getPaulBunyanProgress(player);
            case "crazy_cat_lady" -> storedCounterProgress(player, tier.key(), 5L);
            case "ya_like_bees" -> storedCounterProgress(player, tier.key(), 25L);
            case "what_does_the_cape_say" -> storedCounterProgress(player, tier.key(), 1L);
            case "spit_on_you" -> storedCounterProgress(player, tier.key(), 10L);
            case "cluck_cluck" -> storedCounterProgress(player, tier.key(), 100L);
            case "kermmy" -> storedCounterProgress(player, tier.key(), 5L);
            case "blue_buddy" -> storedCounterProgress(player, tier.key(), 1L);
            case "bamboo_buddy" -> storedCounterProgress(player, tier.key(), 1L);
            case "the_cat_army" -> storedCounterProgress(player, tier.key(), 25L);
            case "the_ulitimate_cat_lady" -> storedCounterProgress(player, tier.key(), 10L);
            case "woof" -> storedCounterProgress(player, tier.key(), 1L);
            case "birb" -> storedCounterProgress(player, tier.key(), 1L);
            case "horse_whisperer" -> storedCounterProgress(player, tier.key(), 1L);
            case "donkey_whisperer" -> storedCounterProgress(player, tier.key(), 1L);
            case "tiny_tinkerer" -> storedCounterProgress(player, tier.key(), 1L);
            case "frozen_friend" -> storedCounterProgress(player, tier.key(), 1L);
            case "heartbreaker" -> storedCounterProgress(player, tier.key(), 1L);
            case "cave_crawler" -> storedCounterProgress(player, tier.key(), 1L);
            // Latched the first time progress is read while riding a HappyGhast;
            // pollPassiveProgress sets the same flag once a second.
            case "floating_friend" -> oneTimePredicateFlagProgress(player, tier.key(), player.getVehicle() instanceof HappyGhast);
            // Adds up the kill stats of the four fish types, e.g. 20 cod + 15 salmon + 10 tropical
            // + 5 pufferfish = 50 meets the target.
            case "nemo" -> entityKillProgress(player, 50L, COD_TYPE, SALMON_TYPE, TROPICAL_FISH_TYPE, PUFFERFISH_TYPE);
            case "ender_slayer" -> entityKillProgress(player, 2_000L, ENDERMAN_TYPE);
            case "annoying_bugs" -> entityKillProgress(player, 50L, PHANTOM_TYPE);
            case "bob" -> getBobProgress(player);
            case "king_fish_killer" -> entityKillProgress(player, 1L, ELDER_GUARDIAN_TYPE);
            case "goldblood" -> entityKillProgress(player, 100L, PIGLIN_TYPE, ZOMBIFIED_PIGLIN_TYPE);
            case "cluck_slayer" -> entityKillProgress(player, 50L, CHICKEN_TYPE);
            case "pillger_slayer" -> entityKillProgress(player, 100L, PILLAGER_TYPE, VINDICATOR_TYPE);
            case "extinct_again" -> entityKillProgress(player, 1L, SNIFFER_TYPE);
            case "tiny_terror" -> entityKillProgress(player, 20L, VEX_TYPE);
            case "200_tears" -> entityKillProgress(player, 50L, GHAST_TYPE);
            case "magma_slayer" -> entityKillProgress(player, 500L, MAGMA_CUBE_TYPE);
            case "puffer_punisher" -> entityKillProgress(player, 10L, PUFFERFISH_TYPE);
            case "purple_pest" -> entityKillProgress(player, 5L, ENDERMITE_TYPE);
            case "mini_menace" -> storedCounterProgress(player, tier.key(), 1L);
            case "village_defender" -> customStatProgress(player, Stats.CUSTOM, Stats.RAID_WIN, 1L);
            case "green_menace" -> entityKillProgress(player, 4_000L, CREEPER_TYPE);
            case "the_pink_legend" -> storedCounterProgress(player, tier.key(), 1L);
            case "porkchop_king" -> entityKillProgress(player, 250L, PIG_TYPE);
            case "hare_hunter" -> entityKillProgress(player, 10L, RABBIT_TYPE);
            case "evoker_s_end" -> entityKillProgress(player, 1L, EVOKER_TYPE);
            case "the_guardian_hunter" -> entityKillProgress(player, 500L, GUARDIAN_TYPE);
            case "skelly_slayer" -> entityKillProgress(player, 500L, SKELETON_TYPE);
            case "brute_hunter" -> entityKillProgress(player, 10L, PIGLIN_BRUTE_TYPE);
            case "rotten_slayer" -> entityKillProgress(player, 500L, ZOMBIE_TYPE);
            case "inferno_hunter" -> entityKillProgress(player, 250L, BLAZE_TYPE);
            case "deep_ink" -> entityKillProgress(player, 250L, SQUID_TYPE);
            case "webbreaker" -> entityKillProgress(player, 250L, SPIDER_TYPE, CAVE_SPIDER_TYPE);
            case "crimson_tusks" -> entityKillProgress(player, 250L, HOGLIN_TYPE);
            case "rotten_tusks" -> entityKillProgress(player, 125L, ZOGLIN_TYPE);
            case "village_betrayal" -> entityKillProgress(player, 1L, IRON_GOLEM_TYPE);
            case "neon_depths" -> entityKillProgress(player, 50L, GLOW_SQUID_TYPE);
            default -> booleanProgress(false);
        };
    }

    /**
     * Shared result type for every measure in this class; completion is always tested as current
     * >= target.
     */
    public record RequirementProgress(long current, long target) {
        /**
         * Clamps negative current to 0 and any target below 1 to 1, e.g. (−5, 0) becomes (0, 1),
         * so an empty tracked set never reads as complete from a 0/0 pair.
         */
        public RequirementProgress {
            current = Math.max(0L, current);
            target = Math.max(1L, target);
        }
    }

    /**
     * Complete once current reaches target; null or NONE counts as unlocked. It calls getProgress,
     * so it shares that method's flag-writing side effects.
     */
    public static boolean isUnlocked(ServerPlayer player, CapePGTier tier) {
        if (tier == null || tier == CapePGTier.NONE) {
            return true;
        }

        RequirementProgress progress = getProgress(player, tier);
        return progress.current() >= progress.target();
    }

    /**
     * A locked base tier reports 0 of the upgrade target. Once the tier is unlocked, the first
     * call starts upgrade tracking: old upgrade values are zeroed and baselines seeded. Keyed
     * tiers use the custom measures in the switch; the rest fall back on the upgrade stage's
     * unlock mode and read upgrade:<key> as a plain counter.
     */
    public static RequirementProgress getUpgradeProgress(ServerPlayer player, CapePGTier tier) {
        if (tier == null || tier == CapePGTier.NONE || !tier.hasUpgradeStage()) {
            return new RequirementProgress(1L, 1L);
        }

        CapePGTier.UpgradeStage upgrade = tier.upgradeStage();
        if (!isUnlocked(player, tier)) {
            return new RequirementProgress(0L, upgrade.progressTarget());
        }

        ensureUpgradeTrackingInitialized(player, tier);

        RequirementProgress customProgress = switch (tier.key()) {
            // Two steps, each complete or not: jumps since unlock (JUMP stat minus the seeded
            // baseline) and frogs bred after tracking started, so the result is 0 to 2 of 2.
            case "hoppin_around" -> completedStepsProgress(
                upgradeStatDeltaProgress(player, tier, "jumps", getCustomStatValue(player, Stats.JUMP), 1000000L),
                upgradeCounterProgress(player, "upgrade:hoppin_around:frogs", 1000L)
            );
            // Five steps; all four kill counters only grow from kills in the End dimension,
            // recorded in handleEntityKilled.
            case "ender_slayer" -> completedStepsProgress(
                upgradeCounterProgress(player, "upgrade:ender_slayer:endermen", 10000L),
                upgradeCounterProgress(player, "upgrade:ender_slayer:withers", 640L),
                upgradeCounterProgress(player, "upgrade:ender_slayer:shulkers", 100L),
                upgradeCounterProgress(player, "upgrade:ender_slayer:endermites", 10L),
                upgradeFlagProgress(player, "upgrade:ender_slayer:black_sheep_in_end")
            );
            // Counts distinct upgrade:buckolotl:variant:* flags with a positive value; the target
            // of 5 matches the five Axolotl.Variant constants that the exhaustive checklist switch
            // handles.
            case "buckolotl" -> new RequirementProgress(countUpgradeFlagsWithPrefix(player, "upgrade:buckolotl:variant:"), 5L);
            case "light_up_the_sky" -> upgradeFlagProgress(player, "upgrade:light_up_the_sky:max_netherite_beacon");
            case "bob" -> getBobSlimeBounceProgress(player);
            case "ya_like_bees" -> getYaLikeBeesUpgradeProgress(player);
            case "gilded_cape" -> upgradeCounterProgress(player, "upgrade:gilded_cape:blackstone", 1500L);
            case "see_thru" -> getSeeThruUpgradeProgress(player);
            case "annoying_bugs" -> upgradeCounterProgress(player, "upgrade:annoying_bugs:slow_falling", 54L);
            case "404" -> upgradeFlagProgress(player, "upgrade:404:under_bedrock");
            case "fungi_cape" -> getFungiRedOrBrownProgress(player);
            case "diggy_diggy_hole" -> completedStepsProgress(
                upgradeCounterProgress(player, "upgrade:diggy_diggy_hole:diamonds", 1000L),
                upgradeCounterProgress(player, "upgrade:diggy_diggy_hole:ancient_debris", 1000L),
                upgradeCounterProgress(player, "upgrade:diggy_diggy_hole:obsidian", 40499L)
            );
            case "waddling" -> getWaddlingSlideProgress(player);
            case "cluck_cluck" -> upgradeStatDeltaProgress(player, tier, "eggs_used", getTypedStatValue(player, Stats.ITEM_USED, Items.EGG), 33000L);
            // Days survived since unlock: ticks since death minus the baseline, divided by 24,000
            // ticks per in-game day, with a target of 240. E.g. 4,800,000 ticks past baseline
            // gives 200. A death resets the stat, and the resetting delta then counts from zero.
            case "survive" -> new RequirementProgress(getUpgradeResettingStatDelta(player, tier, "time_since_death", getCustomStatValue(player, Stats.TIME_SINCE_DEATH)) / 24000L, 240L);
            case "cha_ching" -> getChaChingUpgradeProgress(player);
            case "the_wanderer" -> upgradeFlagProgress(player, "upgrade:the_wanderer:world_edge");
            case "the_executioner" -> getExecutionerUpgradeProgress(player);
            case "oops" -> upgradeFlagProgress(player, "upgrade:oops:netherite_block_by_hand");
            case "nether_runner" -> getNetherRunnerUpgradeProgress(player);
            case "200_tears" -> get200TearsUpgradeProgress(player);
            case "floating_friend" -> upgradeCounterProgress(player, "upgrade:floating_friend:happy_ghast_blocks", 100000L);
            case "breaker_of_shields" -> upgradeFlagProgress(player, "upgrade:breaker_of_shields:player");
            case "groovy" -> getRecollectedItemSetProgress(player, tier, getTrackedMusicDiscItems(), false);
            case "green_menace" -> completedStepsProgress(
                upgradeCounterProgress(player, "upgrade:green_menace:charged_creepers", 10L),
                getRecollectedItemSetProgress(player, tier, getTrackedMobHeadItems(), false)
            );
            case "red_dead_ride_a_horse" -> completedStepsProgress(
                upgradeCounterProgress(player, "upgrade:red_dead_ride_a_horse:mounted_kills", 1000L),
                upgradeCounterProgress(player, "upgrade:red_dead_ride_a_horse:mounted_blocks", 100000L)
            );
            case "ptsd" -> upgradeFlagProgress(player, "upgrade:ptsd:warden_half_heart");
            case "tiptoe" -> upgradeFlagProgress(player, "upgrade:tiptoe:warden");
            case "why_would_you_do_this" -> upgradeCounterProgress(player, "upgrade:why_would_you_do_this:end_anchors", 100L);
            case "rich_boy" -> upgradeFlagProgress(player, "upgrade:rich_boy:max_diamond_beacon");
            case "goldenboy" -> upgradeFlagProgress(player, "upgrade:goldenboy:max_gold_beacon");
            // Same day arithmetic as survive, using TIME_SINCE_REST, so sleeping restarts the
            // count.
            case "insomnia" -> new RequirementProgress(getUpgradeResettingStatDelta(player, tier, "time_since_rest", getCustomStatValue(player, Stats.TIME_SINCE_REST)) / 24000L, 240L);
            case "the_end_raider" -> upgradeFlagProgress(player, "upgrade:the_end_raider:far_end");
            case "the_carrot_farmer" -> upgradeStatDeltaProgress(player, tier, "golden_carrots_used", getTypedStatValue(player, Stats.ITEM_USED, Items.GOLDEN_CARROT), 1728L);
            // Counts ticks on fire without Fire Resistance; the target is one hour expressed in
            // ticks.
            case "billy_badass" -> upgradeCounterProgress(player, "upgrade:billy_badass:fire_ticks", CapePGTier.TICKS_PER_HOUR);
            case "the_guardian_hunter" -> completedStepsProgress(
                upgradeCounterProgress(player, "upgrade:the_guardian_hunter:elder_guardians", 10L),
                upgradeFlagProgress(player, "upgrade:the_guardian_hunter:land_elder_guardian")
            );
            case "rotten_slayer" -> upgradeFlagProgress(player, "upgrade:rotten_slayer:diamond_zombie");
            case "dune_digger" -> upgradeStatDeltaProgress(player, tier, "glass_picked_up", getTypedStatValue(player, Stats.ITEM_PICKED_UP, Items.GLASS), 100000L);
            case "xp_master" -> upgradeFlagProgress(player, "upgrade:xp_master:level_1000");
            case "horse_whisperer" -> getHorseWhispererUpgradeProgress(player);
            case "copper_king" -> getRecollectedItemSetProgress(player, tier, getTrackedCopperItems(), true);
            case "honey_lover" -> upgradeStatDeltaProgress(player, tier, "honey_bottles_used", getTypedStatValue(player, Stats.ITEM_USED, Items.HONEY_BOTTLE), 1000L);
            case "buried_bones" -> upgradeCounterProgress(player, "upgrade:buried_bones:drowning_ticks", 36000L);
            case "the_egg_keeper" -> upgradeCounterProgress(player, "upgrade:the_egg_keeper:dragons", 20L);
            case "this_changes_everything" -> upgradeFlagProgress(player, "upgrade:this_changes_everything:all_advancements");
            case "kreeper" -> upgradeFlagProgress(player, "upgrade:kreeper:timed_bosses");
            case "completionist" -> completionistUpgradeProgress(player);
            case "nemo" -> getNemoUpgradeProgress(player);
            case "paul_bunyan" -> completedStepsProgress(
                getPaulBunyanUpgradeLogsProgress(player, tier),
                getPaulBunyanUpgradeLogTypesProgress(player, tier),
                getPaulBunyanUpgradeSaplingsProgress(player, tier)
            );
            case "oak_chopper" -> completedStepsProgress(
                getOakChopperUpgradeLogsProgress(player, tier),
                getOakChopperUpgradePlanksProgress(player, tier)
            );
            case "ooh_ooh_ahh_ahh" -> completedStepsProgress(
                getOohOohAhhAhhUpgradeLogsProgress(player, tier),
                getOohOohAhhAhhLeavesProgress(player)
            );
            case "the_pirate" -> getPirateUpgradeProgress(player, tier);
            // null means this tier has no custom measure, and the unlock-mode fallback below
            // applies.
            default -> null;
        };

        if (customProgress != null) {
            return customProgress;
        }

        // Play-time, requirement-only and manual upgrades all read the plain upgrade:<key> counter
        // against the stage's target; anything else is complete only when the stage is FREE.
        if (upgrade.usesPlayTimeUnlock()) {
            return new RequirementProgress(readUpgradeProgress(player, upgradeProgressKey(tier)), upgrade.progressTarget());
        }

        if (upgrade.usesAdvancementUnlock()) {
            String title = upgrade.advancementQuery().isBlank()
                ? upgrade.unlockHint().replaceFirst("(?i)\\s+advancement$", "")
                : upgrade.advancementQuery();
            return booleanProgress(hasCompletedAdvancementByTitle(player, title));
        }

        if (upgrade.usesRequirementOnlyUnlock() || upgrade.usesManualUnlock()) {
            return new RequirementProgress(readUpgradeProgress(player, upgradeProgressKey(tier)), upgrade.progressTarget());
        }

        return booleanProgress(upgrade.unlockMode() == CapePGTier.UnlockMode.FREE);
    }

    /**
     * False when there is no upgrade stage. Otherwise it goes through getUpgradeProgress, which
     * can start upgrade tracking as a side effect.
     */
    public static boolean isUpgradeUnlocked(ServerPlayer player, CapePGTier tier) {
        if (tier == null || tier == CapePGTier.NONE || !tier.hasUpgradeStage()) {
            return false;
        }

        RequirementProgress progress = getUpgradeProgress(player, tier);
        return progress.current() >= progress.target();
    }

    /**
     * Produces "key=current,target" for each visible tier, joined by ';', e.g.
     * "diabeetus=12,25;bmo_raids=0,15". It calls getProgress for every tier, so it also performs
     * the flag writes that method makes.
     */
    public static String serializeProgressData(ServerPlayer player) {
        StringBuilder builder = new StringBuilder();
        for (CapePGTier tier : CapePGTier.visibleTiers()) {
            RequirementProgress progress = getProgress(player, tier);
            if (!builder.isEmpty()) {
                builder.append(';');
            }
            builder.append(tier.key())
                .append('=')
                .append(progress.current())
                .append(',')
                .append(progress.target());
        }
        return builder.toString();
    }

    /**
     * Same format as serializeProgressData but only for tiers with an upgrade stage; each
     * getUpgradeProgress call may start that tier's upgrade tracking.
     */
    public static String serializeUpgradeProgressData(ServerPlayer player) {
        StringBuilder builder = new StringBuilder();
        for (CapePGTier tier : CapePGTier.visibleTiers()) {
            if (!tier.hasUpgradeStage()) {
                continue;
            }

            RequirementProgress progress = getUpgradeProgress(player, tier);
            if (!builder.isEmpty()) {
                builder.append(';');
            }
            builder.append(tier.key())
                .append('=')
                .append(progress.current())
                .append(',')
                .append(progress.target());
        }
        return builder.toString();
    }

    /**
     * Sub-step progress under fixed keys in the same key=current,target;... format. Tiers looked
     * up with fromKey fall back to NONE when that key is absent, and their baseline reads then use
     * NONE's key.
     */
    public static String serializeStepProgressData(ServerPlayer player) {
        StringBuilder builder = new StringBuilder();
        appendStepProgress(builder, "the_wanderer:travel", getWandererTravelProgress(player));
        appendStepProgress(builder, "the_wanderer:biomes", getWandererBiomeProgress(player));
        appendStepProgress(builder, "ruined_cape:biomes", getRuinedCapeBiomeProgress(player));
        appendStepProgress(builder, "diggy_diggy_hole:stone", getDiggyStoneProgress(player));
        appendStepProgress(builder, "diggy_diggy_hole:netherrack", getDiggyNetherrackProgress(player));
        appendStepProgress(builder, "diggy_diggy_hole:end_stone", getDiggyEndStoneProgress(player));
        appendStepProgress(builder, "hoppin_around:jumps", getHoppinAroundJumpProgress(player));
        appendStepProgress(builder, "hoppin_around:fall_damage", getHoppinAroundFallDamageProgress(player));
        appendStepProgress(builder, "bob:slimes", getBobSlimeKillProgress(player));
        appendStepProgress(builder, "bob:slime_bounces", getBobSlimeBounceProgress(player));
        appendStepProgress(builder, "fungi_cape:stems_or_blocks", getFungiStemsOrBlocksProgress(player));
        appendStepProgress(builder, "fungi_cape:red_or_brown", getFungiRedOrBrownProgress(player));
        appendStepProgress(builder, "waddling:mined_ice", getWaddlingMinedIceProgress(player));
        appendStepProgress(builder, "waddling:slide_distance", getWaddlingSlideProgress(player));
        appendStepProgress(builder, "food_conqueror:foods", getFoodConquerorVarietyProgress(player));
        appendStepProgress(builder, "copper_king:ore", getCopperKingOreProgress(player));
        appendStepProgress(builder, "copper_king:items", getCopperKingItemsProgress(player));
        appendStepProgress(builder, "oak_chopper:logs", getOakChopperLogsProgress(player));
        appendStepProgress(builder, "oak_chopper:planks", getOakChopperPlanksProgress(player));
        appendStepProgress(builder, "oak_chopper:upgrade_logs", getOakChopperUpgradeLogsProgress(player, CapePGTier.fromKey("oak_chopper").orElse(CapePGTier.NONE)));
        appendStepProgress(builder, "oak_chopper:upgrade_planks", getOakChopperUpgradePlanksProgress(player, CapePGTier.fromKey("oak_chopper").orElse(CapePGTier.NONE)));
        appendStepProgress(builder, "xp_master:level", getXpMasterLevelProgress(player));
        appendStepProgress(builder, "xp_master:enchants", getXpMasterEnchantProgress(player));
        appendStepProgress(builder, "kreeper:bosses", getKreeperBossProgress(player));
        appendStepProgress(builder, "kreeper:mobs", getKreeperMobProgress(player));
        appendStepProgress(builder, "paul_bunyan:logs", getPaulBunyanLogsProgress(player));
        appendStepProgress(builder, "paul_bunyan:upgrade_logs", getPaulBunyanUpgradeLogsProgress(player, CapePGTier.fromKey("paul_bunyan").orElse(CapePGTier.NONE)));
        appendStepProgress(builder, "paul_bunyan:upgrade_types", getPaulBunyanUpgradeLogTypesProgress(player, CapePGTier.fromKey("paul_bunyan").orElse(CapePGTier.NONE)));
        appendStepProgress(builder, "paul_bunyan:saplings", getPaulBunyanUpgradeSaplingsProgress(player, CapePGTier.fromKey("paul_bunyan").orElse(CapePGTier.NONE)));
        appendStepProgress(builder, "ooh_ooh_ahh_ahh:logs", getOohOohAhhAhhLogsProgress(player));
        appendStepProgress(builder, "ooh_ooh_ahh_ahh:upgrade_logs", getOohOohAhhAhhUpgradeLogsProgress(player, CapePGTier.fromKey("ooh_ooh_ahh_ahh").orElse(CapePGTier.NONE)));
        appendStepProgress(builder, "ooh_ooh_ahh_ahh:leaves", getOohOohAhhAhhLeavesProgress(player));
        appendStepProgress(builder, "nether_runner:distance", storedCounterProgress(player, "nether_runner", 1000L));
        appendStepProgress(builder, "swampborn:swamp", booleanProgress(readProgress(player, "swampborn:swamp") > 0L));
        appendStepProgress(builder, "swampborn:mangrove", booleanProgress(readProgress(player, "swampborn:mangrove") > 0L));
        appendStepProgress(builder, "cha_ching:professions", getChaChingProfessionProgress(player));
        appendStepProgress(builder, "cha_ching:trades", customStatProgress(player, Stats.CUSTOM, Stats.TRADED_WITH_VILLAGER, 5000L));
        appendStepProgress(builder, "cha_ching:villages", getChaChingVillageProgress(player));
        appendStepProgress(builder, "billy_badass:fire_seconds", getBillyBadassFireSecondsProgress(player));
        appendStepProgress(builder, "nemo:variants", getNemoUpgradeProgress(player));
        appendStepProgress(builder, "horse_whisperer:rides", getHorseWhispererUpgradeProgress(player));
        appendStepProgress(builder, "floating_friend:happy_ghast_blocks", upgradeCounterProgress(player, "upgrade:floating_friend:happy_ghast_blocks", 100000L));
        appendStepProgress(builder, "200_tears:overworld_ghast", upgradeCounterProgress(player, "upgrade:200_tears:overworld_ghast", 50L));
        appendStepProgress(builder, "200_tears:end_crystals", upgradeCounterProgress(player, "upgrade:200_tears:end_crystals", 64L));
        // Unlike the other entries, this calls the full getUpgradeProgress, so serializing steps
        // can start honey_lover's upgrade tracking.
        appendStepProgress(builder, "honey_lover:bottles", getUpgradeProgress(player, CapePGTier.fromKey("honey_lover").orElse(CapePGTier.NONE)));
        appendStepProgress(builder, "the_pirate:boat_distance", getPirateBoatDistanceProgress(player, CapePGTier.fromKey("the_pirate").orElse(CapePGTier.NONE)));
        appendStepProgress(builder, "the_pirate:boat_kills", upgradeCounterProgress(player, "upgrade:the_pirate:boat_kills", 1000L));
        return builder.toString();
    }

    /**
     * Each entry is encoded as kind|id|1 or 0|label|metadata, entries joined by ';'. Label and
     * metadata are URL-safe Base64 without padding, so their alphabet never contains '|' or ';'
     * and splitting on the separators stays unambiguous. Returns an empty string for bad input or
     * when the tier has no checklist.
     */
    public static String serializeChecklistData(ServerPlayer player, CapePGTier tier, boolean upgradePage) {
        if (player == null || tier == null || tier == CapePGTier.NONE) {
            return "";
        }

        List<ChecklistEntryData> entries = buildChecklistEntries(player, tier, upgradePage);
        if (entries.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (ChecklistEntryData entry : entries) {
            if (!builder.isEmpty()) {
                builder.append(';');
            }
            builder.append(entry.kind())
                .append('|')
                .append(entry.id())
                .append('|')
                .append(entry.checked() ? '1' : '0')
                .append('|')
                .append(Base64.getUrlEncoder().withoutPadding().encodeToString(entry.label().getBytes(StandardCharsets.UTF_8)))
                .append('|')
                .append(Base64.getUrlEncoder().withoutPadding().encodeToString(entry.metadata().getBytes(StandardCharsets.UTF_8)));
        }
        return builder.toString();
    }

    /**
     * The base page and the upgrade page are built by separate methods; tiers without a case in
     * either switch produce no entries.
     */
    private static List<ChecklistEntryData> buildChecklistEntries(ServerPlayer player, CapePGTier tier, boolean upgradePage) {
        List<ChecklistEntryData> entries = new ArrayList<>();
        if (upgradePage) {
            appendUpgradeChecklistEntries(player, tier, entries);
        } else {
            appendBaseChecklistEntries(player, tier, entries);
        }
        return entries;
    }

    /**
     * kind is "item" or "entity" and id is a registry id string, and the two together say what to
     * draw for the entry; metadata carries extra render data such as an axolotl variant name or a
     * packed tropical fish variant.
     */
    private record ChecklistEntryData(String kind, String id, String label, boolean checked, String metadata) {
        /**
         * Most entries have no extra data; metadata must not be null, because
         * serializeChecklistData calls getBytes on it.
         */
        private ChecklistEntryData(String kind, String id, String label, boolean checked) {
            this(kind, id, label, checked, "");
        }
    }

    /**
     * Only food_conqueror, the_wanderer, ruined_cape and kreeper have base-page checklists; every
     * other tier adds nothing.
     */
    private static void appendBaseChecklistEntries(ServerPlayer player, CapePGTier tier, List<ChecklistEntryData> entries) {
        switch (tier.key()) {
            case "food_conqueror" -> appendItemChecklistEntries(
                entries,
                getTrackedFoodItems(),
                item -> hasEverCollectedItem(player, item),
                CapePGRequirementTracker::getChecklistItemLabel
            );
            case "the_wanderer" -> appendWandererBiomeChecklistEntries(player, entries);
            case "ruined_cape" -> appendRuinedCapeChecklistEntries(player, entries);
            // Each boss is checked by its vanilla kill stat or by the kreeper:<boss> flag that
            // handleEntityKilled sets, matching getBossKillProgress, so the checklist and the step
            // count agree.
            case "kreeper" -> {
                appendEntityChecklistEntry(
                    entries,
                    ENDER_DRAGON_TYPE,
                    getTypedStatValue(player, Stats.ENTITY_KILLED, ENDER_DRAGON_TYPE) > 0L
                        || readProgress(player, "kreeper:ender_dragon") > 0L
                );
                appendEntityChecklistEntry(
                    entries,
                    WITHER_TYPE,
                    getTypedStatValue(player, Stats.ENTITY_KILLED, WITHER_TYPE) > 0L
                        || readProgress(player, "kreeper:wither") > 0L
                );
                appendEntityChecklistEntry(
                    entries,
                    WARDEN_TYPE,
                    getTypedStatValue(player, Stats.ENTITY_KILLED, WARDEN_TYPE) > 0L
                        || readProgress(player, "kreeper:warden") > 0L
                );
                appendEntityChecklistEntry(
                    entries,
                    ELDER_GUARDIAN_TYPE,
                    getTypedStatValue(player, Stats.ENTITY_KILLED, ELDER_GUARDIAN_TYPE) > 0L
                        || readProgress(player, "kreeper:elder_guardian") > 0L
                );
                appendEntityChecklistEntries(
                    entries,
                    getTrackedKreeperMobs(),
                    entityType -> getTypedStatValue(player, Stats.ENTITY_KILLED, entityType) > 0L
                );
            }
            default -> {
            }
        }
    }

    /**
     * Starts upgrade tracking before building entries, so the recollected-item checks have their
     * baselines seeded.
     */
    private static void appendUpgradeChecklistEntries(ServerPlayer player, CapePGTier tier, List<ChecklistEntryData> entries) {
        if (!tier.hasUpgradeStage()) {
            return;
        }

        ensureUpgradeTrackingInitialized(player, tier);

        switch (tier.key()) {
            case "groovy" -> appendRecollectedItemChecklistEntries(player, tier, entries, getTrackedMusicDiscItems(), false);
            case "green_menace" -> appendRecollectedItemChecklistEntries(player, tier, entries, getTrackedMobHeadItems(), false);
            case "copper_king" -> appendRecollectedItemChecklistEntries(player, tier, entries, getTrackedCopperItems(), true);
            case "paul_bunyan" -> appendPaulBunyanChecklistEntries(player, tier, entries);
            case "see_thru" -> appendSeeThruChecklistEntries(player, entries);
            case "buckolotl" -> appendBuckolotlChecklistEntries(player, entries);
            case "nether_runner" -> appendNetherRunnerChecklistEntries(player, entries);
            case "cha_ching" -> appendChaChingChecklistEntries(player, entries);
            case "nemo" -> appendNemoChecklistEntries(player, entries);
            case "horse_whisperer" -> appendHorseWhispererChecklistEntries(player, entries);
            default -> {
            }
        }
    }

    /**
     * Drops null and air, sorts case-insensitively by the label the function gives, and records
     * each item's registry id and checked state.
     */
    private static void appendItemChecklistEntries(
        List<ChecklistEntryData> entries,
        Set<Item> items,
        Predicate<Item> checkedPredicate,
        Function<Item, String> labelFunction
    ) {
        items.stream()
            .filter(item -> item != null && item != Items.AIR)
            .sorted(Comparator.comparing(labelFunction, String.CASE_INSENSITIVE_ORDER))
            .forEach(item -> entries.add(new ChecklistEntryData(
                "item",
                BuiltInRegistries.ITEM.getKey(item).toString(),
                labelFunction.apply(item),
                checkedPredicate.test(item)
            )));
    }

    /**
     * Sorted case-insensitively by display name; null types are skipped.
     */
    private static void appendEntityChecklistEntries(
        List<ChecklistEntryData> entries,
        Set<EntityType<?>> entityTypes,
        Predicate<EntityType<?>> checkedPredicate
    ) {
        entityTypes.stream()
            .filter(Objects::nonNull)
            .sorted(Comparator.comparing(entityType -> entityType.getDescription().getString(), String.CASE_INSENSITIVE_ORDER))
            .forEach(entityType -> appendEntityChecklistEntry(entries, entityType, checkedPredicate.test(entityType)));
    }

    private static void appendEntityChecklistEntry(List<ChecklistEntryData> entries, EntityType<?> entityType, boolean checked) {
        entries.add(new ChecklistEntryData(
            "entity",
            BuiltInRegistries.ENTITY_TYPE.getKey(entityType).toString(),
            entityType.getDescription().getString(),
            checked
        ));
    }

    /**
     * An item is ticked only when picked up (plus crafted, when includeCrafted is set) more times
     * than at unlock, so items owned before the upgrade started stay unticked until collected
     * again.
     */
    private static void appendRecollectedItemChecklistEntries(
        ServerPlayer player,
        CapePGTier tier,
        List<ChecklistEntryData> entries,
        Set<Item> items,
        boolean includeCrafted
    ) {
        appendItemChecklistEntries(
            entries,
            items,
            item -> hasRecollectedItemAfterUnlock(player, tier, item, includeCrafted),
            CapePGRequirementTracker::getChecklistItemLabel
        );
    }

    /**
     * Logs and saplings go into one list, each half sorted separately, logs first.
     */
    private static void appendPaulBunyanChecklistEntries(ServerPlayer player, CapePGTier tier, List<ChecklistEntryData> entries) {
        appendRecollectedItemChecklistEntries(player, tier, entries, getTrackedLogItems(), false);
        appendRecollectedItemChecklistEntries(player, tier, entries, getTrackedSaplingItems(), false);
    }

    /**
     * Compares the item's current pick-up (and optionally crafted) count with the value seeded
     * when upgrade tracking started, e.g. 12 now against a baseline of 12 is false and 13 is true.
     * Before tracking starts nothing counts.
     */
    private static boolean hasRecollectedItemAfterUnlock(ServerPlayer player, CapePGTier tier, Item item, boolean includeCrafted) {
        if (!hasUpgradeTrackingStarted(player, tier)) {
            return false;
        }

        long currentCount = getTrackedItemCollectionCount(player, item, includeCrafted);
        long baseline = readUpgradeBaseline(player, tier, getTrackedItemBaselineKey(item));
        return currentCount > baseline;
    }

    /**
     * Scans the whole block registry for stained glass and panes that have an item form, then
     * labels each with its count, e.g. "Red Stained Glass (250 / 1,000)"; ticked at 1,000
     * placements.
     */
    private static void appendSeeThruChecklistEntries(ServerPlayer player, List<ChecklistEntryData> entries) {
        List<Block> trackedBlocks = new ArrayList<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            if (isSeeThruUpgradeBlock(block) && block.asItem() != Items.AIR) {
                trackedBlocks.add(block);
            }
        }
        trackedBlocks.stream()
            .sorted(Comparator.comparing(block -> block.asItem().getDefaultInstance().getHoverName().getString(), String.CASE_INSENSITIVE_ORDER))
            .forEach(block -> {
                String blockKey = BuiltInRegistries.BLOCK.getKey(block).getPath();
                long current = readUpgradeProgress(player, "upgrade:see_thru:" + blockKey);
                String label = block.asItem().getDefaultInstance().getHoverName().getString() + " (" + formatChecklistCount(current) + " / 1,000)";
                entries.add(new ChecklistEntryData(
                    "item",
                    BuiltInRegistries.ITEM.getKey(block.asItem()).toString(),
                    label,
                    current >= 1000L
                ));
            });
    }

    /**
     * Keys use the lowercased String.valueOf(variant), the same form handleUseEntity writes; the
     * enum name goes in metadata.
     */
    private static void appendBuckolotlChecklistEntries(ServerPlayer player, List<ChecklistEntryData> entries) {
        for (Axolotl.Variant variant : Axolotl.Variant.values()) {
            String key = "upgrade:buckolotl:variant:" + String.valueOf(variant).toLowerCase(Locale.ROOT);
            String label = switch (variant) {
                case LUCY -> "Lucy Axolotl";
                case WILD -> "Wild Axolotl";
                case GOLD -> "Gold Axolotl";
                case CYAN -> "Cyan Axolotl";
                case BLUE -> "Blue Axolotl";
            };
            entries.add(new ChecklistEntryData(
                "entity",
                BuiltInRegistries.ENTITY_TYPE.getKey(AXOLOTL_TYPE).toString(),
                label,
                readUpgradeProgress(player, key) > 0L,
                variant.name()
            ));
        }
    }

    /**
     * Six boot materials in fixed order; each is ticked by the flag that
     * updateUpgradePassiveProgress sets when the player holds that boot type with Soul Speed III
     * or higher.
     */
    private static void appendNetherRunnerChecklistEntries(ServerPlayer player, List<ChecklistEntryData> entries) {
        appendNetherRunnerChecklistEntry(player, entries, "leather", Items.LEATHER_BOOTS);
        appendNetherRunnerChecklistEntry(player, entries, "chainmail", Items.CHAINMAIL_BOOTS);
        appendNetherRunnerChecklistEntry(player, entries, "iron", Items.IRON_BOOTS);
        appendNetherRunnerChecklistEntry(player, entries, "gold", Items.GOLDEN_BOOTS);
        appendNetherRunnerChecklistEntry(player, entries, "diamond", Items.DIAMOND_BOOTS);
        appendNetherRunnerChecklistEntry(player, entries, "netherite", Items.NETHERITE_BOOTS);
    }

    private static void appendNetherRunnerChecklistEntry(ServerPlayer player, List<ChecklistEntryData> entries, String key, Item boots) {
        entries.add(new ChecklistEntryData(
            "item",
            BuiltInRegistries.ITEM.getKey(boots).toString(),
            boots.getDefaultInstance().getHoverName().getString() + " with Soul Speed III",
            readUpgradeProgress(player, "upgrade:nether_runner:" + key) > 0L
        ));
    }

    /**
     * Lists every biome in the player's registry access sorted by formatted name. Completing
     * "Adventuring Time" ticks them all; otherwise each needs its own wanderer flag, keyed by the
     * ResourceKey string form.
     */
    private static void appendWandererBiomeChecklistEntries(ServerPlayer player, List<ChecklistEntryData> entries) {
        boolean completedAdvancement = hasCompletedAdvancementByTitle(player, "Adventuring Time");
        player.registryAccess()
            .lookupOrThrow(Registries.BIOME)
            .listElements()
            .sorted(Comparator.comparing(holder -> formatBiomeLabel(holder.key()), String.CASE_INSENSITIVE_ORDER))
            .forEach(holder -> {
                ResourceKey<Biome> biomeKey = holder.key();
                boolean checked = completedAdvancement || readProgress(player, WANDERER_BIOME_KEY_PREFIX + biomeKey) > 0L;
                Item icon = getBiomeChecklistIcon(biomeKey);
                entries.add(new ChecklistEntryData(
                    "item",
                    BuiltInRegistries.ITEM.getKey(icon).toString(),
                    formatBiomeLabel(biomeKey),
                    checked
                ));
            });
    }

    /**
     * Completing "Hot Tourist Destinations" ticks all five Nether biomes; otherwise each needs its
     * own visit flag, keyed by identifier.
     */
    private static void appendRuinedCapeChecklistEntries(ServerPlayer player, List<ChecklistEntryData> entries) {
        boolean completedAdvancement = hasCompletedAdvancementByTitle(player, "Hot Tourist Destinations");
        for (ResourceKey<Biome> biomeKey : RUINED_CAPE_BIOMES) {
            boolean checked = completedAdvancement || readProgress(player, RUINED_CAPE_BIOME_KEY_PREFIX + biomeKey.identifier()) > 0L;
            Item icon = getBiomeChecklistIcon(biomeKey);
            entries.add(new ChecklistEntryData(
                "item",
                BuiltInRegistries.ITEM.getKey(icon).toString(),
                formatBiomeLabel(biomeKey),
                checked
            ));
        }
    }

    /**
     * 13 profession rows at 100 trades each, one total-trades row at 5,000, then 5 village rows,
     * in the list orders above.
     */
    private static void appendChaChingChecklistEntries(ServerPlayer player, List<ChecklistEntryData> entries) {
        for (String profession : CHA_CHING_PROFESSION_KEYS) {
            long trades = readUpgradeProgress(player, "upgrade:cha_ching:profession:" + profession);
            Item icon = getVillagerProfessionIcon(profession);
            String label = formatChecklistLabel(formatProfessionLabel(profession), trades, 100L);
            entries.add(new ChecklistEntryData(
                "item",
                BuiltInRegistries.ITEM.getKey(icon).toString(),
                label,
                trades >= 100L
            ));
        }

        // Total trades come straight from the vanilla stat, so this row includes trades made
        // before the upgrade started, unlike the per-profession rows.
        long totalTrades = getCustomStatValue(player, Stats.TRADED_WITH_VILLAGER);
        entries.add(new ChecklistEntryData(
            "item",
            BuiltInRegistries.ITEM.getKey(Items.EMERALD).toString(),
            formatChecklistLabel("Total Trades", totalTrades, 5000L),
            totalTrades >= 5000L
        ));

        for (String villageType : CHA_CHING_VILLAGE_KEYS) {
            boolean checked = readUpgradeProgress(player, "upgrade:cha_ching:village_" + villageType) > 0L;
            Item icon = getVillageTypeIcon(villageType);
            entries.add(new ChecklistEntryData(
                "item",
                BuiltInRegistries.ITEM.getKey(icon).toString(),
                formatVillageTypeLabel(villageType) + " Village",
                checked
            ));
        }
    }

    private static void appendNemoChecklistEntries(ServerPlayer player, List<ChecklistEntryData> entries) {
        for (TropicalFish.Variant variant : getTrackedNemoVariants()) {
            String variantKey = getNemoVariantKey(variant);
            String label = formatTropicalFishVariantLabel(variant);
            entries.add(new ChecklistEntryData(
                "entity",
                BuiltInRegistries.ENTITY_TYPE.getKey(TROPICAL_FISH_TYPE).toString(),
                label,
                readUpgradeProgress(player, "upgrade:nemo:variant:" + variantKey) > 0L,
                Integer.toString(getPackedNemoVariant(variant))
            ));
        }
    }

    private static void appendHorseWhispererChecklistEntries(ServerPlayer player, List<ChecklistEntryData> entries) {
        for (EntityType<?> entityType : HORSE_WHISPERER_RIDE_TYPES) {
            String key = "upgrade:horse_whisperer:ride:" + BuiltInRegistries.ENTITY_TYPE.getKey(entityType).getPath();
            entries.add(new ChecklistEntryData(
                "entity",
                BuiltInRegistries.ENTITY_TYPE.getKey(entityType).toString(),
                entityType.getDescription().getString(),
                readUpgradeProgress(player, key) > 0L
            ));
        }
    }

    /**
     * E.g. ("Farmer", 1234, 100) gives "Farmer (1,234 / 100)".
     */
    private static String formatChecklistLabel(String label, long current, long target) {
        return label + " (" + formatChecklistCount(current) + " / " + formatChecklistCount(target) + ")";
    }

    /**
     * Music discs are named from their id path: music_disc_13 becomes "Music Disc 13" and
     * music_disc_lava_chicken becomes "Music Disc Lava Chicken". Other items use their display
     * name, or the formatted id path when the name is blank.
     */
    private static String getChecklistItemLabel(Item item) {
        if (item == null || item == Items.AIR) {
            return "Unknown Item";
        }

        String hoverName = item.getDefaultInstance().getHoverName().getString();
        Identifier itemId = BuiltInRegistries.ITEM.getKey(item);
        if (itemId == null) {
            return hoverName == null || hoverName.isBlank() ? "Unknown Item" : hoverName;
        }

        String path = itemId.getPath();
        if (path.startsWith("music_disc_")) {
            String discName = path.substring("music_disc_".length());
            if (discName.chars().allMatch(Character::isDigit)) {
                return "Music Disc " + discName;
            }

            return "Music Disc " + formatIdentifierLabel(discName);
        }

        return hoverName == null || hoverName.isBlank() ? formatIdentifierLabel(path) : hoverName;
    }

    private static String formatBiomeLabel(ResourceKey<Biome> biomeKey) {
        return formatIdentifierLabel(biomeKey.identifier().getPath());
    }

    private static String formatProfessionLabel(String profession) {
        return formatIdentifierLabel(profession);
    }

    private static String formatVillageTypeLabel(String villageType) {
        return formatIdentifierLabel(villageType);
    }

    private static String formatTropicalFishVariantLabel(TropicalFish.Variant variant) {
        return formatEnumLabel(variant.pattern()) + " (" + formatEnumLabel(variant.baseColor()) + " / " + formatEnumLabel(variant.patternColor()) + ")";
    }

    /**
     * Splits on '_' and title-cases each part, e.g. "soul_sand_valley" gives "Soul Sand Valley"
     * and "LIGHT_BLUE" gives "Light Blue". Empty parts from doubled underscores are skipped, and
     * if nothing remains (e.g. "___") the input is returned unchanged.
     */
    private static String formatIdentifierLabel(String value) {
        if (value == null || value.isBlank()) {
            return "Unknown";
        }

        String[] parts = value.split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }

            if (!builder.isEmpty()) {
                builder.append(' ');
            }

            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                builder.append(part.substring(1).toLowerCase(Locale.ROOT));
            }
        }

        return builder.isEmpty() ? value : builder.toString();
    }

    private static String formatEnumLabel(Enum<?> value) {
        return value == null ? "Unknown" : formatIdentifierLabel(value.name());
    }

    /**
     * Builds a Variant from the live fish's pattern and colours so a killed fish produces the same
     * key as the tracked list; null gives an empty key, which isTrackedNemoVariant rejects.
     */
    private static String getNemoVariantKey(TropicalFish victim) {
        return victim == null
            ? ""
            : getNemoVariantKey(new TropicalFish.Variant(victim.getPattern(), victim.getBaseColor(), victim.getPatternColor()));
    }

    /**
     * Joins the lowercased string forms of pattern, base colour and pattern colour with ':'. Kill
     * recording, progress counting and the checklist all build keys through this method, so they
     * always match.
     */
    private static String getNemoVariantKey(TropicalFish.Variant variant) {
        return String.format(
            Locale.ROOT,
            "%s:%s:%s",
            String.valueOf(variant.pattern()).toLowerCase(Locale.ROOT),
            String.valueOf(variant.baseColor()).toLowerCase(Locale.ROOT),
            String.valueOf(variant.patternColor()).toLowerCase(Locale.ROOT)
        );
    }

    /**
     * Each profession is shown by the item form of its workstation block; unknown paths fall back
     * to an emerald.
     */
    private static Item getVillagerProfessionIcon(String profession) {
        return switch (profession) {
            case "armorer" -> Items.BLAST_FURNACE;
            case "butcher" -> Items.SMOKER;
            case "cartographer" -> Items.CARTOGRAPHY_TABLE;
            case "cleric" -> Items.BREWING_STAND;
            case "farmer" -> Items.COMPOSTER;
            case "fisherman" -> Items.BARREL;
            case "fletcher" -> Items.FLETCHING_TABLE;
            case "leatherworker" -> Items.CAULDRON;
            case "librarian" -> Items.LECTERN;
            case "mason" -> Items.STONECUTTER;
            case "shepherd" -> Items.LOOM;
            case "toolsmith" -> Items.SMITHING_TABLE;
            case "weaponsmith" -> Items.GRINDSTONE;
            default -> Items.EMERALD;
        };
    }

    private static Item getVillageTypeIcon(String villageType) {
        return switch (villageType) {
            case "desert" -> Items.SANDSTONE;
            case "plains" -> Items.WHEAT;
            case "savanna" -> Items.ACACIA_SAPLING;
            case "snowy" -> Items.SNOW_BLOCK;
            case "taiga" -> Items.SPRUCE_SAPLING;
            default -> Items.MAP;
        };
    }

    /**
     * The first substring match wins, so test order matters. E.g. "snowy_beach" gets sand because
     * "beach" is tested before "snow", "warped_forest" gets warped fungus before "forest" is
     * reached, and "dark_forest" is tested ahead of the plain forest rule. Anything unmatched
     * shows a map.
     */
    private static Item getBiomeChecklistIcon(ResourceKey<Biome> biome) {
        String path = biome.identifier().getPath();
        if (path.contains("warped")) {
            return Items.WARPED_FUNGUS;
        }
        if (path.contains("crimson")) {
            return Items.CRIMSON_FUNGUS;
        }
        if (path.contains("mangrove")) {
            return Items.MANGROVE_PROPAGULE;
        }
        if (path.contains("swamp")) {
            return Items.LILY_PAD;
        }
        if (path.contains("desert") || path.contains("badlands")
            || path.contains("beach"))
            {
            return Items.SAND;
        }
        if (path.contains("snow") || path.contains("ice")
            || path.contains("frozen"))
            {
            return Items.SNOW_BLOCK;
        }
        if (path.contains("jungle")) {
            return Items.JUNGLE_SAPLING;
        }
        if (path.contains("bamboo")) {
            return Items.BAMBOO;
        }
        if (path.contains("savanna")) {
            return Items.ACACIA_SAPLING;
        }
        if (path.contains("taiga") || path.contains("grove")) {
            return Items.SPRUCE_SAPLING;
        }
        if (path.contains("dark_forest")) {
            return Items.DARK_OAK_SAPLING;
        }
        if (path.contains("forest") || path.contains("wooded")) {
            return Items.OAK_SAPLING;
        }
        if (path.contains("mushroom")) {
            return Items.RED_MUSHROOM;
        }
        if (path.contains("meadow") || path.contains("plains")) {
            return Items.GRASS_BLOCK;
        }
        if (path.contains("stony") || path.contains("windswept")
            || path.contains("peak"))
            {
            return Items.STONE;
        }
        if (path.contains("river")) {
            return Items.WATER_BUCKET;
        }
        if (path.contains("ocean")) {
            return Items.KELP;
        }
        if (path.contains("nether")) {
            return Items.NETHERRACK;
        }
        if (path.contains("basalt")) {
            return Items.BASALT;
        }
        if (path.contains("soul")) {
            return Items.SOUL_SAND;
        }
        if (path.contains("cherry")) {
            return Items.CHERRY_SAPLING;
        }
        return Items.MAP;
    }

    /**
     * Groups thousands with commas, e.g. 12345 gives "12,345"; negatives are shown as 0.
     */
    private static String formatChecklistCount(long count) {
        return String.format(
            Locale.ROOT,
            "%,d",
            Math.max(0L, count)
        );
    }

    /**
     * Scans every loaded advancement and compares normalized display titles. The first title match
     * decides the result, so if two advancements share a title, whichever iterates first wins.
     * Advancements without a display give an empty title and never match a non-blank target.
     */
    public static boolean hasCompletedAdvancementByTitle(
        ServerPlayer player,
        String advancementTitle
    ) {
        String normalizedTarget = normalizeAdvancementText(advancementTitle);
        if (normalizedTarget.isBlank()) {
            return false;
        }

        for (AdvancementHolder advancement : player.level()
            .getServer()
            .getAdvancements()
            .getAllAdvancements()) {
            String title =
                advancement
                    .value()
                    .display()
                    .map(display -> display.getTitle().getString())
                    .orElse("");

            if (
                !normalizeAdvancementText(title).equals(normalizedTarget)
            ) {
                continue;
            }

            return player
                .getAdvancements()
                .getOrStartProgress(advancement)
                .isDone();
        }

        return false;
    }

    /**
     * Called from outside this class when an animal is bred. The instanceof chain is exclusive, so
     * each call credits one species. Bee and frog breedings also feed upgrade counters, which are
     * dropped until that tier's upgrade tracking has started.
     */
    public static void onAnimalBred(
        ServerPlayer player,
        LivingEntity bredParent
    ) {
        if (player == null || bredParent == null) {
            return;
        }
        if (bredParent instanceof Cat) {
            incrementProgress(player, "crazy_cat_lady", 1L);
        } else if (bredParent instanceof Bee) {
            incrementProgress(player, "ya_like_bees", 1L);
            incrementUpgradeProgress(
                player,
                "upgrade:ya_like_bees:bees",
                1L
            );
        } else if (bredParent instanceof Fox) {
            incrementProgress(player, "what_does_the_cape_say", 1L);
        } else if (bredParent instanceof Llama) {
            incrementProgress(player, "spit_on_you", 1L);
        } else if (bredParent instanceof Chicken) {
            incrementProgress(player, "cluck_cluck", 1L);
        } else if (bredParent instanceof Frog) {
            incrementProgress(player, "kermmy", 1L);
            incrementUpgradeProgress(
                player,
                "upgrade:hoppin_around:frogs",
                1L
            );
        } else if (bredParent instanceof Panda) {
            incrementProgress(player, "bamboo_buddy", 1L);
        }
    }

    /**
     * A tamed cat adds one to both cat counters, so the_cat_army and the_ulitimate_cat_lady always
     * rise together.
     */
    public static void onTamableTamed(
        ServerPlayer player,
        LivingEntity tamedEntity
    ) {
        if (player == null || tamedEntity == null) {
            return;
        }
        if (tamedEntity instanceof Cat) {
            incrementProgress(player, "the_cat_army", 1L);
            incrementProgress(
                player,
                "the_ulitimate_cat_lady",
                1L
            );
        } else if (tamedEntity instanceof Wolf) {
            incrementProgress(player, "woof", 1L);
        } else if (tamedEntity instanceof Parrot) {
            incrementProgress(player, "birb", 1L);
        }
    }

    /**
     * Only Horse and Donkey are credited; other tamed mounts are ignored.
     */
    public static void onHorseTamed(
        ServerPlayer player,
        LivingEntity tamedEntity
    ) {
        if (player == null || tamedEntity == null) {
            return;
        }

        if (tamedEntity instanceof Horse) {
            incrementProgress(player, "horse_whisperer", 1L);
        } else if (tamedEntity instanceof Donkey) {
            incrementProgress(player, "donkey_whisperer", 1L);
        }
    }

    public static void onAllayDuplicated(ServerPlayer player) {
        if (player == null) {
            return;
        }

        incrementProgress(player, "blue_buddy", 1L);
    }

    /**
     * The lock is held while computeIfAbsent runs the constructor, so the file is loaded at most
     * once per server even if two threads ask at the same moment.
     */
    private static CapePGRequirementTracker get(MinecraftServer server) {
        synchronized (TRACKERS) {
            return TRACKERS.computeIfAbsent(
                server,
                CapePGRequirementTracker::new
            );
        }
    }

    /**
     * Runs before the click takes effect, so placements are only queued here and confirmed at end
     * of tick. Lever, button, bamboo, cake and bed interactions are counted per click, whether or
     * not the world then changes. It always returns PASS, so vanilla handling continues.
     */
    private static InteractionResult handleUseBlock(
        Player player,
        Level level,
        InteractionHand hand,
        BlockHitResult hitResult
    ) {
        if (level.isClientSide()) {
            return InteractionResult.PASS;
        }
        if (
            !(player instanceof ServerPlayer serverPlayer) ||
            player.isSpectator()
        ) {
            return InteractionResult.PASS;
        }

        ItemStack stack = player.getItemInHand(hand);
        // Built only to learn whether and where the held block would be placed; getClickedPos can
        // be the neighbouring position when the clicked block cannot be replaced.
        BlockPlaceContext placeContext = new BlockPlaceContext(
            player,
            hand,
            stack,
            hitResult
        );
        if (
            placeContext.canPlace() &&
            stack.getItem() instanceof BlockItem blockItem
        ) {
            Block block = blockItem.getBlock();
            if (shouldQueueTrackedPlacement(block)) {
                get(serverPlayer.level().getServer()).queuePotentialPlacement(
                    serverPlayer.getUUID(),
                    level.dimension(),
                    placeContext.getClickedPos().immutable(),
                    block
                );
            }
        }

        // Uses the block that was clicked, not the placement position.
        BlockState clickedState = level.getBlockState(hitResult.getBlockPos());
        if (
            clickedState.is(BlockTags.BEDS) &&
            level.dimension() == Level.NETHER
        ) {
            setProgressFlag(serverPlayer, "why_would_you_do_this");
        }

        if (clickedState.getBlock() instanceof LeverBlock) {
            incrementProgress(serverPlayer, "lever_maniac", 1L);
        }

        if (clickedState.getBlock() instanceof ButtonBlock) {
            incrementProgress(serverPlayer, "the_button_presser", 1L);
        }

        if (
            clickedState.is(Blocks.BAMBOO_BLOCK) &&
            stack.getItem() instanceof AxeItem
        ) {
            incrementProgress(serverPlayer, "bamboo_stripper", 1L);
        }

        if (clickedState.is(Blocks.CAKE)) {
            if (stack.is(PINK_CANDLE_ITEM)) {
                setProgressFlag(serverPlayer, "pink_cake");
            } else if (stack.is(BLUE_CANDLE_ITEM)) {
                setProgressFlag(serverPlayer, "blue_cake");
            }
        }

        if (
            clickedState.is(Blocks.RESPAWN_ANCHOR) &&
            level.dimension() == Level.END
        ) {
            incrementUpgradeProgress(
                serverPlayer,
                "upgrade:why_would_you_do_this:end_anchors",
                1L
            );
        }

        // Counts potions already in slots 0–2 when a phantom membrane is used on the stand, e.g.
        // two potions add 2 toward the target of 54.
        if (
            clickedState.getBlock() instanceof BrewingStandBlock &&
            stack.is(Items.PHANTOM_MEMBRANE) &&
            level
                .getBlockEntity(hitResult.getBlockPos())
                instanceof BrewingStandBlockEntity brewingStand
        ) {
            // Count the potion slots of the brewing stand
            long addedPotions = 0L;
            for (int i = 0; i < 3; i++) {
                if (brewingStand.getItem(i).is(Items.POTION)) {
                    addedPotions++;
                }
            }
            if (addedPotions > 0L) {
                incrementUpgradeProgress(
                    serverPlayer,
                    "upgrade:annoying_bugs:slow_falling",
                    addedPotions
                );
            }
        }
        return InteractionResult.PASS;
    }

    /**
     * Server side only and always PASS. Flower-giving, villager profession capture, axolotl
     * bucketing, dyeing and dolphin feeding are all read from the held stack at click time.
     */
    private static InteractionResult handleUseEntity(
        Player player,
        Level level,
        InteractionHand hand,
        Entity entity,
        EntityHitResult hitResult
    ) {
        if (level.isClientSide()) {
            return InteractionResult.PASS;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }

        ItemStack stack = player.getItemInHand(hand);
        if (entity instanceof ServerPlayer && isFlower(stack)) {
            setProgressFlag(serverPlayer, "friendship");
        }

        // The click only opens the trade screen: trades count once the trade statistic grows.
        CapePGRequirementTracker tracker = get(serverPlayer.level().getServer());
        // Clearing first means any later entity click, or a click on a villager without a
        // profession key, stops further trades from being credited to the previous villager's
        // profession.
        tracker.villagerTradeProfessions.remove(serverPlayer.getUUID());
        if (entity instanceof Villager villager) {
            villager
                .getVillagerData()
                .profession()
                .unwrapKey()
                .ifPresent(professionKey -> {
                    // Jobless villagers and nitwits have no trades to credit, so they leave the
                    // profession cleared.
                    if (
                        professionKey.equals(VillagerProfession.NONE) ||
                        professionKey.equals(VillagerProfession.NITWIT)
                    ) {
                        return;
                    }

                    tracker.villagerTradeProfessions.put(
                        serverPlayer.getUUID(),
                        professionKey.identifier().getPath()
                    );
                });
        }

        if (
            entity instanceof Axolotl axolotl && stack.is(Items.WATER_BUCKET)
        ) {
            // Set on the click itself, before vanilla has actually filled the bucket; the variant
            // key uses the lowercased String.valueOf form that the checklist reads.
            setProgressFlag(serverPlayer, "buckolotl");
            setUpgradeProgressFlag(
                serverPlayer,
                "upgrade:buckolotl:variant:" +
                    String.valueOf(
                        axolotl.getVariant()
                    ).toLowerCase(Locale.ROOT)
            );
        }

        // Any dye removes the natural marker, so a sheep dyed pink by a player never counts for
        // the_pink_legend.
        if (entity instanceof Sheep sheep && stack.getItem() instanceof DyeItem) {
            sheep.removeTag(NATURAL_PINK_SHEEP_TAG);
        }

        if (entity instanceof Dolphin && stack.is(ItemTags.FISHES)) {
            setProgressFlag(serverPlayer, "ocean_pal");
        }

        return InteractionResult.PASS;
    }

    /**
     * Fires before the hit resolves. For a blocking shield, it captures the shield's hand, current
     * damage and max damage, so flushPendingShieldBreaks can later tell whether the shield broke.
     */
    private static InteractionResult handleAttackEntity(
        Player player,
        Level level,
        InteractionHand hand,
        Entity entity,
        EntityHitResult hitResult
    ) {
        if (level.isClientSide()) {
            return InteractionResult.PASS;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }

        if (entity instanceof EndCrystal) {
            incrementUpgradeProgress(
                serverPlayer,
                "upgrade:200_tears:end_crystals",
                1L
            );
        }

        if (
            entity instanceof ServerPlayer blockingPlayer &&
            blockingPlayer.isBlocking() &&
            blockingPlayer.isUsingItem() &&
            blockingPlayer.getUseItem().is(Items.SHIELD)
        ) {
            InteractionHand usedHand = blockingPlayer.getUsedItemHand();
            ItemStack shield = blockingPlayer.getItemInHand(usedHand);
            get(
                serverPlayer.level().getServer()
            ).queuePotentialShieldBreak(
                serverPlayer.getUUID(),
                blockingPlayer.getUUID(),
                usedHand,
                shield.getDamageValue(),
                shield.getMaxDamage()
            );
        }

        return InteractionResult.PASS;
    }

    /**
     * Runs after the block is gone. Bare-hand flags are checked first. Then removePlacedBlock both
     * checks and clears the placed-block record, so only blocks that were not recorded as placed
     * reach handleNaturalMine. Milestones are counted for every break.
     */
    private static void handleBlockBreak(
        Level level,
        Player player,
        BlockPos pos,
        BlockState state,
        BlockEntity blockEntity
    ) {
        if (level.isClientSide()) {
            return;
        }
        if (
            !(player instanceof ServerPlayer serverPlayer) ||
            !(level instanceof ServerLevel serverLevel)
        ) {
            return;
        }

        // An empty main hand counts as breaking by hand.
        ItemStack tool = serverPlayer.getMainHandItem();
        if (tool.isEmpty()) {
            if (state.is(Blocks.OBSIDIAN)) {
                setProgressFlag(serverPlayer, "oops");
            }

            if (state.is(Blocks.NETHERITE_BLOCK)) {
                setUpgradeProgressFlag(
                    serverPlayer,
                    "upgrade:oops:netherite_block_by_hand"
                );
            }
        }

        CapePGRequirementTracker tracker = get(serverPlayer.level().getServer());
        boolean wasPlaced = tracker.removePlacedBlock(
            serverLevel.dimension(),
            pos
        );
        if (!wasPlaced) {
            tracker.handleNaturalMine(serverPlayer, state);
        }

        tracker.handleBlockBreakMilestones(
            serverPlayer,
            serverLevel,
            state,
            blockEntity
        );
    }

    /**
     * Only player kills count. Each check below is independent, so one kill can feed several
     * counters. Upgrade writes are dropped until the matching tier's tracking has started.
     */
    private static void handleEntityKilled(
        ServerLevel level,
        Entity killer,
        LivingEntity victim,
        DamageSource damageSource
    ) {
        if (!(killer instanceof ServerPlayer serverPlayer)) {
            return;
        }
        if (victim == null) {
            return;
        }

        if (
            victim instanceof Sheep sheep &&
            sheep.getColor() == DyeColor.PINK &&
            sheep
                .entityTags()
                .contains(NATURAL_PINK_SHEEP_TAG)
        ) {
            setProgressFlag(serverPlayer, "the_pink_legend");
        }

        // Credits the kill if either the victim chicken has a passenger or the victim is riding a
        // chicken.
        if (victim instanceof Chicken chicken && !chicken.getPassengers().isEmpty()) {
            setProgressFlag(serverPlayer, "mini_menace");
        } else if (victim.getVehicle() instanceof Chicken) {
            setProgressFlag(serverPlayer, "mini_menace");
        }

        // Only variants in the tracked list set a flag; the key is built the same way as in the
        // checklist.
        if (victim instanceof TropicalFish tropicalFish) {
            String variantKey = getNemoVariantKey(tropicalFish);
            if (isTrackedNemoVariant(variantKey)) {
                setUpgradeProgressFlag(serverPlayer, "upgrade:nemo:variant:" + variantKey);
            }
        }

        if (victim instanceof Creeper creeper && creeper.isPowered()) {
            incrementUpgradeProgress(
                serverPlayer,
                "upgrade:green_menace:charged_creepers",
                1L
            );
        }

        if (victim.getType() == ELDER_GUARDIAN_TYPE) {
            incrementUpgradeProgress(
                serverPlayer,
                "upgrade:the_guardian_hunter:elder_guardians",
                1L
            );
        }

        if (victim.getType() == ENDER_DRAGON_TYPE) {
            incrementUpgradeProgress(
                serverPlayer,
                "upgrade:the_egg_keeper:dragons",
                1L
            );
        }

        if (victim.getType() == WARDEN_TYPE) {
            setUpgradeProgressFlag(serverPlayer, "upgrade:tiptoe:warden");
        }

        // Killing yourself is ignored; recordExecutionerKill then checks that the victim is in the
        // recent-login pool and is not hardcore.
        if (
            victim instanceof ServerPlayer pvpVictim &&
            !pvpVictim.getUUID().equals(serverPlayer.getUUID())
        ) {
            get(serverPlayer.level().getServer()).recordExecutionerKill(
                serverPlayer,
                pvpVictim
            );
        }

        if (
            victim.getType() == GHAST_TYPE && level.dimension() == Level.OVERWORLD
        ) {
            incrementUpgradeProgress(
                serverPlayer,
                "upgrade:200_tears:overworld_ghast",
                1L
            );
        }

        if (serverPlayer.getVehicle() instanceof Horse) {
            incrementUpgradeProgress(
                serverPlayer,
                "upgrade:red_dead_ride_a_horse:mounted_kills",
                1L
            );
        }

        if (
            serverPlayer.getVehicle() instanceof AbstractBoat
        ) {
            incrementUpgradeProgress(
                serverPlayer,
                "upgrade:the_pirate:boat_kills",
                1L
            );
        }

        // The ender_slayer kill counters only grow from kills made in the End.
        if (level.dimension() == Level.END) {
            if (victim.getType() == ENDERMAN_TYPE) {
                incrementUpgradeProgress(
                    serverPlayer,
                    "upgrade:ender_slayer:endermen",
                    1L
                );
            } else if (victim.getType() == WITHER_TYPE) {
                incrementUpgradeProgress(
                    serverPlayer,
                    "upgrade:ender_slayer:withers",
                    1L
                );
            } else if (victim.getType() == SHULKER_TYPE) {
                incrementUpgradeProgress(
                    serverPlayer,
                    "upgrade:ender_slayer:shulkers",
                    1L
                );
            } else if (victim.getType() == ENDERMITE_TYPE) {
                incrementUpgradeProgress(
                    serverPlayer,
                    "upgrade:ender_slayer:endermites",
                    1L
                );
            }

            if (
                victim instanceof Sheep endSheep &&
                endSheep.getColor() == DyeColor.BLACK
            ) {
                setUpgradeProgressFlag(
                    serverPlayer,
                    "upgrade:ender_slayer:black_sheep_in_end"
                );
            }
        }

        if (
            victim.getType() == ZOMBIE_TYPE && isWearingFullDiamondArmor(victim)
        ) {
            setUpgradeProgressFlag(
                serverPlayer,
                "upgrade:rotten_slayer:diamond_zombie"
            );
        }

        // Stores the kill time in epoch millis next to the kreeper boss flags, then runs the
        // one-hour window check at the end of this method.
        if (victim.getType() == ENDER_DRAGON_TYPE) {
            setProgressFlag(serverPlayer, "kreeper:ender_dragon");
            setUpgradeProgressValue(
                serverPlayer,
                "upgrade:kreeper:ender_dragon_time",
                System.currentTimeMillis()
            );
        } else if (victim.getType() == WITHER_TYPE) {
            setProgressFlag(serverPlayer, "kreeper:wither");
            setUpgradeProgressValue(
                serverPlayer,
                "upgrade:kreeper:wither_time",
                System.currentTimeMillis()
            );
        } else if (victim.getType() == WARDEN_TYPE) {
            setProgressFlag(serverPlayer, "kreeper:warden");
        } else if (victim.getType() == ELDER_GUARDIAN_TYPE) {
            setProgressFlag(serverPlayer, "kreeper:elder_guardian");
        }

        tryCompleteKreeperTimedBossChallenge(serverPlayer);
    }

    /**
     * tickCount above 1 means the entity has already ticked, e.g. it is being reloaded with its
     * chunk, so only fresh entities count. The nearest player within 6 blocks gets the credit.
     */
    private static void handleEntityLoad(Entity entity, ServerLevel level) {
        if (entity.tickCount > 1) {
            return;
        }

        Player nearest = level.getNearestPlayer(entity, 6.0);
        if (!(nearest instanceof ServerPlayer serverPlayer)) {
            return;
        }

        if (entity instanceof CopperGolem) {
            setProgressFlag(serverPlayer, "tiny_tinkerer");
        } else if (entity instanceof SnowGolem) {
            setProgressFlag(serverPlayer, "frozen_friend");
        }
    }

    /**
     * Called from outside when a sheep finishes spawning. Only pink sheep from natural spawning or
     * chunk generation keep the marker; every other spawn explicitly removes it.
     */
    public static void onSheepFinalizeSpawn(
        Sheep sheep,
        EntitySpawnReason reason
    ) {
        if (sheep == null || reason == null) {
            return;
        }

        // Only pink sheep from natural spawning or world generation keep the marker tag
        boolean naturalPink =
            (reason == EntitySpawnReason.NATURAL ||
                reason == EntitySpawnReason.CHUNK_GENERATION) &&
            sheep.getColor() == DyeColor.PINK;

        if (naturalPink) {
            sheep.addTag(NATURAL_PINK_SHEEP_TAG);
        } else {
            sheep.removeTag(NATURAL_PINK_SHEEP_TAG);
        }
    }

	/**
	 * Dead or dying players are skipped. A blocked hit from another player marks the pending
	 * shield entry, fall damage adds to the rounded fall-damage counter, and near-death checks use
	 * health after the damage.
	 */
	private static void handleAfterDamage(LivingEntity entity, DamageSource damageSource, float baseDamageTaken, float damageTaken, boolean blocked)
	{
		if (!(entity instanceof ServerPlayer player) || player.isDeadOrDying())
		{
			return;
		}

		// Marks the newest pending shield entry for this attacker and target pair; the attack
		// handler created it one step earlier.
		if (blocked && damageSource.getEntity() instanceof ServerPlayer attacker && player.level().getServer() != null)
		{
			get(player.level().getServer()).markBlockedShieldHit(attacker.getUUID(), player.getUUID());
		}

		// Adds the damage rounded to a whole number, at least 1: 2.4 adds 2 and 0.3 adds 1.
		if ((damageSource.is(DamageTypes.FALL) || damageSource.is(DamageTypeTags.IS_FALL)) && damageTaken > 0.0F)
		{
			incrementProgress(player, "hoppin_around:fall_damage", Math.max(1L, Math.round(damageTaken)));
		}

		// Health of 1.0 or less is half a heart or below after a fall.
		if (damageSource.is(DamageTypes.FALL) && player.getHealth() <= 1.0F)
		{
			setProgressFlag(player, "ptsd");
		}

		if (damageSource.getEntity() instanceof LivingEntity attacker && attacker.getType() == WARDEN_TYPE && player.getHealth() <= 1.0F)
		{
			setUpgradeProgressFlag(player, "upgrade:ptsd:warden_half_heart");
		}

		if (damageSource.is(DamageTypes.FELL_OUT_OF_WORLD))
		{
			setProgressFlag(player, "oh_no");
		}
	}

	/**
	 * A death ends any suffocation streak, so buried_bones restarts from zero.
	 */
	private static void handleAfterDeath(LivingEntity entity, DamageSource damageSource)
	{
		if (!(entity instanceof ServerPlayer player))
		{
			return;
		}

		((CapePGPlayerData)player).monkeymode$setRequirementProgress("buried_bones:suffocation_ticks", 0L);
	}

	/**
	 * At the end of each tick it first resolves the placements and shield hits queued by this
	 * tick's events, then runs per-tick tracking for every online player. Every 20th tick, once a
	 * second at 20 TPS, it also runs the heavier polling: inventory, structure, beacon and
	 * advancement scans.
	 */
	private static void tickServer(MinecraftServer server)
	{
		CapePGRequirementTracker tracker = get(server);
		tracker.flushPendingPlacements();
		tracker.flushPendingShieldBreaks();

		for (ServerPlayer player : server.getPlayerList().getPlayers())
		{
			tracker.trackPerTick(player);
		}

		if (server.getTickCount() % 20 != 0)
		{
			return;
		}

		for (ServerPlayer player : server.getPlayerList().getPlayers())
		{
			tracker.pollPassiveProgress(player);
		}
	}

	/**
	 * Keeps one entry per dimension and position; a second click on the same spot replaces the
	 * player and block and restarts the countdown, rather than adding a duplicate.
	 */
	private void queuePotentialPlacement(UUID playerId, ResourceKey<Level> dimensionKey, BlockPos pos, Block expectedBlock)
	{
		for (PendingPlacement pendingPlacement : pendingPlacements)
		{
			if (pendingPlacement.matches(dimensionKey, pos))
			{
				pendingPlacement.reset(playerId, expectedBlock);
				return;
			}
		}

		pendingPlacements.add(new PendingPlacement(playerId, dimensionKey, pos, expectedBlock, PLACEMENT_CONFIRM_TICKS));
	}

	/**
	 * One entry per attacker, target and hand; a repeated attack refreshes the damage snapshot,
	 * restarts the countdown and clears the blocked mark.
	 */
	private void queuePotentialShieldBreak(UUID attackerId, UUID targetId, InteractionHand shieldHand, int shieldDamage, int shieldMaxDamage)
	{
		if (attackerId == null || targetId == null || shieldHand == null)
		{
			return;
		}

		for (PendingShieldBreak pendingShieldBreak : pendingShieldBreaks)
		{
			if (pendingShieldBreak.matches(attackerId, targetId, shieldHand))
			{
				pendingShieldBreak.refresh(shieldDamage, shieldMaxDamage);
				return;
			}
		}

		pendingShieldBreaks.add(new PendingShieldBreak(attackerId, targetId, shieldHand, shieldDamage, shieldMaxDamage, SHIELD_BREAK_CONFIRM_TICKS));
	}

	/**
	 * The damage event does not say which hand held the shield, so the newest entry for the
	 * attacker and target pair is marked.
	 */
	private void markBlockedShieldHit(UUID attackerId, UUID targetId)
	{
		if (attackerId == null || targetId == null)
		{
			return;
		}

		for (int index = pendingShieldBreaks.size() - 1; index >= 0; index--)
		{
			PendingShieldBreak pendingShieldBreak = pendingShieldBreaks.get(index);

			if (pendingShieldBreak.matchesPair(attackerId, targetId))
			{
				pendingShieldBreak.markBlocked();
				return;
			}
		}
	}

	/**
	 * Stores the login, prunes stale entries and rewrites the whole file on every login; a null id
	 * or non-positive time is ignored.
	 */
	private void recordLogin(UUID playerId, long loginTimeMillis, boolean hardcorePlayer)
	{
		if (playerId == null || loginTimeMillis <= 0L)
		{
			return;
		}

		recentPlayerLogins.put(playerId.toString(), loginTimeMillis);
		recentPlayerHardcoreStates.put(playerId.toString(), hardcorePlayer);
		pruneRecentPlayerLogins(loginTimeMillis);
		save();
	}

	/**
	 * Removes entries older than 30 days, and any with a blank key or null value, together with
	 * the hardcore state stored under the same key.
	 */
	private void pruneRecentPlayerLogins(long nowMillis)
	{
		if (nowMillis <= 0L)
		{
			return;
		}

		Iterator<Map.Entry<String, Long>> iterator = recentPlayerLogins.entrySet().iterator();

		while (iterator.hasNext())
		{
			Map.Entry<String, Long> entry = iterator.next();

			if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null
				|| nowMillis - entry.getValue() > EXECUTIONER_LOOKBACK_MILLIS)
			{
				recentPlayerHardcoreStates.remove(entry.getKey());
				iterator.remove();
			}
		}
	}

	/**
	 * A placement is confirmed when the expected block is at the position. It is then recorded as
	 * placed, so breaking it later skips natural mining. Plain glass counts toward see_thru, and
	 * stained glass or panes count per block for the upgrade. Unconfirmed entries get
	 * PLACEMENT_CONFIRM_TICKS checks, and entries whose level no longer exists are dropped.
	 */
	private void flushPendingPlacements()
	{
		Iterator<PendingPlacement> iterator = pendingPlacements.iterator();

		while (iterator.hasNext())
		{
			PendingPlacement pendingPlacement = iterator.next();
			ServerLevel level = server.getLevel(pendingPlacement.dimensionKey());

			if (level == null)
			{
				iterator.remove();
				continue;
			}

			BlockState currentState = level.getBlockState(pendingPlacement.pos());

			if (currentState.is(pendingPlacement.expectedBlock()))
			{
				if (shouldTrackPlacedBlock(pendingPlacement.expectedBlock()))
				{
					markPlacedBlock(level.dimension(), pendingPlacement.pos());
				}

				if (pendingPlacement.expectedBlock() == Blocks.GLASS)
				{
					// If the placer has gone offline, the position is still recorded but no
					// counter is credited.
					ServerPlayer player = server.getPlayerList().getPlayer(pendingPlacement.playerId());

					if (player != null)
					{
						incrementProgress(player, "see_thru", 1L);
					}
				}

				if (isSeeThruUpgradeBlock(pendingPlacement.expectedBlock()))
				{
					ServerPlayer player = server.getPlayerList().getPlayer(pendingPlacement.playerId());

					if (player != null)
					{
						String blockKey = BuiltInRegistries.BLOCK.getKey(pendingPlacement.expectedBlock()).getPath();
						incrementUpgradeProgress(player, "upgrade:see_thru:" + blockKey, 1L);
					}
				}

				iterator.remove();
				continue;
			}

			if (pendingPlacement.tickDown())
			{
				iterator.remove();
			}
		}
	}

	/**
	 * Each entry is decided once its countdown reaches zero and is then removed whatever the
	 * outcome.
	 */
	private void flushPendingShieldBreaks()
	{
		Iterator<PendingShieldBreak> iterator = pendingShieldBreaks.iterator();

		while (iterator.hasNext())
		{
			PendingShieldBreak pendingShieldBreak = iterator.next();

			if (!pendingShieldBreak.tickDown())
			{
				continue;
			}

			// Only hits the damage event marked as blocked are checked, and both players must
			// still be online.
			if (pendingShieldBreak.blocked())
			{
				ServerPlayer attacker = server.getPlayerList().getPlayer(pendingShieldBreak.attackerId());
				ServerPlayer target = server.getPlayerList().getPlayer(pendingShieldBreak.targetId());

				if (attacker != null && target != null && didShieldBreak(target, pendingShieldBreak))
				{
					setUpgradeProgressFlag(attacker, "upgrade:breaker_of_shields:player");
				}
			}

			iterator.remove();
		}
	}

	/**
	 * The shield counts as broken if the hand no longer holds a shield, if damage went down (a
	 * different shield is now in that hand) or if it reached max. E.g. recorded damage 320 of 336:
	 * 336 now is broken, 330 is not.
	 */
	private boolean didShieldBreak(ServerPlayer target, PendingShieldBreak pendingShieldBreak)
	{
		ItemStack currentShield = target.getItemInHand(pendingShieldBreak.shieldHand());

		if (!currentShield.is(Items.SHIELD))
		{
			return true;
		}

		return currentShield.getDamageValue() < pendingShieldBreak.shieldDamage()
			|| currentShield.getDamageValue() >= pendingShieldBreak.shieldMaxDamage();
	}

	/**
	 * Once-per-second checks: inventory and location flags, Soul Speed distance, upgrade
	 * conditions and stat thresholds. Every write is a latch or a counter, so repeating them does
	 * no harm.
	 */
	private void pollPassiveProgress(ServerPlayer player)
	{
		updateInventoryFlags(player);
		updateLocationFlags(player);
		updateSoulSpeedDistance(player);
		updateUpgradePassiveProgress(player);

		if (player.getVehicle() instanceof HappyGhast)
		{
			setProgressFlag(player, "floating_friend");
		}

		if (player.experienceLevel >= 100)
		{
			setProgressFlag(player, "xp_master");
		}

		// Same thresholds as the survive and insomnia cases in getProgress, so either path can
		// latch the flag.
		if (getCustomStatValue(player, Stats.TIME_SINCE_DEATH) >= 1728000L)
		{
			setProgressFlag(player, "survive");
		}

		if (getCustomStatValue(player, Stats.TIME_SINCE_REST) >= 5760000L)
		{
			setProgressFlag(player, "insomnia");
		}

		if (getItemBrokenValue(player, Items.SHIELD) > 0L)
		{
			setProgressFlag(player, "breaker_of_shields");
		}
	}

	/**
	 * Runs every tick because these track continuous motion or streaks that a once-per-second poll
	 * would miss or miscount.
	 */
	private void trackPerTick(ServerPlayer player)
	{
		updateIceSlideDistance(player);
		updateHoneySlideDistance(player);
		updateSlimeBounceProgress(player);
		updateSuffocationProgress(player);
		updateOnFireProgress(player);
		updateHappyGhastDistance(player);
		updateHorseTravelProgress(player);
		updateHorseWhispererRideFlags(player);
		updateDrowningProgress(player);
		updateVillagerTradeProgress(player);
	}

	/**
	 * The first tick for a player only stores the current value, so existing trades are never
	 * credited. After that, each increase goes to the profession last clicked, e.g. the stat going
	 * from 40 to 43 adds 3.
	 */
	private void updateVillagerTradeProgress(ServerPlayer player)
	{
		UUID playerId = player.getUUID();
		long trades = getCustomStatValue(player, Stats.TRADED_WITH_VILLAGER);
		Long previousTrades = villagerTradeCounts.put(playerId, trades);
		String profession = villagerTradeProfessions.get(playerId);

		if (profession != null && previousTrades != null && trades > previousTrades)
		{
			incrementUpgradeProgress(player, "upgrade:cha_ching:profession:" + profession, trades - previousTrades);
		}
	}

	/**
	 * Counts consecutive ticks inside a block; any tick outside resets it to 0, so buried_bones
	 * needs 1,200 uninterrupted ticks.
	 */
	private void updateSuffocationProgress(ServerPlayer player)
	{
		if (player.isInWall())
		{
			incrementProgress(player, "buried_bones:suffocation_ticks", 1L);
			return;
		}

		((CapePGPlayerData)player).monkeymode$setRequirementProgress("buried_bones:suffocation_ticks", 0L);
	}

	private void updateOnFireProgress(ServerPlayer player)
	{
		if (player.isOnFire() && !player.hasEffect(MobEffects.FIRE_RESISTANCE))
		{
			incrementUpgradeProgress(player, "upgrade:billy_badass:fire_ticks", 1L);
		}
	}

	/**
	 * Searches the whole inventory, not only the feet slot, for that boot type with Soul Speed
	 * level 3 or higher.
	 */
	private boolean hasSoulSpeedTier(ServerPlayer player, Item expectedItem)
	{
		return player.getInventory().contains(stack -> stack.is(expectedItem) && EnchantmentHelper.getItemEnchantmentLevel(getSoulSpeedEnchantment(player), stack) >= 3);
	}

	/**
	 * Measures the ghast's own position between ticks while the player rides it; the first tick
	 * after mounting only stores a start point.
	 */
	private void updateHappyGhastDistance(ServerPlayer player)
	{
		UUID playerId = player.getUUID();

		if (!(player.getVehicle() instanceof HappyGhast happyGhast))
		{
			happyGhastPositions.remove(playerId);
			happyGhastDistanceRemainders.remove(playerId);
			return;
		}

		Vec3 currentPosition = happyGhast.position();
		Vec3 previousPosition = happyGhastPositions.put(playerId, currentPosition);

		if (previousPosition == null)
		{
			return;
		}

		// Whole blocks are taken out and the fraction carried over, so tiny per-tick moves still
		// add up, e.g. 0.4 on each of three ticks gives 1 block with 0.2 left.
		double distance = currentPosition.distanceTo(previousPosition);

		// Jumps longer than this are teleports, not travel
		if (distance <= 0.0D || distance > 32.0D)
		{
			return;
		}

		incrementUpgradeProgress(player, "upgrade:floating_friend:happy_ghast_blocks", takeWholeBlocks(happyGhastDistanceRemainders, playerId, distance));
	}

	/**
	 * Only the Horse class counts here; donkeys, mules and camels do not add mounted distance.
	 */
	private void updateHorseTravelProgress(ServerPlayer player)
	{
		UUID playerId = player.getUUID();

		if (!(player.getVehicle() instanceof Horse horse))
		{
			horsePositions.remove(playerId);
			horseDistanceRemainders.remove(playerId);
			return;
		}

		Vec3 previousPosition = horsePositions.put(playerId, horse.position());

		if (previousPosition == null)
		{
			return;
		}

		double distance = horse.position().distanceTo(previousPosition);

		// Jumps longer than this are teleports, not travel
		if (distance <= 0.0D || distance > 32.0D)
		{
			return;
		}

		incrementUpgradeProgress(player, "upgrade:red_dead_ride_a_horse:mounted_blocks", takeWholeBlocks(horseDistanceRemainders, playerId, distance));
	}

	/**
	 * Writes the matching flag on every tick the player rides one of the four mount types.
	 */
	private void updateHorseWhispererRideFlags(ServerPlayer player)
	{
		Entity vehicle = player.getVehicle();

		if (vehicle == null)
		{
			return;
		}

		if (vehicle.getType() == HORSE_TYPE)
		{
			setUpgradeProgressFlag(player, "upgrade:horse_whisperer:ride:horse");
		}
		else if (vehicle.getType() == DONKEY_TYPE)
		{
			setUpgradeProgressFlag(player, "upgrade:horse_whisperer:ride:donkey");
		}
		else if (vehicle.getType() == MULE_TYPE)
		{
			setUpgradeProgressFlag(player, "upgrade:horse_whisperer:ride:mule");
		}
		else if (vehicle.getType() == CAMEL_TYPE)
		{
			setUpgradeProgressFlag(player, "upgrade:horse_whisperer:ride:camel");
		}
	}

	/**
	 * Counts ticks underwater with less than full air and no Water Breathing, starting before any
	 * drowning damage.
	 */
	private void updateDrowningProgress(ServerPlayer player)
	{
		if (player.hasEffect(MobEffects.WATER_BREATHING))
		{
			return;
		}

		if (player.isUnderWater() && player.getAirSupply() < player.getMaxAirSupply())
		{
			incrementUpgradeProgress(player, "upgrade:buried_bones:drowning_ticks", 1L);
		}
	}

	private void updateInventoryFlags(ServerPlayer player)
	{
		flagIfHasItem(player, "buckolotl", Items.AXOLOTL_BUCKET);
		flagIfHasItem(player, "the_wither_bloom", Items.WITHER_ROSE);
		flagIfHasItem(player, "honey_lover", Items.HONEY_BOTTLE);
		flagIfHasItem(player, "turtle_guardian", Items.TURTLE_EGG);
		flagIfHasItem(player, "the_egg_keeper", Items.DRAGON_EGG);
		flagIfHasItem(player, "tiny_lights", Items.FIREFLY_BUSH);
		flagIfHasItem(player, "the_one_chest", Items.HEART_OF_THE_SEA);
	}

	/**
	 * Nether roof means y of 127 or above; "under bedrock" means at or below the overworld's
	 * minimum y. The biome checks use the block the player stands in.
	 */
	private void updateLocationFlags(ServerPlayer player)
	{
		ServerLevel level = player.level();
		BlockPos pos = player.blockPosition();

		if (level.dimension() == Level.NETHER && pos.getY() >= 127)
		{
			setProgressFlag(player, "404");
		}

		if (level.dimension() == Level.OVERWORLD && pos.getY() <= level.getMinY())
		{
			setUpgradeProgressFlag(player, "upgrade:404:under_bedrock");
		}

		if (level.getBiome(pos).is(Biomes.MUSHROOM_FIELDS))
		{
			setProgressFlag(player, "shroom_seeker");
		}

		if (level.getBiome(pos).is(Biomes.SWAMP))
		{
			setProgressFlag(player, "swampborn:swamp");
		}

		if (level.getBiome(pos).is(Biomes.MANGROVE_SWAMP))
		{
			setProgressFlag(player, "swampborn:mangrove");
		}

		trackWandererBiome(player, level, pos);
		trackRuinedCapeBiome(player, level, pos);
		trackVillageTypes(player, level, pos);

		flagIfInsideStructure(player, "chamber_seeker", BuiltinStructures.TRIAL_CHAMBERS);
		flagIfInsideStructure(player, "the_end_raider", BuiltinStructures.END_CITY);
		flagIfInsideStructure(player, "the_one_chest", BuiltinStructures.BURIED_TREASURE);
	}

	/**
	 * Thresholds: 1,000 levels; 100,000 blocks from the End origin on either axis; and 29,999,900
	 * on either axis, which is within 100 blocks of ±30,000,000. The beacon checks each scan a
	 * 33-block cube, so this runs once a second rather than every tick.
	 */
	private void updateUpgradePassiveProgress(ServerPlayer player)
	{
		ServerLevel level = player.level();
		BlockPos pos = player.blockPosition();

		if (player.experienceLevel >= 1_000)
		{
			setUpgradeProgressFlag(player, "upgrade:xp_master:level_1000");
		}

		if (level.dimension() == Level.END && (Math.abs(pos.getX()) >= 100_000 || Math.abs(pos.getZ()) >= 100_000))
		{
			setUpgradeProgressFlag(player, "upgrade:the_end_raider:far_end");
		}

		if (Math.abs(pos.getX()) >= 29_999_900 || Math.abs(pos.getZ()) >= 29_999_900)
		{
			setUpgradeProgressFlag(player, "upgrade:the_wanderer:world_edge");
		}

		if (hasSoulSpeedTier(player, Items.LEATHER_BOOTS))
		{
			setUpgradeProgressFlag(player, "upgrade:nether_runner:leather");
		}

		if (hasSoulSpeedTier(player, Items.CHAINMAIL_BOOTS))
		{
			setUpgradeProgressFlag(player, "upgrade:nether_runner:chainmail");
		}

		if (hasSoulSpeedTier(player, Items.IRON_BOOTS))
		{
			setUpgradeProgressFlag(player, "upgrade:nether_runner:iron");
		}

		if (hasSoulSpeedTier(player, Items.GOLDEN_BOOTS))
		{
			setUpgradeProgressFlag(player, "upgrade:nether_runner:gold");
		}

		if (hasSoulSpeedTier(player, Items.DIAMOND_BOOTS))
		{
			setUpgradeProgressFlag(player, "upgrade:nether_runner:diamond");
		}

		if (hasSoulSpeedTier(player, Items.NETHERITE_BOOTS))
		{
			setUpgradeProgressFlag(player, "upgrade:nether_runner:netherite");
		}

		if (hasAllVillageTypes(player))
		{
			setUpgradeProgressFlag(player, "upgrade:cha_ching:village_types");
		}

		if (hasAllMinecraftAdvancements(player))
		{
			setUpgradeProgressFlag(player, "upgrade:this_changes_everything:all_advancements");
		}

		if (hasNearbyLandElderGuardian(level, pos))
		{
			setUpgradeProgressFlag(player, "upgrade:the_guardian_hunter:land_elder_guardian");
		}

		if (hasNearbyMaxBeacon(level, pos, Blocks.NETHERITE_BLOCK))
		{
			setUpgradeProgressFlag(player, "upgrade:light_up_the_sky:max_netherite_beacon");
		}

		if (hasNearbyMaxBeacon(level, pos, Blocks.DIAMOND_BLOCK))
		{
			setUpgradeProgressFlag(player, "upgrade:rich_boy:max_diamond_beacon");
		}

		if (hasNearbyMaxBeacon(level, pos, Blocks.GOLD_BLOCK))
		{
			setUpgradeProgressFlag(player, "upgrade:goldenboy:max_gold_beacon");
		}

		updateKreeperRaidWinProgress(player);
		tryCompleteKreeperTimedBossChallenge(player);
	}

	/**
	 * Flags every biome entered, in any dimension, keyed by the ResourceKey string form that
	 * getWandererBiomeProgress reads.
	 */
	private void trackWandererBiome(ServerPlayer player, ServerLevel level, BlockPos pos)
	{
		Holder<Biome> biomeHolder = level.getBiome(pos);
		biomeHolder.unwrapKey().ifPresent(biomeKey -> setProgressFlag(player, WANDERER_BIOME_KEY_PREFIX + biomeKey));
	}

	/**
	 * Only Nether biomes in RUINED_CAPE_BIOMES are flagged, keyed by identifier.
	 */
	private void trackRuinedCapeBiome(ServerPlayer player, ServerLevel level, BlockPos pos)
	{
		if (level.dimension() != Level.NETHER)
		{
			return;
		}

		level.getBiome(pos).unwrapKey().ifPresent(biomeKey -> {
			if (RUINED_CAPE_BIOMES.contains(biomeKey))
			{
				setProgressFlag(player, RUINED_CAPE_BIOME_KEY_PREFIX + biomeKey.identifier());
			}
		});
	}

	/**
	 * Requires a structure piece at the player's position for each village type, so standing
	 * inside a village's outer bounds between pieces does not count.
	 */
	private void trackVillageTypes(ServerPlayer player, ServerLevel level, BlockPos pos)
	{
		if (isInsideStructure(level, pos, BuiltinStructures.VILLAGE_DESERT))
		{
			setUpgradeProgressFlag(player, "upgrade:cha_ching:village_desert");
		}

		if (isInsideStructure(level, pos, BuiltinStructures.VILLAGE_PLAINS))
		{
			setUpgradeProgressFlag(player, "upgrade:cha_ching:village_plains");
		}

		if (isInsideStructure(level, pos, BuiltinStructures.VILLAGE_SAVANNA))
		{
			setUpgradeProgressFlag(player, "upgrade:cha_ching:village_savanna");
		}

		if (isInsideStructure(level, pos, BuiltinStructures.VILLAGE_SNOWY))
		{
			setUpgradeProgressFlag(player, "upgrade:cha_ching:village_snowy");
		}

		if (isInsideStructure(level, pos, BuiltinStructures.VILLAGE_TAIGA))
		{
			setUpgradeProgressFlag(player, "upgrade:cha_ching:village_taiga");
		}
	}

    /**
     * Only horizontal movement counts, measured between once-per-second polls while standing on
     * soul sand or soul soil in Soul Speed boots. Gaps over 16 blocks are ignored, and any failed
     * check drops the start point.
     */
    private void updateSoulSpeedDistance(ServerPlayer player) {
        UUID playerId = player.getUUID();
        if (!qualifiesForSoulSpeedProgress(player)) {
            soulSpeedPositions.remove(playerId);
            soulSpeedDistanceRemainders.remove(playerId);
            return;
        }

        Vec3 currentPosition = player.position();
        Vec3 previousPosition = soulSpeedPositions.put(playerId, currentPosition);
        if (previousPosition == null) {
            return;
        }

        double horizontalDistance = currentPosition.subtract(previousPosition).horizontalDistance();
        // Ignore standing still and large jumps such as teleports.
        if (horizontalDistance <= 0.0D || horizontalDistance > 16.0D) {
            return;
        }

        incrementProgress(player, "nether_runner", takeWholeBlocks(soulSpeedDistanceRemainders, playerId, horizontalDistance));
    }

    /**
     * Stamps the time whenever the raid-win stat rises above the last value seen. Seeding that
     * value at unlock keeps wins from before the upgrade from starting the one-hour window.
     */
    private void updateKreeperRaidWinProgress(ServerPlayer player) {
        long currentRaidWins = getCustomStatValue(player, Stats.RAID_WIN);
        long lastSeenRaidWins = readUpgradeProgress(player, "upgrade:kreeper:last_seen_raid_wins");
        if (currentRaidWins > lastSeenRaidWins) {
            setUpgradeProgressValue(player, "upgrade:kreeper:last_seen_raid_wins", currentRaidWins);
            setUpgradeProgressValue(player, "upgrade:kreeper:raid_win_time", System.currentTimeMillis());
        }
    }

    /**
     * Per-tick horizontal distance while standing on ice, packed ice or blue ice. There is no
     * teleport cap here, only a zero-distance skip.
     */
    private void updateIceSlideDistance(ServerPlayer player) {
        UUID playerId = player.getUUID();
        if (!qualifiesForIceSlideProgress(player)) {
            iceSlidePositions.remove(playerId);
            iceSlideDistanceRemainders.remove(playerId);
            return;
        }

        Vec3 currentPosition = player.position();
        Vec3 previousPosition = iceSlidePositions.put(playerId, currentPosition);
        if (previousPosition == null) {
            return;
        }

        double horizontalDistance = currentPosition.subtract(previousPosition).horizontalDistance();
        if (horizontalDistance <= 0.0D) {
            return;
        }
        incrementUpgradeProgress(player, "upgrade:waddling:slide_distance", takeWholeBlocks(iceSlideDistanceRemainders, playerId, horizontalDistance));
    }

    /**
     * Counts horizontal movement per tick while on or pressed against honey, with the fraction
     * carried over.
     */
    private void updateHoneySlideDistance(ServerPlayer player) {
        UUID playerId = player.getUUID();
        if (!qualifiesForHoneySlideProgress(player)) {
            honeySlidePositions.remove(playerId);
            honeySlideDistanceRemainders.remove(playerId);
            return;
        }

        Vec3 currentPosition = player.position();
        Vec3 previousPosition = honeySlidePositions.put(playerId, currentPosition);
        if (previousPosition == null) {
            return;
        }

        double horizontalDistance = currentPosition.subtract(previousPosition).horizontalDistance();
        if (horizontalDistance <= 0.0D) {
            return;
        }
        incrementUpgradeProgress(player, "upgrade:ya_like_bees:honey_slide_blocks", takeWholeBlocks(honeySlideDistanceRemainders, playerId, horizontalDistance));
    }

    // Adds the distance to the player's remainder and takes the whole blocks out of it.
    private static long takeWholeBlocks(Map<UUID, Double> remainders, UUID playerId, double distance) {
        // E.g. a remainder of 0.7 plus 0.6 gives 1.3: returns 1 and keeps 0.3.
        double accumulatedDistance = remainders.getOrDefault(playerId, 0.0D) + distance;
        long wholeBlocks = (long) Math.floor(accumulatedDistance);
        remainders.put(playerId, accumulatedDistance - wholeBlocks);
        return wholeBlocks;
    }

    /**
     * Arms when the player is airborne over slime and falling faster than 0.08 blocks per tick. It
     * counts one bounce when upward speed then exceeds 0.12, and disarms on landing on ground that
     * is not slime. The early returns keep a tick from arming and counting at once.
     */
    private void updateSlimeBounceProgress(ServerPlayer player) {
        UUID playerId = player.getUUID();
        BlockState belowState = player.level().getBlockState(player.blockPosition().below());
        boolean overSlime = belowState.is(Blocks.SLIME_BLOCK)
                || player.level().getBlockState(player.blockPosition()).is(Blocks.SLIME_BLOCK);
        double verticalVelocity = player.getDeltaMovement().y;
        if (overSlime && !player.onGround() && verticalVelocity < -0.08D) {
            armedSlimeBounces.add(playerId);
            return;
        }

        if (armedSlimeBounces.contains(playerId) && verticalVelocity > 0.12D) {
            incrementUpgradeProgress(player, "upgrade:bob:slime_bounces", 1L);
            armedSlimeBounces.remove(playerId);
            return;
        }

        if (!overSlime && player.onGround()) {
            armedSlimeBounces.remove(playerId);
        }
    }

    /**
     * Needs soul sand or soul soil directly below and worn boots with any Soul Speed level above
     * 0.
     */
    private boolean qualifiesForSoulSpeedProgress(ServerPlayer player) {
        BlockState belowState = player.level().getBlockState(player.blockPosition().below());
        if (!belowState.is(Blocks.SOUL_SAND) && !belowState.is(Blocks.SOUL_SOIL)) {
            return false;
        }

        ItemStack boots = player.getItemBySlot(EquipmentSlot.FEET);
        if (boots.isEmpty()) {
            return false;
        }

        return EnchantmentHelper.getItemEnchantmentLevel(getSoulSpeedEnchantment(player), boots) > 0;
    }

    /**
     * A flower is any block item whose block's default state is in the flowers tag.
     */
    private static boolean isFlower(ItemStack stack) {
        return stack.getItem() instanceof BlockItem blockItem && blockItem.getBlock().defaultBlockState().is(BlockTags.FLOWERS);
    }

    private boolean qualifiesForIceSlideProgress(ServerPlayer player) {
        if (!player.onGround()) {
            return false;
        }
        BlockState belowState = player.level().getBlockState(player.blockPosition().below());
        return belowState.is(Blocks.ICE) || belowState.is(Blocks.PACKED_ICE) || belowState.is(Blocks.BLUE_ICE);
    }

    /**
     * Qualifies when the player is on the ground or pushing against a wall, and there is honey
     * below or in any of the four horizontal neighbours at foot level.
     */
    private boolean qualifiesForHoneySlideProgress(ServerPlayer player) {
        if (!player.onGround() && !player.horizontalCollision) {
            return false;
        }

        BlockState belowState = player.level().getBlockState(player.blockPosition().below());
        if (belowState.is(Blocks.HONEY_BLOCK)) {
            return true;
        }

        BlockPos pos = player.blockPosition();
        return player.level().getBlockState(pos.north()).is(Blocks.HONEY_BLOCK)
                || player.level().getBlockState(pos.south()).is(Blocks.HONEY_BLOCK)
                || player.level().getBlockState(pos.east()).is(Blocks.HONEY_BLOCK)
                || player.level().getBlockState(pos.west()).is(Blocks.HONEY_BLOCK);
    }

    /**
     * Cached on first use; lookupOrThrow and getOrThrow fail loudly if the registry has no Soul
     * Speed.
     */
    private Holder.Reference<Enchantment> getSoulSpeedEnchantment(ServerPlayer player) {
        if (soulSpeedEnchantment == null) {
            soulSpeedEnchantment = player.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SOUL_SPEED);
        }
        return soulSpeedEnchantment;
    }

    /**
     * Called only for breaks not recorded as player-placed. One block can feed several counters,
     * e.g. a jungle log adds to nanner, ooh_ooh_ahh_ahh and paul_bunyan, and gold ore adds to
     * three gold counters.
     */
    private void handleNaturalMine(ServerPlayer player, BlockState state) {
        if (state.is(CHERRY_LOGS_TAG)) {
            incrementProgress(player, "cherry_chopper", 1L);
        }
        if (state.is(OAK_LOGS_TAG)) {
            incrementProgress(player, "oak_chopper", 1L);
        }
        if (state.is(BlockTags.JUNGLE_LOGS)) {
            incrementProgress(player, "nanner", 1L);
            incrementProgress(player, "ooh_ooh_ahh_ahh", 1L);
        }
        if (state.is(Blocks.JUNGLE_LEAVES)) {
            incrementUpgradeProgress(player, "upgrade:ooh_ooh_ahh_ahh:leaves", 1L);
        }
        if (state.is(MANGROVE_LOGS_TAG)) {
            incrementProgress(player, "muddy_lumberjack", 1L);
        }
        if (state.is(BlockTags.LOGS)) {
            incrementProgress(player, "paul_bunyan", 1L);
        }
        if (state.is(Blocks.MUSHROOM_STEM) || state.is(Blocks.BROWN_MUSHROOM_BLOCK) || state.is(Blocks.RED_MUSHROOM_BLOCK)) {
            incrementProgress(player, "fungi_cape", 1L);
        }
        if (state.is(Blocks.BROWN_MUSHROOM) || state.is(Blocks.RED_MUSHROOM)) {
            incrementUpgradeProgress(player, "upgrade:fungi_cape:red_or_brown", 1L);
        }
        if (state.is(Blocks.STONE) || state.is(Blocks.DEEPSLATE)) {
            incrementProgress(player, "diggy_diggy_hole", 1L);
        }
        if (state.is(Blocks.ICE) || state.is(Blocks.PACKED_ICE) || state.is(Blocks.BLUE_ICE)) {
            incrementProgress(player, "waddling", 1L);
        }
        if (state.is(Blocks.MELON)) {
            incrementProgress(player, "backslice", 1L);
        }
        if (state.is(Blocks.PUMPKIN)) {
            incrementProgress(player, "the_jack_o_reeper", 1L);
        }
        if (state.is(Blocks.COPPER_ORE) || state.is(Blocks.DEEPSLATE_COPPER_ORE)) {
            incrementProgress(player, "copperlight", 1L);
            incrementProgress(player, "copper_king", 1L);
        }
        if (state.is(Blocks.ANCIENT_DEBRIS)) {
            incrementUpgradeProgress(player, "upgrade:diggy_diggy_hole:ancient_debris", 1L);
        }
        if (state.is(Blocks.GILDED_BLACKSTONE)) {
            incrementUpgradeProgress(player, "upgrade:gilded_cape:blackstone", 1L);
        }
        if (state.is(Blocks.MOSS_BLOCK)) {
            incrementProgress(player, "moss_harvester", 1L);
        }
        if (state.is(Blocks.GRASS_BLOCK)) {
            incrementProgress(player, "grass_grinder", 1L);
        }
        if (state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.SNOW)) {
            incrementProgress(player, "snowdrift", 1L);
        }
        if (state.is(Blocks.DIAMOND_ORE) || state.is(Blocks.DEEPSLATE_DIAMOND_ORE)) {
            incrementProgress(player, "rich_boy", 1L);
            incrementUpgradeProgress(player, "upgrade:diggy_diggy_hole:diamonds", 1L);
        }
        if (state.is(Blocks.OBSIDIAN)) {
            incrementUpgradeProgress(player, "upgrade:diggy_diggy_hole:obsidian", 1L);
        }
        if (state.is(Blocks.GOLD_ORE) || state.is(Blocks.DEEPSLATE_GOLD_ORE) || state.is(Blocks.NETHER_GOLD_ORE)) {
            incrementProgress(player, "mine_4_gold", 1L);
            incrementProgress(player, "a_throwaway_cape", 1L);
            incrementProgress(player, "goldenboy", 1L);
        }
        if (state.is(Blocks.SAND)) {
            incrementProgress(player, "dune_digger", 1L);
        }
        if (state.is(Blocks.SOUL_SAND)) {
            incrementProgress(player, "soul_digger", 1L);
        }
    }

    /**
     * Runs for every break, placed or natural. Crops count only at max age, so breaking unripe
     * wheat adds nothing.
     */
    private void handleBlockBreakMilestones(ServerPlayer player, ServerLevel level, BlockState state, BlockEntity blockEntity) {
        Block block = state.getBlock();
        if (block instanceof CropBlock cropBlock && cropBlock.isMaxAge(state)) {
            if (block == Blocks.WHEAT) {
                incrementProgress(player, "wheat_master", 1L);
            } else if (block == Blocks.POTATOES) {
                incrementProgress(player, "spud_farmer", 1L);
            } else if (block == Blocks.CARROTS) {
                incrementProgress(player, "the_carrot_farmer", 1L);
            }

        }
        if (state.is(Blocks.CREAKING_HEART)) {
            setProgressFlag(player, "heartbreaker");
        }
        // Gets the spawner's display entity to learn which mob it spawns; only cave spider
        // spawners set the flag.
        if (state.is(Blocks.SPAWNER) && blockEntity instanceof SpawnerBlockEntity spawnerBlockEntity) {
            Entity displayEntity = spawnerBlockEntity.getSpawner().getOrCreateDisplayEntity(level, spawnerBlockEntity.getBlockPos());
            if (displayEntity instanceof CaveSpider) {
                setProgressFlag(player, "cave_crawler");
            }
        }
    }

    /**
     * Saves only when the position was not already recorded.
     */
    private void markPlacedBlock(ResourceKey<Level> dimensionKey, BlockPos pos) {
        Set<Long> positions = placedTrackedBlocksByDimension.computeIfAbsent(dimensionKey.identifier().toString(), ignored -> new HashSet<>());
        if (positions.add(pos.asLong())) {
            save();
        }
    }

    /**
     * Returns whether the position was recorded and removes it if so, dropping the dimension's set
     * once empty; the file is rewritten only when something changed.
     */
    private boolean removePlacedBlock(ResourceKey<Level> dimensionKey, BlockPos pos) {
        Set<Long> positions = placedTrackedBlocksByDimension.get(dimensionKey.identifier().toString());
        if (positions != null && positions.remove(pos.asLong())) {
            if (positions.isEmpty()) {
                placedTrackedBlocksByDimension.remove(dimensionKey.identifier().toString());
            }
            save();
            return true;
        }
        return false;
    }

    /**
     * A missing file leaves empty state. Any parse failure is logged, and whatever sections were
     * loaded before it stay in memory.
     */
    private void load() {
        if (!Files.isRegularFile(savePath)) {
            return;
        }

        try (Reader reader = Files.newBufferedReader(savePath)) {
            JsonElement parsed = JsonParser.parseReader(reader);
            if (!parsed.isJsonObject()) {
                return;
            }
            JsonObject root = parsed.getAsJsonObject();
            loadPlacedBlocks(root.getAsJsonObject(PLACED_BLOCKS_KEY));
            loadRecentPlayerLogins(root.getAsJsonObject(RECENT_PLAYER_LOGINS_KEY));
            loadRecentPlayerHardcoreStates(root.getAsJsonObject(RECENT_PLAYER_HARDCORE_KEY));
        } catch (Exception exception) {
            CapePGMod.LOGGER.warn("Couldn't load cape requirement tracker data from {}", savePath, exception);
        }
    }

    /**
     * Dimensions whose value is not an array are skipped, entries that are not numbers are skipped
     * one by one, and dimensions left with no positions are not stored.
     */
    private void loadPlacedBlocks(JsonObject placedBlocksObject) {
        if (placedBlocksObject == null) {
            return;
        }

        for (Map.Entry<String, JsonElement> dimensionEntry : placedBlocksObject.entrySet()) {
            if (!dimensionEntry.getValue().isJsonArray()) {
                continue;
            }

            Set<Long> positions = new HashSet<>();
            for (JsonElement element : dimensionEntry.getValue().getAsJsonArray()) {
                try {
                    positions.add(element.getAsLong());
                } catch (Exception ignored) {
                }
            }

            if (!positions.isEmpty()) {
                placedTrackedBlocksByDimension.put(dimensionEntry.getKey(), positions);
            }
        }
    }

    /**
     * Drops entries with a blank id, a non-numeric value, a non-positive time, or a time more than
     * 30 days old.
     */
    private void loadRecentPlayerLogins(JsonObject recentLoginsObject) {
        if (recentLoginsObject == null) {
            return;
        }

        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> loginEntry : recentLoginsObject.entrySet()) {
            String playerId = loginEntry.getKey();
            if (playerId == null || playerId.isBlank()) {
                continue;
            }

            try {
                long loginTime = loginEntry.getValue().getAsLong();
                // Keep only logins from the last 30 days.
                if (loginTime <= 0L || now - loginTime > EXECUTIONER_LOOKBACK_MILLIS) {
                    continue;
                }
                recentPlayerLogins.put(playerId, loginTime);
            } catch (Exception ignored) {
            }
        }

        pruneRecentPlayerLogins(now);
    }

    private void loadRecentPlayerHardcoreStates(JsonObject recentHardcoreObject) {
        if (recentHardcoreObject == null) {
            return;
        }

        for (Map.Entry<String, JsonElement> entry : recentHardcoreObject.entrySet()) {
            String playerId = entry.getKey();
            if (playerId == null || playerId.isBlank()) {
                continue;
            }

            try {
                recentPlayerHardcoreStates.put(playerId, entry.getValue().getAsBoolean());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Rewrites the whole file on each call; an IOException is only logged, and in-memory state is
     * kept.
     */
    private void save() {
        try {
            Files.createDirectories(savePath.getParent());

            JsonObject root = new JsonObject();
            root.add(PLACED_BLOCKS_KEY, serializePlacedBlocks());
            root.add(RECENT_PLAYER_LOGINS_KEY, serializeRecentPlayerLogins());
            root.add(RECENT_PLAYER_HARDCORE_KEY, serializeRecentPlayerHardcoreStates());

            try (Writer writer = Files.newBufferedWriter(savePath)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException exception) {
            CapePGMod.LOGGER.warn("Couldn't save cape requirement tracker data to {}", savePath, exception);
        }
    }

    private JsonObject serializePlacedBlocks() {
        JsonObject result = new JsonObject();
        for (Map.Entry<String, Set<Long>> entry : placedTrackedBlocksByDimension.entrySet()) {
            JsonArray positions = new JsonArray();
            for (Long position : entry.getValue()) {
                positions.add(position);
            }
            result.add(entry.getKey(), positions);
        }
        return result;
    }

    /**
     * Prunes before writing, so expired logins never reach the file.
     */
    private JsonObject serializeRecentPlayerLogins() {
        JsonObject result = new JsonObject();
        long now = System.currentTimeMillis();
        pruneRecentPlayerLogins(now);
        for (Map.Entry<String, Long> entry : recentPlayerLogins.entrySet()) {
            if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null || entry.getValue() <= 0L) {
                continue;
            }
            result.addProperty(entry.getKey(), entry.getValue());
        }
        return result;
    }

    private JsonObject serializeRecentPlayerHardcoreStates() {
        JsonObject result = new JsonObject();
        for (Map.Entry<String, Boolean> entry : recentPlayerHardcoreStates.entrySet()) {
            if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null) {
                continue;
            }
            result.addProperty(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * If no counter is stored yet, it seeds it with the vanilla mined-stat sum, so totals already
     * in the stat carry over. After that only non-placed breaks increment it. A seed of 0 stores
     * nothing, so the next call tries to seed again.
     */
    private static RequirementProgress naturalMinedProgress(ServerPlayer player, String key, long legacySeedValue, long target) {
        seedProgressIfMissing(player, key, legacySeedValue);
        return new RequirementProgress(readProgress(player, key), target);
    }

    private static RequirementProgress storedCounterProgress(ServerPlayer player, String key, long target) {
        return new RequirementProgress(readProgress(player, key), target);
    }

    /**
     * Adds up the kill stat over every given type, e.g. piglin 60 + zombified piglin 40 = 100.
     */
    private static RequirementProgress entityKillProgress(ServerPlayer player, long target, EntityType<?>... entityTypes) {
        long current = 0L;
        for (EntityType<?> entityType : entityTypes) {
            current += getTypedStatValue(player, Stats.ENTITY_KILLED, entityType);
        }
        return new RequirementProgress(current, target);
    }

    private static RequirementProgress itemCraftedProgress(ServerPlayer player, Item item, long target) {
        return new RequirementProgress(getTypedStatValue(player, Stats.ITEM_CRAFTED, item), target);
    }

    /**
     * CUSTOM stats are keyed by Identifier, so the key is cast; every other stat type goes through
     * the generic lookup.
     */
    private static RequirementProgress customStatProgress(ServerPlayer player, StatType<?> statType, Object statKey, long target) {
        long current;
        if (statType == Stats.CUSTOM) {
            current = getCustomStatValue(player, (Identifier) statKey);
        } else {
            current = getDynamicStatValue(player, statType, statKey);
        }
        return new RequirementProgress(current, target);
    }

    // Distance stats are stored in centimetres.
    private static RequirementProgress distanceProgress(ServerPlayer player, Identifier statId, long targetBlocks) {
        // E.g. 123,456 cm gives 1,234 blocks; the remainder is dropped.
        return new RequirementProgress(getCustomStatValue(player, statId) / 100L, targetBlocks);
    }

    /**
     * Latches a flag when the stat reaches the threshold, so the unlock stays after the stat later
     * resets.
     */
    private static RequirementProgress oneTimeStatFlagProgress(ServerPlayer player, String key, Identifier statId, long threshold) {
        if (getCustomStatValue(player, statId) >= threshold) {
            setProgressFlag(player, key);
        }
        return new RequirementProgress(readProgress(player, key), 1L);
    }

    private static RequirementProgress oneTimePredicateFlagProgress(ServerPlayer player, String key, boolean achieved) {
        if (achieved) {
            setProgressFlag(player, key);
        }
        return new RequirementProgress(readProgress(player, key), 1L);
    }

    /**
     * Latches the flag once the item is found in the inventory; losing the item later does not
     * clear it.
     */
    private static RequirementProgress oneTimeInventoryFlagProgress(ServerPlayer player, String key, Item item) {
        if (player.getInventory().contains(new ItemStack(item))) {
            setProgressFlag(player, key);
        }

        return new RequirementProgress(readProgress(player, key), 1L);
    }

    private static RequirementProgress oneTimeStructureFlagProgress(ServerPlayer player, String key, ResourceKey<Structure> structureKey) {
        if (isInsideStructure(player.level(), player.blockPosition(), structureKey)) {
            setProgressFlag(player, key);
        }

        return new RequirementProgress(readProgress(player, key), 1L);
    }

    private static RequirementProgress itemBrokenFlagProgress(ServerPlayer player, String key, Item item) {
        if (getItemBrokenValue(player, item) > 0L) {
            setProgressFlag(player, key);
        }

        return new RequirementProgress(readProgress(player, key), 1L);
    }

    /**
     * Either holding a heart of the sea or standing inside a buried treasure piece unlocks it.
     */
    private static RequirementProgress buriedTreasureProgress(ServerPlayer player) {
        if (player.getInventory().contains(new ItemStack(Items.HEART_OF_THE_SEA))
                || isInsideStructure(player.level(), player.blockPosition(), BuiltinStructures.BURIED_TREASURE)) {
            setProgressFlag(player, "the_one_chest");
        }

        return new RequirementProgress(readProgress(player, "the_one_chest"), 1L);
    }

    /**
     * Counts visible tiers except itself, and the hardcore tier only for hardcore players. Each
     * counted tier calls isUnlocked and so getProgress, with its flag writes.
     */
    private static RequirementProgress completionistProgress(ServerPlayer player) {
        long unlocked = 0L;
        long target = 0L;

        for (CapePGTier tier : CapePGTier.visibleTiers()) {
            if (!countsTowardCompletionist(player, tier)) {
                continue;
            }
            target++;
            if (isUnlocked(player, tier)) {
                unlocked++;
            }
        }

        return new RequirementProgress(unlocked, target);
    }

    /**
     * Counts tiers with an upgrade stage whose upgrade is complete; each check can start that
     * tier's upgrade tracking.
     */
    private static RequirementProgress completionistUpgradeProgress(ServerPlayer player) {
        long unlocked = 0L;
        long target = 0L;

        for (CapePGTier tier : CapePGTier.visibleTiers()) {
            if (!countsTowardCompletionistUpgrade(player, tier)) {
                continue;
            }
            target++;
            if (isUpgradeUnlocked(player, tier)) {
                unlocked++;
            }
        }

        return new RequirementProgress(unlocked, Math.max(1L, target));
    }

    // The completionist tier never counts itself; the hardcore tier only counts for players who opted in.
    private static boolean countsTowardCompletionist(ServerPlayer player, CapePGTier tier) {
        if (tier == null || tier.key().equals("completionist")) {
            return false;
        }

        if (tier.key().equals("this_changes_everything")) {
            return isOptionalHardcorePlayer(player);
        }

        return true;
    }

    private static boolean countsTowardCompletionistUpgrade(ServerPlayer player, CapePGTier tier) {
        return countsTowardCompletionist(player, tier) && tier.hasUpgradeStage();
    }

    /**
     * Total movement across all travel stats in blocks, against 1,000,000.
     */
    private static RequirementProgress getWandererTravelProgress(ServerPlayer player) {
        return new RequirementProgress(getTotalTravelBlocks(player), 1_000_000L);
    }

    /**
     * Three steps: stone plus deepslate (2,012,000), netherrack (201,200) and end stone (20,120);
     * each is complete on its own.
     */
    private static RequirementProgress getDiggyDiggyHoleProgress(ServerPlayer player) {
        return completedStepsProgress(getDiggyStoneProgress(player), getDiggyNetherrackProgress(player), getDiggyEndStoneProgress(player));
    }

    private static RequirementProgress getDiggyStoneProgress(ServerPlayer player) {
        return naturalMinedProgress(
                player,
                "diggy_diggy_hole",
                sumBlockMinedStats(player, Blocks.STONE, Blocks.DEEPSLATE),
                2_012_000L
        );
    }

    /**
     * Netherrack and end stone read the vanilla mined stat directly, so placed-and-broken blocks
     * count here, unlike stone.
     */
    private static RequirementProgress getDiggyNetherrackProgress(ServerPlayer player) {
        return new RequirementProgress(getTypedStatValue(player, Stats.BLOCK_MINED, Blocks.NETHERRACK), 201_200L);
    }

    private static RequirementProgress getDiggyEndStoneProgress(ServerPlayer player) {
        return new RequirementProgress(getTypedStatValue(player, Stats.BLOCK_MINED, Blocks.END_STONE), 20_120L);
    }

    private static RequirementProgress getHoppinAroundProgress(ServerPlayer player) {
        return completedStepsProgress(getHoppinAroundJumpProgress(player), getHoppinAroundFallDamageProgress(player));
    }

    private static RequirementProgress getHoppinAroundJumpProgress(ServerPlayer player) {
        return customStatProgress(player, Stats.CUSTOM, Stats.JUMP, 250_000L);
    }

    private static RequirementProgress getHoppinAroundFallDamageProgress(ServerPlayer player) {
        return storedCounterProgress(player, "hoppin_around:fall_damage", 5_000L);
    }

    private static RequirementProgress getBobProgress(ServerPlayer player) {
        return getBobSlimeKillProgress(player);
    }

    private static RequirementProgress getBobSlimeKillProgress(ServerPlayer player) {
        return entityKillProgress(player, 10_000L, SLIME_TYPE);
    }

    /**
     * Slime bounces recorded after upgrade tracking started, against 50.
     */
    private static RequirementProgress getBobSlimeBounceProgress(ServerPlayer player) {
        return upgradeCounterProgress(player, "upgrade:bob:slime_bounces", 50L);
    }

    private static RequirementProgress getFungiCapeProgress(ServerPlayer player) {
        return getFungiStemsOrBlocksProgress(player);
    }

    /**
     * Mushroom stems and red and brown mushroom blocks, seeded from the stat the first time and
     * then counted from natural breaks.
     */
    private static RequirementProgress getFungiStemsOrBlocksProgress(ServerPlayer player) {
        return naturalMinedProgress(
                player,
                "fungi_cape",
                sumBlockMinedStats(player, Blocks.MUSHROOM_STEM, Blocks.BROWN_MUSHROOM_BLOCK, Blocks.RED_MUSHROOM_BLOCK),
                10_000L
        );
    }

    /**
     * Small red and brown mushrooms broken naturally after tracking started.
     */
    private static RequirementProgress getFungiRedOrBrownProgress(ServerPlayer player) {
        return upgradeCounterProgress(player, "upgrade:fungi_cape:red_or_brown", 1_500L);
    }

    private static RequirementProgress getWaddlingProgress(ServerPlayer player) {
        return getWaddlingMinedIceProgress(player);
    }

    private static RequirementProgress getWaddlingMinedIceProgress(ServerPlayer player) {
        return naturalMinedProgress(
                player,
                "waddling",
                sumBlockMinedStats(player, Blocks.ICE, Blocks.PACKED_ICE, Blocks.BLUE_ICE),
                10_000L
        );
    }

    private static RequirementProgress getWaddlingSlideProgress(ServerPlayer player) {
        return upgradeCounterProgress(player, "upgrade:waddling:slide_distance", 10_000L);
    }

    private static RequirementProgress getFoodConquerorProgress(ServerPlayer player) {
        return getFoodConquerorVarietyProgress(player);
    }

    /**
     * Distinct tracked foods used at least once, out of every food item in the registry.
     */
    private static RequirementProgress getFoodConquerorVarietyProgress(ServerPlayer player) {
        return new RequirementProgress(getFoodsEatenCount(player), getTrackedFoodItems().size());
    }

    private static RequirementProgress getFoodConquerorConsumedProgress(ServerPlayer player) {
        return new RequirementProgress(getTotalFoodsConsumed(player), 5_000L);
    }

    private static RequirementProgress getCopperKingProgress(ServerPlayer player) {
        return getCopperKingOreProgress(player);
    }

    /**
     * Shares the copper_king counter, which handleNaturalMine increments alongside copperlight.
     */
    private static RequirementProgress getCopperKingOreProgress(ServerPlayer player) {
        return naturalMinedProgress(
                player,
                "copper_king",
                sumBlockMinedStats(player, Blocks.COPPER_ORE, Blocks.DEEPSLATE_COPPER_ORE),
                15_000L
        );
    }

    /**
     * Copper items ever held, picked up, crafted or used, out of every item whose id contains
     * "copper".
     */
    private static RequirementProgress getCopperKingItemsProgress(ServerPlayer player) {
        return new RequirementProgress(getTrackedInventoryProgress(player, getTrackedCopperItems()), getTrackedCopperItems().size());
    }

    private static RequirementProgress getOakChopperProgress(ServerPlayer player) {
        return getOakChopperLogsProgress(player);
    }

    private static RequirementProgress getOakChopperLogsProgress(ServerPlayer player) {
        return naturalMinedProgress(player, "oak_chopper", sumTagMinedStats(player, OAK_LOGS_TAG), 15_000L);
    }

    private static RequirementProgress getOakChopperPlanksProgress(ServerPlayer player) {
        return itemCraftedProgress(player, Items.OAK_PLANKS, 50_000L);
    }

    /**
     * Oak logs mined since unlock: current tag sum minus the baseline seeded at unlock.
     */
    private static RequirementProgress getOakChopperUpgradeLogsProgress(ServerPlayer player, CapePGTier tier) {
        return upgradeStatDeltaProgress(player, tier, "logs", sumTagMinedStats(player, OAK_LOGS_TAG), 50_000L);
    }

    private static RequirementProgress getOakChopperUpgradePlanksProgress(ServerPlayer player, CapePGTier tier) {
        return upgradeStatDeltaProgress(
                player,
                tier,
                "planks",
                getTypedStatValue(player, Stats.ITEM_CRAFTED, Items.OAK_PLANKS),
                100_000L
        );
    }

    private static RequirementProgress getXpMasterProgress(ServerPlayer player) {
        return completedStepsProgress(getXpMasterLevelProgress(player), getXpMasterEnchantProgress(player));
    }

    /**
     * Current level, not latched; the xp_master flag in pollPassiveProgress is a separate latch.
     */
    private static RequirementProgress getXpMasterLevelProgress(ServerPlayer player) {
        return booleanProgress(player.experienceLevel >= 100);
    }

    private static RequirementProgress getXpMasterEnchantProgress(ServerPlayer player) {
        return customStatProgress(player, Stats.CUSTOM, Stats.ENCHANT_ITEM, 150L);
    }

    private static RequirementProgress getKreeperProgress(ServerPlayer player) {
        return completedStepsProgress(getKreeperBossProgress(player), getKreeperMobProgress(player));
    }

    /**
     * Four bosses, each counted once by its kill stat or stored flag.
     */
    private static RequirementProgress getKreeperBossProgress(ServerPlayer player) {
        return new RequirementProgress(getBossKillProgress(player), 4L);
    }

    /**
     * Distinct tracked mob types killed at least once.
     */
    private static RequirementProgress getKreeperMobProgress(ServerPlayer player) {
        return new RequirementProgress(getVanillaMobKillProgress(player), getTrackedKreeperMobs().size());
    }

    private static RequirementProgress getPaulBunyanProgress(ServerPlayer player) {
        return getPaulBunyanLogsProgress(player);
    }

    private static RequirementProgress getPaulBunyanLogsProgress(ServerPlayer player) {
        return naturalMinedProgress(player, "paul_bunyan", sumTagMinedStats(player, BlockTags.LOGS), 50_000L);
    }

    private static RequirementProgress getPaulBunyanLogTypesProgress(ServerPlayer player) {
        return new RequirementProgress(getTrackedInventoryProgress(player, getTrackedLogItems()), getTrackedLogItems().size());
    }

    /**
     * All logs mined since unlock, against 100,000.
     */
    private static RequirementProgress getPaulBunyanUpgradeLogsProgress(ServerPlayer player, CapePGTier tier) {
        return upgradeStatDeltaProgress(player, tier, "logs", sumTagMinedStats(player, BlockTags.LOGS), 100_000L);
    }

    /**
     * Log types picked up again after unlock.
     */
    private static RequirementProgress getPaulBunyanUpgradeLogTypesProgress(ServerPlayer player, CapePGTier tier) {
        return getRecollectedItemSetProgress(player, tier, getTrackedLogItems(), false);
    }

    private static RequirementProgress getPaulBunyanUpgradeSaplingsProgress(ServerPlayer player, CapePGTier tier) {
        return getRecollectedItemSetProgress(player, tier, getTrackedSaplingItems(), false);
    }

    private static RequirementProgress getOohOohAhhAhhProgress(ServerPlayer player) {
        return getOohOohAhhAhhLogsProgress(player);
    }

    private static RequirementProgress getOohOohAhhAhhLogsProgress(ServerPlayer player) {
        return naturalMinedProgress(player, "ooh_ooh_ahh_ahh", sumTagMinedStats(player, BlockTags.JUNGLE_LOGS), 15_000L);
    }

    private static RequirementProgress getOohOohAhhAhhLeavesProgress(ServerPlayer player) {
        return upgradeCounterProgress(player, "upgrade:ooh_ooh_ahh_ahh:leaves", 25_000L);
    }

    private static RequirementProgress getOohOohAhhAhhUpgradeLogsProgress(ServerPlayer player, CapePGTier tier) {
        return upgradeStatDeltaProgress(player, tier, "logs", sumTagMinedStats(player, BlockTags.JUNGLE_LOGS), 50_000L);
    }

    /**
     * 1/1 when done, 0/1 otherwise.
     */
    private static RequirementProgress booleanProgress(boolean completed) {
        return new RequirementProgress(completed ? 1L : 0L, 1L);
    }

    /**
     * Runs once per player and tier, after the base tier is unlocked. It zeroes every
     * upgrade:<key> and upgrade:<key>:* value, writes the started marker, then seeds baselines.
     * The marker must come before the seeding, because the kreeper seed key is not a meta key and
     * would be dropped without it; clearing must come first, or it would zero the marker.
     */
    public static void ensureUpgradeTrackingInitialized(ServerPlayer player, CapePGTier tier) {
        if (player == null || tier == null || tier == CapePGTier.NONE || !tier.hasUpgradeStage() || !isUnlocked(player, tier)) {
            return;
        }

        if (hasUpgradeTrackingStarted(player, tier)) {
            return;
        }

        clearUpgradeProgressForTier(player, tier);
        setUpgradeProgressValue(player, getUpgradeTrackingStartedKey(tier), 1L);
        seedUpgradeTrackingBaselines(player, tier);
    }

    /**
     * The target is clamped to at least 1.
     */
    private static RequirementProgress upgradeCounterProgress(ServerPlayer player, String key, long target) {
        return new RequirementProgress(readUpgradeProgress(player, key), Math.max(1L, target));
    }

    private static RequirementProgress upgradeFlagProgress(ServerPlayer player, String key) {
        return upgradeCounterProgress(player, key, 1L);
    }

    /**
     * Counts steps at or past their own target, e.g. (5/10, 10/10, 1/1) gives 2 of 3. A null step
     * still counts toward the total but never as complete.
     */
    private static RequirementProgress completedStepsProgress(RequirementProgress... steps) {
        long completed = 0L;

        for (RequirementProgress step : steps) {
            if (step == null) {
                continue;
            }
            if (step.current() >= step.target()) {
                completed++;
            }
        }

        return new RequirementProgress(completed, Math.max(1L, steps.length));
    }

    /**
     * Counts stored upgrade keys with this prefix and a positive value; a blank prefix gives 0.
     */
    private static long countUpgradeFlagsWithPrefix(ServerPlayer player, String prefix) {
        if (prefix == null || prefix.isBlank()) {
            return 0L;
        }

        long count = 0L;

        for (Map.Entry<String, Long> entry : ((CapePGPlayerData) player).monkeymode$getAllUpgradeRequirementProgress().entrySet()) {
            if (entry.getKey() == null || !entry.getKey().startsWith(prefix)) {
                continue;
            }
            if (entry.getValue() != null && entry.getValue() > 0L) {
                count++;
            }
        }

        return count;
    }

    /**
     * E.g. a baseline of 1,200 jumps and 1,450 now gives 250; a stat below the baseline gives 0.
     */
    private static RequirementProgress upgradeStatDeltaProgress(
            ServerPlayer player,
            CapePGTier tier,
            String baselineKey,
            long currentValue,
            long target
    ) {
        return new RequirementProgress(Math.max(0L, currentValue - readUpgradeBaseline(player, tier, baselineKey)), Math.max(1L, target));
    }

    // If the stat dropped below the baseline (e.g. it was reset), the baseline is cleared so the raw value is counted from zero again.
    private static long getUpgradeResettingStatDelta(ServerPlayer player, CapePGTier tier, String baselineKey, long currentValue) {
        // E.g. with a baseline of 50,000 and the stat now at 3,000 after a death, it returns 3,000
        // and stores a baseline of 0.
        long baseline = readUpgradeBaseline(player, tier, baselineKey);
        if (currentValue < baseline) {
            setUpgradeProgressValue(player, getUpgradeBaselineKey(tier, baselineKey), 0L);
        }
        return currentValue >= baseline ? currentValue - baseline : currentValue;
    }

    /**
     * Counts tracked items whose pick-up (plus crafted, if asked) count is above the unlock
     * baseline; the target is the set size, at least 1.
     */
    private static RequirementProgress getRecollectedItemSetProgress(ServerPlayer player, CapePGTier tier, Set<Item> trackedItems, boolean includeCrafted) {
        long collectedAgain = 0L;

        for (Item item : trackedItems) {
            long currentCount = getTrackedItemCollectionCount(player, item, includeCrafted);
            long baseline = readUpgradeBaseline(player, tier, getTrackedItemBaselineKey(item));
            if (currentCount > baseline) {
                collectedAgain++;
            }
        }

        return new RequirementProgress(collectedAgain, Math.max(1L, trackedItems.size()));
    }

    /**
     * Each flag is 0 or 1, so the sum is at most 2; min caps it anyway.
     */
    private static long getSwampbornProgress(ServerPlayer player) {
        return Math.min(2L, readProgress(player, "swampborn:swamp") + readProgress(player, "swampborn:mangrove"));
    }

    /**
     * Two steps: 1,000,000 blocks travelled, and every registered biome visited.
     */
    private static long getWandererProgress(ServerPlayer player) {
        long progress = 0L;
        if (getTotalTravelBlocks(player) >= 1_000_000L) {
            progress++;
        }

        RequirementProgress biomeProgress = getWandererBiomeProgress(player);
        if (biomeProgress.current() >= biomeProgress.target()) {
            progress++;
        }

        return progress;
    }

    /**
     * The target is every biome in the registry, including those of other dimensions. Completing
     * "Adventuring Time" raises visited to the target.
     */
    private static RequirementProgress getWandererBiomeProgress(ServerPlayer player) {
        long visited = 0L;
        long target = 0L;

        for (Holder.Reference<Biome> biome : player.registryAccess().lookupOrThrow(Registries.BIOME).listElements().toList()) {
            String key = WANDERER_BIOME_KEY_PREFIX + biome.key();
            target++;
            if (readProgress(player, key) > 0L) {
                visited++;
            }
        }

        if (hasCompletedAdvancementByTitle(player, "Adventuring Time")) {
            visited = Math.max(visited, target);
        }

        return new RequirementProgress(visited, Math.max(1L, target));
    }

    /**
     * Each of the five biomes is counted if flagged or if the advancement is done.
     */
    private static RequirementProgress getRuinedCapeBiomeProgress(ServerPlayer player) {
        long visited = 0L;
        long target = RUINED_CAPE_BIOMES.size();
        boolean completedAdvancement = hasCompletedAdvancementByTitle(player, "Hot Tourist Destinations");

        for (ResourceKey<Biome> biomeKey : RUINED_CAPE_BIOMES) {
            if (completedAdvancement || readProgress(player, RUINED_CAPE_BIOME_KEY_PREFIX + biomeKey.identifier()) > 0L) {
                visited++;
            }
        }

        return new RequirementProgress(visited, Math.max(1L, target));
    }

    /**
     * Each boss counts by its vanilla kill stat or its stored flag, so kills before the flags were
     * written still count.
     */
    private static long getBossKillProgress(ServerPlayer player) {
        long progress = 0L;
        if (getTypedStatValue(player, Stats.ENTITY_KILLED, ENDER_DRAGON_TYPE) > 0L || readProgress(player, "kreeper:ender_dragon") > 0L) {
            progress++;
        }
        if (getTypedStatValue(player, Stats.ENTITY_KILLED, WITHER_TYPE) > 0L || readProgress(player, "kreeper:wither") > 0L) {
            progress++;
        }
        if (getTypedStatValue(player, Stats.ENTITY_KILLED, WARDEN_TYPE) > 0L || readProgress(player, "kreeper:warden") > 0L) {
            progress++;
        }
        if (getTypedStatValue(player, Stats.ENTITY_KILLED, ELDER_GUARDIAN_TYPE) > 0L || readProgress(player, "kreeper:elder_guardian") > 0L) {
            progress++;
        }
        return progress;
    }

    /**
     * Kill stat above 0 for each tracked mob type.
     */
    private static long getVanillaMobKillProgress(ServerPlayer player) {
        long progress = 0L;

        for (EntityType<?> entityType : getTrackedKreeperMobs()) {
            if (getTypedStatValue(player, Stats.ENTITY_KILLED, entityType) > 0L) {
                progress++;
            }
        }

        return progress;
    }

    private static long getFoodsEatenCount(ServerPlayer player) {
        long consumedFoods = 0L;

        for (Item item : getTrackedFoodItems()) {
            if (getTypedStatValue(player, Stats.ITEM_USED, item) > 0L) {
                consumedFoods++;
            }
        }

        return consumedFoods;
    }

    private static long getTotalFoodsConsumed(ServerPlayer player) {
        long total = 0L;

        for (Item item : getTrackedFoodItems()) {
            total += getTypedStatValue(player, Stats.ITEM_USED, item);
        }

        return total;
    }

    /**
     * Built from the registry on first call and reused after that.
     */
    private static Set<Item> getTrackedFoodItems() {
        if (trackedFoodItems == null) {
            trackedFoodItems = createTrackedFoodItems();
        }

        return trackedFoodItems;
    }

    /**
     * Every item with a FOOD component except the fish buckets, returned as an unmodifiable set.
     */
    private static Set<Item> createTrackedFoodItems() {
        Set<Item> items = new HashSet<>();

        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR || item == Items.PUFFERFISH_BUCKET || item == Items.COD_BUCKET || item == Items.SALMON_BUCKET
                    || item == Items.TROPICAL_FISH_BUCKET) {
                continue;
            }

            FoodProperties foodProperties = item.components().get(net.minecraft.core.component.DataComponents.FOOD);
            if (foodProperties != null) {
                items.add(item);
            }
        }

        return Set.copyOf(items);
    }

    private static Set<Item> getTrackedCopperItems() {
        if (trackedCopperItems == null) {
            trackedCopperItems = createTrackedCopperItems();
        }

        return trackedCopperItems;
    }

    /**
     * Every item whose id path contains "copper", except spawn eggs; e.g. copper_ingot and
     * raw_copper qualify.
     */
    private static Set<Item> createTrackedCopperItems() {
        Set<Item> items = new HashSet<>();

        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) {
                continue;
            }

            String path = BuiltInRegistries.ITEM.getKey(item).getPath();
            if (!path.contains("copper") || path.endsWith("_spawn_egg")) {
                continue;
            }

            items.add(item);
        }

        return Set.copyOf(items);
    }

    private static Set<Item> getTrackedLogItems() {
        if (trackedLogItems == null) {
            trackedLogItems = createTrackedLogItems();
        }

        return trackedLogItems;
    }
    private static Set<Item> getTrackedSaplingItems() {
        if (trackedSaplingItems == null) {
            trackedSaplingItems = createTrackedSaplingItems();
        }

        return trackedSaplingItems;
    }

    /**
     * Items in the logs item tag, tested through a default stack.
     */
    private static Set<Item> createTrackedLogItems() {
        Set<Item> items = new HashSet<>();

        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) {
                continue;
            }

            if (item.getDefaultInstance().is(ItemTags.LOGS)) {
                items.add(item);
            }
        }

        return Set.copyOf(items);
    }

    private static Set<Item> createTrackedSaplingItems() {
        Set<Item> items = new HashSet<>();

        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) {
                continue;
            }

            if (item.getDefaultInstance().is(ItemTags.SAPLINGS)) {
                items.add(item);
            }
        }

        return Set.copyOf(items);
    }

    private static Set<EntityType<?>> getTrackedKreeperMobs() {
        if (trackedKreeperMobs == null) {
            trackedKreeperMobs = createTrackedKreeperMobs();
        }

        return trackedKreeperMobs;
    }

    /**
     * Every entity type that is not MISC, except the player, the giant, the illusioner and the
     * four bosses counted separately.
     */
    private static Set<EntityType<?>> createTrackedKreeperMobs() {
        Set<EntityType<?>> entities = new HashSet<>();

        for (EntityType<?> entityType : BuiltInRegistries.ENTITY_TYPE) {
            if (entityType == PLAYER_TYPE) {
                continue;
            }

            if (entityType == GIANT_TYPE
                    || entityType == ILLUSIONER_TYPE
                    || entityType == ENDER_DRAGON_TYPE
                    || entityType == WITHER_TYPE
                    || entityType == WARDEN_TYPE
                    || entityType == ELDER_GUARDIAN_TYPE) {
                continue;
            }

            if (entityType.getCategory() == MobCategory.MISC) {
                continue;
            }

            entities.add(entityType);
        }

        return Set.copyOf(entities);
    }

    /**
     * Counts tracked items the player has ever had in any form.
     */
    private static long getTrackedInventoryProgress(ServerPlayer player, Set<Item> trackedItems) {
        long current = 0L;
        for (Item item : trackedItems) {
            if (hasEverCollectedItem(player, item)) {
                current++;
            }
        }

        return current;
    }

    /**
     * True if the item is in the inventory now or has ever been picked up, crafted or used.
     */
    private static boolean hasEverCollectedItem(ServerPlayer player, Item item) {
        return player.getInventory().contains((ItemStack stack) -> stack.is(item))
                || getTypedStatValue(player, Stats.ITEM_PICKED_UP, item) > 0L
                || getTypedStatValue(player, Stats.ITEM_CRAFTED, item) > 0L
                || getTypedStatValue(player, Stats.ITEM_USED, item) > 0L;
    }

    /**
     * A new 22-disc set is built on every call; the groovy upgrade target is its size.
     */
    private static Set<Item> getTrackedMusicDiscItems() {
        return Set.of(
                Items.MUSIC_DISC_11,
                Items.MUSIC_DISC_13,
                Items.MUSIC_DISC_5,
                Items.MUSIC_DISC_BLOCKS,
                Items.MUSIC_DISC_CAT,
                Items.MUSIC_DISC_CHIRP,
                Items.MUSIC_DISC_CREATOR,
                Items.MUSIC_DISC_CREATOR_MUSIC_BOX,
                Items.MUSIC_DISC_FAR,
                Items.MUSIC_DISC_MALL,
                Items.MUSIC_DISC_MELLOHI,
                Items.MUSIC_DISC_OTHERSIDE,
                Items.MUSIC_DISC_PIGSTEP,
                Items.MUSIC_DISC_PRECIPICE,
                Items.MUSIC_DISC_TEARS,
                Items.MUSIC_DISC_LAVA_CHICKEN,
                Items.MUSIC_DISC_BOUNCE,
                Items.MUSIC_DISC_RELIC,
                Items.MUSIC_DISC_STAL,
                Items.MUSIC_DISC_STRAD,
                Items.MUSIC_DISC_WAIT,
                Items.MUSIC_DISC_WARD
        );
    }

    private static boolean hasAllMusicDiscs(ServerPlayer player) {
        return getTrackedInventoryProgress(player, getTrackedMusicDiscItems()) >= getTrackedMusicDiscItems().size();
    }

    /**
     * Seven heads and skulls, rebuilt each call.
     */
    private static Set<Item> getTrackedMobHeadItems() {
        return Set.of(
                Items.CREEPER_HEAD,
                Items.DRAGON_HEAD,
                Items.PIGLIN_HEAD,
                Items.PLAYER_HEAD,
                Items.SKELETON_SKULL,
                Items.WITHER_SKELETON_SKULL,
                Items.ZOMBIE_HEAD
        );
    }

    private static boolean hasAllMobHeads(ServerPlayer player) {
        return getTrackedInventoryProgress(player, getTrackedMobHeadItems()) >= getTrackedMobHeadItems().size();
    }

    /**
     * True only when all five village flags are set.
     */
    private static boolean hasAllVillageTypes(ServerPlayer player) {
        return readUpgradeProgress(player, "upgrade:cha_ching:village_desert") > 0L
                && readUpgradeProgress(player, "upgrade:cha_ching:village_plains") > 0L
                && readUpgradeProgress(player, "upgrade:cha_ching:village_savanna") > 0L
                && readUpgradeProgress(player, "upgrade:cha_ching:village_snowy") > 0L
                && readUpgradeProgress(player, "upgrade:cha_ching:village_taiga") > 0L;
    }

    private static boolean hasAllCopperItems(ServerPlayer player) {
        return getTrackedInventoryProgress(player, getTrackedCopperItems()) >= getTrackedCopperItems().size();
    }

    /**
     * Requires every advancement the server has loaded to be done. When a mod with id
     * noredstoneformonkeys is loaded, the three listed vanilla advancements are skipped.
     */
    private static boolean hasAllMinecraftAdvancements(ServerPlayer player) {
        boolean noRedstoneLoaded = FabricLoader.getInstance().isModLoaded("noredstoneformonkeys");
        for (AdvancementHolder advancement : player.level().getServer().getAdvancements().getAllAdvancements()) {
            if (shouldIgnoreAllAdvancementsCapeRequirement(advancement, noRedstoneLoaded)) {
                continue;
            }

            if (!player.getAdvancements().getOrStartProgress(advancement).isDone()) {
                return false;
            }
        }

        return true;
    }

    private static boolean shouldIgnoreAllAdvancementsCapeRequirement(AdvancementHolder advancement, boolean noRedstoneLoaded) {
        if (!noRedstoneLoaded || advancement == null) {
            return false;
        }

        Identifier id = advancement.id();
        if (id == null || !"minecraft".equals(id.getNamespace())) {
            return false;
        }

        return switch (id.getPath()) {
            case "adventure/crafters_crafting_crafters",
                 "adventure/read_power_from_chiseled_bookshelf",
                 "adventure/bullseye" -> true;
            default -> false;
        };
    }

    /**
     * Looks for an elder guardian within 32 blocks that is out of water, and whose block below is
     * neither water nor a fluid source.
     */
    private static boolean hasNearbyLandElderGuardian(ServerLevel level, BlockPos origin) {
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(origin).inflate(32.0D))) {
            if (entity.getType() != ELDER_GUARDIAN_TYPE) {
                continue;
            }

            BlockState below = level.getBlockState(entity.blockPosition().below());
            if (entity.isInWater() || below.is(Blocks.WATER) || below.getFluidState().isSource()) {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * Three steps. Honey blocks crafted is the lifetime total, while bees bred and honey sliding
     * count only after tracking started.
     */
    private static RequirementProgress getYaLikeBeesUpgradeProgress(ServerPlayer player) {
        return completedStepsProgress(
                itemCraftedProgress(player, Items.HONEY_BLOCK, 2500L),
                upgradeCounterProgress(player, "upgrade:ya_like_bees:bees", 250L),
                upgradeCounterProgress(player, "upgrade:ya_like_bees:honey_slide_blocks", 500L)
        );
    }

    /**
     * Every stained glass block and pane in the registry, each needing 1,000 confirmed placements
     * after tracking started.
     */
    private static RequirementProgress getSeeThruUpgradeProgress(ServerPlayer player) {
        long completed = 0L;
        long target = 0L;
        for (Block block : BuiltInRegistries.BLOCK) {
            if (!isSeeThruUpgradeBlock(block)) {
                continue;
            }

            target++;
            String blockKey = BuiltInRegistries.BLOCK.getKey(block).getPath();
            if (readUpgradeProgress(player, "upgrade:see_thru:" + blockKey) >= 1000L) {
                completed++;
            }
        }

        return new RequirementProgress(completed, Math.max(1L, target));
    }

    /**
     * Three steps: 13 professions at 100 trades each, 5,000 total trades and 5 village types.
     */
    private static RequirementProgress getChaChingUpgradeProgress(ServerPlayer player) {
        return completedStepsProgress(
                getChaChingProfessionProgress(player),
                new RequirementProgress(getCustomStatValue(player, Stats.TRADED_WITH_VILLAGER), 5000L),
                getChaChingVillageProgress(player)
        );
    }

    private static RequirementProgress getChaChingProfessionProgress(ServerPlayer player) {
        return new RequirementProgress(
                countVillagerProfessionsAtThreshold(player, 100L),
                CHA_CHING_PROFESSION_KEYS.size()
        );
    }

    private static RequirementProgress getChaChingVillageProgress(ServerPlayer player) {
        long visited = 0L;
        for (String key : CHA_CHING_VILLAGE_KEYS) {
            if (readUpgradeProgress(player, "upgrade:cha_ching:village_" + key) > 0L) {
                visited++;
            }
        }

        return new RequirementProgress(visited, CHA_CHING_VILLAGE_KEYS.size());
    }

    /**
     * Professions whose trade counter has reached the amount.
     */
    private static long countVillagerProfessionsAtThreshold(ServerPlayer player, long amount) {
        long count = 0L;
        for (String key : CHA_CHING_PROFESSION_KEYS) {
            if (readUpgradeProgress(player, "upgrade:cha_ching:profession:" + key) >= amount) {
                count++;
            }
        }

        return count;
    }
    private static RequirementProgress getExecutionerUpgradeProgress(ServerPlayer player) {
        CapePGRequirementTracker tracker = get(player.level().getServer());
        return tracker.getExecutionerUpgradeProgressSnapshot(player);
    }

    /**
     * Prunes first. The target is the set of eligible players who logged in within 30 days, so it
     * grows and shrinks as logins come and age out; current counts how many of them the player has
     * killed.
     */
    private RequirementProgress getExecutionerUpgradeProgressSnapshot(ServerPlayer player) {
        long target = 0L;
        long current = 0L;
        long now = System.currentTimeMillis();
        pruneRecentPlayerLogins(now);

        for (String targetPlayerId : recentPlayerLogins.keySet()) {
            if (!isExecutionerEligibleTarget(player, targetPlayerId)) {
                continue;
            }

            target++;
            if (readUpgradeProgress(player, "upgrade:the_executioner:player:" + targetPlayerId) > 0L) {
                current++;
            }
        }

        return new RequirementProgress(current, Math.max(1L, target));
    }

    /**
     * Flags the victim only if they are a current eligible target at the moment of the kill.
     */
    private void recordExecutionerKill(ServerPlayer killer, ServerPlayer victim) {
        if (killer == null || victim == null) {
            return;
        }

        String victimId = victim.getUUID().toString();
        pruneRecentPlayerLogins(System.currentTimeMillis());
        if (!isExecutionerEligibleTarget(killer, victimId)) {
            return;
        }

        setUpgradeProgressFlag(killer, "upgrade:the_executioner:player:" + victimId);
    }

    /**
     * A target must be a valid UUID, not the killer, present in the login pool and not hardcore.
     * Hardcore status is checked live for online players and taken from the stored state for
     * offline ones.
     */
    private boolean isExecutionerEligibleTarget(ServerPlayer killer, String targetPlayerId) {
        if (killer == null || targetPlayerId == null || targetPlayerId.isBlank()) {
            return false;
        }

        UUID targetUuid;
        try {
            targetUuid = UUID.fromString(targetPlayerId);
        } catch (IllegalArgumentException exception) {
            return false;
        }

        if (killer.getUUID().equals(targetUuid) || !recentPlayerLogins.containsKey(targetPlayerId)) {
            return false;
        }

        ServerPlayer onlineTarget = server.getPlayerList().getPlayer(targetUuid);
        if (onlineTarget != null) {
            return !isOptionalHardcorePlayer(onlineTarget);
        }

        return !recentPlayerHardcoreStates.getOrDefault(targetPlayerId, false);
    }

    /**
     * Six boot tiers, each a flag set while the player holds that boot type with Soul Speed III or
     * higher.
     */
    private static RequirementProgress getNetherRunnerUpgradeProgress(ServerPlayer player) {
        long completed = 0L;
        for (String bootTier : List.of("leather", "chainmail", "iron", "gold", "diamond", "netherite")) {
            if (readUpgradeProgress(player, "upgrade:nether_runner:" + bootTier) > 0L) {
                completed++;
            }
        }

        return new RequirementProgress(completed, 6L);
    }

    private static RequirementProgress get200TearsUpgradeProgress(ServerPlayer player) {
        return completedStepsProgress(
                upgradeCounterProgress(player, "upgrade:200_tears:overworld_ghast", 50L),
                upgradeCounterProgress(player, "upgrade:200_tears:end_crystals", 64L)
        );
    }

    /**
     * Fire ticks divided by 20 give seconds; 3,600 seconds is one hour.
     */
    private static RequirementProgress getBillyBadassFireSecondsProgress(ServerPlayer player) {
        return new RequirementProgress(readUpgradeProgress(player, "upgrade:billy_badass:fire_ticks") / 20L, 3600L);
    }

    /**
     * Counts tracked variants flagged by kills; the target is the full variant list.
     */
    private static RequirementProgress getNemoUpgradeProgress(ServerPlayer player) {
        long current = 0L;
        for (TropicalFish.Variant variant : getTrackedNemoVariants()) {
            if (readUpgradeProgress(player, "upgrade:nemo:variant:" + getNemoVariantKey(variant)) > 0L) {
                current++;
            }
        }

        return new RequirementProgress(current, getTrackedNemoVariants().size());
    }

    private static boolean isTrackedNemoVariant(String variantKey) {
        if (variantKey == null || variantKey.isBlank()) {
            return false;
        }

        return getTrackedNemoVariantKeys().contains(variantKey);
    }

    private static List<TropicalFish.Variant> getTrackedNemoVariants() {
        if (trackedNemoVariants == null) {
            trackedNemoVariants = createTrackedNemoVariants();
        }

        return trackedNemoVariants;
    }

    /**
     * Built once from the variant list, so membership checks avoid rebuilding keys.
     */
    private static Set<String> getTrackedNemoVariantKeys() {
        if (trackedNemoVariantKeys == null) {
            Set<String> keys = new HashSet<>();
            for (TropicalFish.Variant variant : getTrackedNemoVariants()) {
                keys.add(getNemoVariantKey(variant));
            }

            trackedNemoVariantKeys = Set.copyOf(keys);
        }

        return trackedNemoVariantKeys;
    }

    /**
     * Every pattern combined with every base and pattern colour; with 12 patterns and 16 colours
     * that is 12 × 16 × 16 = 3,072 variants, sorted by label.
     */
    private static List<TropicalFish.Variant> createTrackedNemoVariants() {
        List<TropicalFish.Variant> variants = new ArrayList<>();
        for (TropicalFish.Pattern pattern : TropicalFish.Pattern.values()) {
            for (DyeColor baseColor : DyeColor.values()) {
                for (DyeColor patternColor : DyeColor.values()) {
                    variants.add(new TropicalFish.Variant(pattern, baseColor, patternColor));
                }
            }
        }

        variants.sort(Comparator.comparing(CapePGRequirementTracker::formatTropicalFishVariantLabel, String.CASE_INSENSITIVE_ORDER));
        return List.copyOf(variants);
    }

    /**
     * Packs the pattern id into the low 16 bits, the base colour id into bits 16–23 and the
     * pattern colour id into bits 24–31; null gives the default variant.
     */
    private static int getPackedNemoVariant(TropicalFish.Variant variant) {
        if (variant == null) {
            return TropicalFish.DEFAULT_VARIANT.getPackedId();
        }

        return (variant.pattern().getPackedId() & 0xFFFF)
                | ((variant.baseColor().getId() & 255) << 16)
                | ((variant.patternColor().getId() & 255) << 24);
    }

    /**
     * Counts ride flags for the four mount types.
     */
    private static RequirementProgress getHorseWhispererUpgradeProgress(ServerPlayer player) {
        return new RequirementProgress(countHorseWhispererRideFlags(player), HORSE_WHISPERER_RIDE_TYPES.size());
    }

    private static long countHorseWhispererRideFlags(ServerPlayer player) {
        long count = 0L;
        for (EntityType<?> entityType : HORSE_WHISPERER_RIDE_TYPES) {
            String key = "upgrade:horse_whisperer:ride:" + BuiltInRegistries.ENTITY_TYPE.getKey(entityType).getPath();
            if (readUpgradeProgress(player, key) > 0L) {
                count++;
            }
        }

        return count;
    }

    /**
     * Boat blocks since the baseline seeded at unlock; if the stat falls below the baseline, the
     * raw value counts instead.
     */
    private static RequirementProgress getPirateBoatDistanceProgress(ServerPlayer player, CapePGTier tier) {
        long currentBlocks = getCustomStatValue(player, Stats.BOAT_ONE_CM) / 100L;
        long baselineBlocks = readUpgradeBaseline(player, tier, "boat_distance");
        long deltaBlocks = currentBlocks >= baselineBlocks
                ? (currentBlocks - baselineBlocks)
                : currentBlocks;
        return new RequirementProgress(deltaBlocks, 100000L);
    }

    private static RequirementProgress getPirateUpgradeProgress(ServerPlayer player, CapePGTier tier) {
        return completedStepsProgress(
                getPirateBoatDistanceProgress(player, tier),
                upgradeCounterProgress(player, "upgrade:the_pirate:boat_kills", 1000L)
        );
    }

    /**
     * Needs all three timestamps. E.g. a raid at 10:00, dragon at 10:40 and wither at 10:55 span
     * 55 minutes and pass the window.
     */
    private static void tryCompleteKreeperTimedBossChallenge(ServerPlayer player) {
        long raidWinTime = readUpgradeProgress(player, "upgrade:kreeper:raid_win_time");
        long dragonKillTime = readUpgradeProgress(player, "upgrade:kreeper:ender_dragon_time");
        long witherKillTime = readUpgradeProgress(player, "upgrade:kreeper:wither_time");
        if (raidWinTime <= 0L || dragonKillTime <= 0L || witherKillTime <= 0L) {
            return;
        }

        long earliest = Math.min(raidWinTime, Math.min(dragonKillTime, witherKillTime));
        long latest = Math.max(raidWinTime, Math.max(dragonKillTime, witherKillTime));
        // All three must fall within one hour of each other
        if ((latest - earliest) <= 3600000L) {
            setUpgradeProgressFlag(player, "upgrade:kreeper:timed_bosses");
        }
    }

    private static boolean hasAllLogTypes(ServerPlayer player) {
        return getTrackedInventoryProgress(player, getTrackedLogItems()) >= getTrackedLogItems().size();
    }

    /**
     * Scans a 33×33×33 cube (35,937 positions) around the player for beacon block entities.
     */
    private static boolean hasNearbyMaxBeacon(ServerLevel level, BlockPos origin, Block requiredBaseBlock) {
        int radius = 16;
        for (BlockPos searchPos : BlockPos.betweenClosed(origin.offset(-radius, -radius, -radius), origin.offset(radius, radius, radius))) {
            if (!(level.getBlockEntity(searchPos) instanceof BeaconBlockEntity)) {
                continue;
            }

            if (hasMatchingMaxBeaconPyramid(level, searchPos.immutable(), requiredBaseBlock)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Needs four full layers below the beacon, 3×3, 5×5, 7×7 and 9×9, which is 164 blocks, all of
     * the required block; one mixed block or a layer below the world floor fails.
     */
    private static boolean hasMatchingMaxBeaconPyramid(ServerLevel level, BlockPos beaconPos, Block requiredBaseBlock) {
        if (!level.getBlockState(beaconPos).is(Blocks.BEACON)) {
            return false;
        }

        for (int layer = 1; layer <= 4; layer++) {
            int y = beaconPos.getY() - layer;
            if (y < level.getMinY()) {
                return false;
            }

            for (int x = beaconPos.getX() - layer; x <= beaconPos.getX() + layer; x++) {
                for (int z = beaconPos.getZ() - layer; z <= beaconPos.getZ() + layer; z++) {
                    BlockState state = level.getBlockState(new BlockPos(x, y, z));
                    if (!state.is(requiredBaseBlock)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    private static boolean isWearingFullDiamondArmor(LivingEntity entity) {
        return entity.getItemBySlot(EquipmentSlot.HEAD).is(Items.DIAMOND_HELMET)
                && entity.getItemBySlot(EquipmentSlot.CHEST).is(Items.DIAMOND_CHESTPLATE)
                && entity.getItemBySlot(EquipmentSlot.LEGS).is(Items.DIAMOND_LEGGINGS)
                && entity.getItemBySlot(EquipmentSlot.FEET).is(Items.DIAMOND_BOOTS);
    }
	/**
	 * Reads the hardcore flag by reflection when that class exists and the player implements it.
	 * Otherwise it falls back to the scoreboard team: a name starting "ohc_" or a prefix
	 * containing the skull symbol.
	 */
	private static boolean isOptionalHardcorePlayer(ServerPlayer player) {
		try {
			Class<?> accessor = Class.forName("com.nortevel.monkeymode.OptionalHardcorePlayerData");
			if (accessor.isInstance(player)) {
				Object value = accessor.getMethod("optionalhardcore$isHardcore").invoke(player);
				if (value instanceof Boolean boolValue) {
					return boolValue;
				}
			}
		} catch (ReflectiveOperationException | LinkageError ignored) {
		}

		if (player.getTeam() == null) {
			return false;
		}

		// Otherwise detect hardcore players by their team name or skull prefix.
		String teamName = player.getTeam().getName();
		if (teamName != null && teamName.startsWith("ohc_")) {
			return true;
		}
		String prefix = player.getTeam().getPlayerPrefix().getString();
		return prefix != null && prefix.contains("☠");
	}

	/**
	 * Same key=current,target;... format as the other serializers.
	 */
	private static void appendStepProgress(StringBuilder builder, String key, RequirementProgress progress) {
		if (builder.length() > 0) {
			builder.append(';');
		}
		builder.append(key).append('=').append(progress.current()).append(',').append(progress.target());
	}

	private static void flagIfHasItem(ServerPlayer player, String key, Item item) {
		if (player.getInventory().contains(stack -> stack.is(item))) {
			setProgressFlag(player, key);
		}
	}

	private static void flagIfInsideStructure(ServerPlayer player, String key, ResourceKey<Structure> structure) {
		if (isInsideStructure(player.level(), player.blockPosition(), structure)) {
			setProgressFlag(player, key);
		}
	}

	/**
	 * Needs a structure piece at the position, not just the overall bounds; getOrThrow fails if
	 * the structure is not registered.
	 */
	private static boolean isInsideStructure(ServerLevel level, BlockPos pos, ResourceKey<Structure> structureKey) {
		Holder.Reference<Structure> structureHolder = level.registryAccess()
			.lookupOrThrow(Registries.STRUCTURE)
			.getOrThrow(structureKey);
		StructureStart start = level.structureManager().getStructureWithPieceAt(pos, structureHolder.value());
		return start != null && start.isValid();
	}

	private static long readProgress(ServerPlayer player, String key) {
		return ((CapePGPlayerData)player).monkeymode$getRequirementProgress(key);
	}

	private static long readUpgradeProgress(ServerPlayer player, String key) {
		return ((CapePGPlayerData)player).monkeymode$getUpgradeRequirementProgress(key);
	}

	private static long readUpgradeBaseline(ServerPlayer player, CapePGTier tier, String baselineKey) {
		return readUpgradeProgress(
			player,
			getUpgradeBaselineKey(tier, baselineKey)
		);
	}

	/**
	 * Writes only when the key is absent and the seed is positive.
	 */
	private static void seedProgressIfMissing(ServerPlayer player, String key, long seedValue) {
		CapePGPlayerData data = (CapePGPlayerData)player;
		if (!data.monkeymode$hasRequirementProgress(key) && seedValue > 0L) {
			data.monkeymode$setRequirementProgress(key, seedValue);
		}
	}

	/**
	 * Non-positive amounts are ignored.
	 */
	private static void incrementProgress(ServerPlayer player, String key, long amount) {
		if (amount <= 0L) {
			return;
		}
		((CapePGPlayerData)player).monkeymode$incrementRequirementProgress(key, amount);
	}

	/**
	 * Non-positive amounts are ignored, and writes are dropped until upgrade tracking for the
	 * matching tier has started.
	 */
	private static void incrementUpgradeProgress(ServerPlayer player, String key, long amount) {
		if (amount <= 0L) {
			return;
		}
		if (!canRecordUpgradeProgress(player, key)) {
			return;
		}
		((CapePGPlayerData)player).monkeymode$incrementUpgradeRequirementProgress(key, amount);
	}

	/**
	 * Values are clamped to at least 0 and gated like increments.
	 */
	private static void setUpgradeProgressValue(ServerPlayer player, String key, long value) {
		if (!canRecordUpgradeProgress(player, key)) {
			return;
		}
		((CapePGPlayerData)player).monkeymode$setUpgradeRequirementProgress(key, Math.max(0L, value));
	}

	/**
	 * Base flags are never gated.
	 */
	private static void setProgressFlag(ServerPlayer player, String key) {
		((CapePGPlayerData)player).monkeymode$setRequirementProgress(key, 1L);
	}

	/**
	 * Gated like increments, so flags earned before tracking started are lost.
	 */
	private static void setUpgradeProgressFlag(ServerPlayer player, String key) {
		if (!canRecordUpgradeProgress(player, key)) {
			return;
		}
		((CapePGPlayerData)player).monkeymode$setUpgradeRequirementProgress(key, 1L);
	}

	/**
	 * E.g. the cha_ching tier gives "upgrade:cha_ching"; null gives an empty string.
	 */
	private static String upgradeProgressKey(CapePGTier tier) {
		return tier == null ? "" : "upgrade:" + tier.key();
	}

	private static String getUpgradeTrackingStartedKey(CapePGTier tier) {
		return upgradeProgressKey(tier) + UPGRADE_TRACKING_STARTED_SUFFIX;
	}

	private static String getUpgradeBaselineKey(CapePGTier tier, String baselineKey) {
		return upgradeProgressKey(tier) + UPGRADE_BASELINE_PREFIX + baselineKey;
	}

	private static boolean hasUpgradeTrackingStarted(ServerPlayer player, CapePGTier tier) {
		return tier != null && readUpgradeProgress(player, getUpgradeTrackingStartedKey(tier)) > 0L;
	}

	/**
	 * Non-upgrade keys, unknown tiers and tiers without a stage always pass. Otherwise meta keys
	 * pass, and other keys pass once tracking has started; e.g. upgrade:nemo:variant:* is dropped
	 * before nemo tracking starts.
	 */
	private static boolean canRecordUpgradeProgress(ServerPlayer player, String key) {
		if (key == null || key.isBlank() || !key.startsWith("upgrade:")) {
			return true;
		}

		CapePGTier tier = getUpgradeTierForKey(key);
		if (tier == null || !tier.hasUpgradeStage()) {
			return true;
		}

		return isUpgradeTrackingMetaKey(key) || hasUpgradeTrackingStarted(player, tier);
	}

	/**
	 * Takes the text between "upgrade:" and the next colon, e.g. "upgrade:200_tears:end_crystals"
	 * gives "200_tears".
	 */
	private static CapePGTier getUpgradeTierForKey(String key) {
		int prefixLength = "upgrade:".length();
		int separatorIndex = key.indexOf(':', prefixLength);
		String tierKey = separatorIndex >= 0 ? key.substring(prefixLength, separatorIndex) : key.substring(prefixLength);
		return CapePGTier.fromKey(tierKey).orElse(null);
	}

	private static boolean isUpgradeTrackingMetaKey(String key) {
		return key != null && (key.contains(UPGRADE_BASELINE_PREFIX) || key.endsWith(UPGRADE_TRACKING_STARTED_SUFFIX));
	}

	/**
	 * Copies the key set before writing to avoid changing the map while iterating. Values are set
	 * to 0 rather than removed. Matching prefix + ":" keeps "upgrade:bob" from also clearing keys
	 * like "upgrade:bobx:…".
	 */
	private static void clearUpgradeProgressForTier(ServerPlayer player, CapePGTier tier) {
		String prefix = upgradeProgressKey(tier);
		for (String key : new ArrayList<>(((CapePGPlayerData)player).monkeymode$getAllUpgradeRequirementProgress().keySet())) {
			if (key.equals(prefix) || key.startsWith(prefix + ":")) {
				((CapePGPlayerData)player).monkeymode$setUpgradeRequirementProgress(key, 0L);
			}
		}
	}

	/**
	 * Stores current stat values as baselines, so upgrade progress counts only activity after
	 * unlock.
	 */
	private static void seedUpgradeTrackingBaselines(ServerPlayer player, CapePGTier tier) {
		switch (tier.key()) {
			case "hoppin_around" -> setUpgradeProgressValue(
				player,
				getUpgradeBaselineKey(tier, "jumps"),
				getCustomStatValue(player, Stats.JUMP)
			);
			case "cluck_cluck" -> setUpgradeProgressValue(
				player,
				getUpgradeBaselineKey(tier, "eggs_used"),
				getTypedStatValue(player, Stats.ITEM_USED, Items.EGG)
			);
			case "survive" -> setUpgradeProgressValue(
				player,
				getUpgradeBaselineKey(tier, "time_since_death"),
				getCustomStatValue(player, Stats.TIME_SINCE_DEATH)
			);
			case "insomnia" -> setUpgradeProgressValue(
				player,
				getUpgradeBaselineKey(tier, "time_since_rest"),
				getCustomStatValue(player, Stats.TIME_SINCE_REST)
			);
			case "the_carrot_farmer" -> setUpgradeProgressValue(
				player,
				getUpgradeBaselineKey(tier, "golden_carrots_used"),
				getTypedStatValue(player, Stats.ITEM_USED, Items.GOLDEN_CARROT)
			);
			case "dune_digger" -> setUpgradeProgressValue(
				player,
				getUpgradeBaselineKey(tier, "glass_picked_up"),
				getTypedStatValue(player, Stats.ITEM_PICKED_UP, Items.GLASS)
			);
			case "honey_lover" -> setUpgradeProgressValue(
				player,
				getUpgradeBaselineKey(tier, "honey_bottles_used"),
				getTypedStatValue(player, Stats.ITEM_USED, Items.HONEY_BOTTLE)
			);
			// Stored in blocks, matching getPirateBoatDistanceProgress.
			case "the_pirate" -> setUpgradeProgressValue(
				player,
				getUpgradeBaselineKey(tier, "boat_distance"),
				getCustomStatValue(player, Stats.BOAT_ONE_CM) / 100L
			);
			case "groovy" -> seedTrackedItemBaselines(player, tier, getTrackedMusicDiscItems(), false);
			case "green_menace" -> seedTrackedItemBaselines(player, tier, getTrackedMobHeadItems(), false);
			case "copper_king" -> seedTrackedItemBaselines(player, tier, getTrackedCopperItems(), true);
			case "oak_chopper" -> {
				setUpgradeProgressValue(
					player,
					getUpgradeBaselineKey(tier, "logs"),
					sumTagMinedStats(player, OAK_LOGS_TAG)
				);
				setUpgradeProgressValue(
					player,
					getUpgradeBaselineKey(tier, "planks"),
					getTypedStatValue(player, Stats.ITEM_CRAFTED, Items.OAK_PLANKS)
				);
			}
			case "paul_bunyan" -> {
				setUpgradeProgressValue(
					player,
					getUpgradeBaselineKey(tier, "logs"),
					sumTagMinedStats(player, BlockTags.LOGS)
				);
				seedTrackedItemBaselines(player, tier, getTrackedLogItems(), false);
				seedTrackedItemBaselines(player, tier, getTrackedSaplingItems(), false);
			}
			case "ooh_ooh_ahh_ahh" -> setUpgradeProgressValue(
				player,
				getUpgradeBaselineKey(tier, "logs"),
				sumTagMinedStats(player, BlockTags.JUNGLE_LOGS)
			);
			// Seeding the last-seen raid wins keeps earlier raids from stamping a raid time.
			case "kreeper" -> setUpgradeProgressValue(
				player,
				"upgrade:kreeper:last_seen_raid_wins",
				getCustomStatValue(player, Stats.RAID_WIN)
			);
			default -> {
			}
		}
	}

	private static void seedTrackedItemBaselines(ServerPlayer player, CapePGTier tier, Set<Item> trackedItems, boolean includeCrafted) {
		for (Item item : trackedItems) {
			setUpgradeProgressValue(
				player,
				getUpgradeBaselineKey(tier, getTrackedItemBaselineKey(item)),
				getTrackedItemCollectionCount(player, item, includeCrafted)
			);
		}
	}

	/**
	 * Keys baselines by item id path.
	 */
	private static String getTrackedItemBaselineKey(Item item) {
		return BuiltInRegistries.ITEM.getKey(item).getPath();
	}

	/**
	 * Pick-ups only, plus crafts when includeCrafted is true.
	 */
	private static long getTrackedItemCollectionCount(ServerPlayer player, Item item, boolean includeCrafted) {
		long total = getTypedStatValue(player, Stats.ITEM_PICKED_UP, item);
		if (includeCrafted) {
			total += getTypedStatValue(player, Stats.ITEM_CRAFTED, item);
		}
		return total;
	}

	/**
	 * Scans every registered block on each call and sums the mined stat of those in the tag.
	 */
	private static long sumTagMinedStats(ServerPlayer player, TagKey<Block> tagKey) {
		long total = 0L;
		for (Block block : BuiltInRegistries.BLOCK) {
			if (block.defaultBlockState().is(tagKey)) {
				total += getTypedStatValue(player, Stats.BLOCK_MINED, block);
			}
		}
		return total;
	}

	private static long sumBlockMinedStats(ServerPlayer player, Block ... blocks) {
		long total = 0L;
		for (Block block : blocks) {
			total += getTypedStatValue(player, Stats.BLOCK_MINED, block);
		}
		return total;
	}

	/**
	 * Sums eleven movement stats in centimetres and divides by 100, e.g. 250,000 cm gives 2,500
	 * blocks.
	 */
	private static long getTotalTravelBlocks(ServerPlayer player) {
		long centimeters = getCustomStatValue(player, Stats.WALK_ONE_CM)
			+ getCustomStatValue(player, Stats.CROUCH_ONE_CM)
			+ getCustomStatValue(player, Stats.SPRINT_ONE_CM)
			+ getCustomStatValue(player, Stats.SWIM_ONE_CM)
			+ getCustomStatValue(player, Stats.BOAT_ONE_CM)
			+ getCustomStatValue(player, Stats.MINECART_ONE_CM)
			+ getCustomStatValue(player, Stats.HORSE_ONE_CM)
			+ getCustomStatValue(player, Stats.PIG_ONE_CM)
			+ getCustomStatValue(player, Stats.AVIATE_ONE_CM)
			+ getCustomStatValue(player, Stats.FLY_ONE_CM)
			+ getCustomStatValue(player, Stats.CLIMB_ONE_CM);
		return centimeters / 100L;
	}

	/**
	 * Sums the stat over every registered item except air.
	 */
	private static long getTotalItemStatValue(ServerPlayer player, StatType<Item> statType) {
		long total = 0L;
		for (Item item : BuiltInRegistries.ITEM) {
			if (item == Items.AIR) {
				continue;
			}
			total += getTypedStatValue(player, statType, item);
		}
		return total;
	}

	private static long getCustomStatValue(ServerPlayer player, Identifier statId) {
		return player.getStats().getValue(Stats.CUSTOM, statId);
	}

	private static long getDynamicStatValue(ServerPlayer player, StatType<?> statType, Object statKey) {
		return player.getStats().getValue(statType, statKey);
	}

	private static long getTypedStatValue(ServerPlayer player, StatType<EntityType<?>> statType, EntityType<?> entityType) {
		return player.getStats().getValue(statType, entityType);
	}

	private static long getTypedStatValue(ServerPlayer player, StatType<Block> statType, Block block) {
		return player.getStats().getValue(statType, block);
	}

	private static long getTypedStatValue(ServerPlayer player, StatType<Item> statType, Item item) {
		return player.getStats().getValue(statType, item);
	}

	private static long getItemBrokenValue(ServerPlayer player, Item item) {
		return getTypedStatValue(player, Stats.ITEM_BROKEN, item);
	}

	/**
	 * Plain glass, tracked natural-mining blocks and stained glass are worth queuing at placement.
	 */
	private static boolean shouldQueueTrackedPlacement(Block block) {
		return block == Blocks.GLASS
			|| shouldTrackPlacedBlock(block)
			|| isSeeThruUpgradeBlock(block);
	}

	/**
	 * Matches ids ending in _stained_glass or _stained_glass_pane, e.g. red_stained_glass_pane;
	 * plain glass is excluded.
	 */
	private static boolean isSeeThruUpgradeBlock(Block block) {
		Identifier blockId = BuiltInRegistries.BLOCK.getKey(block);
		if (blockId == null) {
			return false;
		}
		String path = blockId.getPath();
		return path.endsWith("_stained_glass") || path.endsWith("_stained_glass_pane");
	}

	/**
	 * Blocks whose natural breaks feed counters; recording their placement keeps placed-and-broken
	 * blocks from counting.
	 */
	private static boolean shouldTrackPlacedBlock(Block block) {
		return block.defaultBlockState().is(BlockTags.LOGS)
			|| block == Blocks.MUSHROOM_STEM
			|| block == Blocks.BROWN_MUSHROOM_BLOCK
			|| block == Blocks.RED_MUSHROOM_BLOCK
			|| block == Blocks.BROWN_MUSHROOM
			|| block == Blocks.RED_MUSHROOM
			|| block == Blocks.STONE
			|| block == Blocks.DEEPSLATE
			|| block == Blocks.ICE
			|| block == Blocks.PACKED_ICE
			|| block == Blocks.BLUE_ICE
			|| block == Blocks.JUNGLE_LEAVES
			|| block == Blocks.MELON
			|| block == Blocks.PUMPKIN
			|| block == Blocks.COPPER_ORE
			|| block == Blocks.DEEPSLATE_COPPER_ORE
			|| block == Blocks.ANCIENT_DEBRIS
			|| block == Blocks.GILDED_BLACKSTONE
			|| block == Blocks.MOSS_BLOCK
			|| block == Blocks.GRASS_BLOCK
			|| block == Blocks.SNOW
			|| block == Blocks.SNOW_BLOCK
			|| block == Blocks.DIAMOND_ORE
			|| block == Blocks.DEEPSLATE_DIAMOND_ORE
			|| block == Blocks.OBSIDIAN
			|| block == Blocks.GOLD_ORE
			|| block == Blocks.DEEPSLATE_GOLD_ORE
			|| block == Blocks.NETHER_GOLD_ORE
			|| block == Blocks.SAND
			|| block == Blocks.SOUL_SAND;
	}

	/**
	 * Replaces '&' with " and " and strips a trailing " advancement", then applies
	 * CapePGTier.normalize, so the hint text and the display title compare in the same form.
	 */
	private static String normalizeAdvancementText(String input) {
		if (input == null || input.isBlank()) {
			return "";
		}
		String normalized = input.replace("&", " and ");
		normalized = normalized.replaceFirst("(?i)\\s+advancement$", "");
		return CapePGTier.normalize(normalized);
	}

	/**
	 * A click that may place a block. The player and expected block can be replaced by a later
	 * click on the same spot; the position and dimension are fixed.
	 */
	private static final class PendingPlacement {
		private UUID playerId;
		private final ResourceKey<Level> dimensionKey;
		private final BlockPos pos;
		private Block expectedBlock;
		private int remainingChecks;

		private PendingPlacement(UUID playerId, ResourceKey<Level> dimensionKey, BlockPos pos, Block expectedBlock, int remainingChecks) {
			this.playerId = playerId;
			this.dimensionKey = dimensionKey;
			this.pos = pos;
			this.expectedBlock = expectedBlock;
			this.remainingChecks = remainingChecks;
		}

		private UUID playerId() {
			return this.playerId;
		}

		private ResourceKey<Level> dimensionKey() {
			return this.dimensionKey;
		}

		private BlockPos pos() {
			return this.pos;
		}

		private Block expectedBlock() {
			return this.expectedBlock;
		}

		/**
		 * Matches by dimension and position only.
		 */
		private boolean matches(ResourceKey<Level> dimensionKey, BlockPos pos) {
			return this.dimensionKey.equals(dimensionKey) && this.pos.equals(pos);
		}

		private void reset(UUID playerId, Block expectedBlock) {
			this.playerId = playerId;
			this.expectedBlock = expectedBlock;
			this.remainingChecks = PLACEMENT_CONFIRM_TICKS;
		}

		/**
		 * Returns true once no checks remain.
		 */
		private boolean tickDown() {
			this.remainingChecks--;
			return this.remainingChecks <= 0;
		}
	}

	/**
	 * An attack on a blocking player, holding the shield's damage snapshot and whether the damage
	 * event marked the hit as blocked.
	 */
	private static final class PendingShieldBreak {
		private final UUID attackerId;
		private final UUID targetId;
		private final InteractionHand shieldHand;
		private int shieldDamage;
		private int shieldMaxDamage;
		private int remainingChecks;
		private boolean blocked;

		private PendingShieldBreak(UUID attackerId, UUID targetId, InteractionHand shieldHand, int shieldDamage, int shieldMaxDamage, int remainingChecks) {
			this.attackerId = attackerId;
			this.targetId = targetId;
			this.shieldHand = shieldHand;
			this.shieldDamage = shieldDamage;
			this.shieldMaxDamage = shieldMaxDamage;
			this.remainingChecks = remainingChecks;
			this.blocked = false;
		}

		private UUID attackerId() {
			return this.attackerId;
		}

		private UUID targetId() {
			return this.targetId;
		}

		private InteractionHand shieldHand() {
			return this.shieldHand;
		}

		private int shieldDamage() {
			return this.shieldDamage;
		}

		private int shieldMaxDamage() {
			return this.shieldMaxDamage;
		}

		private boolean blocked() {
			return this.blocked;
		}

		private boolean matches(UUID attackerId, UUID targetId, InteractionHand shieldHand) {
			return this.attackerId.equals(attackerId) && this.targetId.equals(targetId) && this.shieldHand == shieldHand;
		}

		private boolean matchesPair(UUID attackerId, UUID targetId) {
			return this.attackerId.equals(attackerId) && this.targetId.equals(targetId);
		}

		/**
		 * A fresh attack must be blocked anew, so the blocked mark is cleared along with the new
		 * snapshot.
		 */
		private void refresh(int shieldDamage, int shieldMaxDamage) {
			this.shieldDamage = shieldDamage;
			this.shieldMaxDamage = shieldMaxDamage;
			this.remainingChecks = SHIELD_BREAK_CONFIRM_TICKS;
			this.blocked = false;
		}

		private void markBlocked() {
			this.blocked = true;
		}

		private boolean tickDown() {
			this.remainingChecks--;
			return this.remainingChecks <= 0;
		}
	}
}
