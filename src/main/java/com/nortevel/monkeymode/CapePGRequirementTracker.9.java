package com.nortevel.monkeymode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.fish.TropicalFish;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class CapePGRequirementTracker {
    public record RequirementProgress(long current, long target) {
        public RequirementProgress {
            current = Math.max(0L, current);
            target = Math.max(1L, target);
        }
    }

    private static final List<String> CHA_CHING_PROFESSION_KEYS = List.of(
            "armorer",
            "butcher",
            "cartographer",
            "cleric",
            "farmer",
            "fisherman",
            "fletcher",
            "leatherworker",
            "librarian",
            "mason",
            "shepherd",
            "toolsmith",
            "weaponsmith"
    );

    private static final List<String> CHA_CHING_VILLAGE_KEYS = List.of(
            "desert", "plains", "savanna", "snowy", "taiga"
    );

    private static final EntityType<?> ELDER_GUARDIAN_TYPE = entityType("elder_guardian");
    private static final EntityType<?> ENDER_DRAGON_TYPE = entityType("ender_dragon");
    private static final EntityType<?> GIANT_TYPE = entityType("giant");
    private static final EntityType<?> ILLUSIONER_TYPE = entityType("illusioner");
    private static final EntityType<?> PLAYER_TYPE = entityType("player");
    private static final EntityType<?> WARDEN_TYPE = entityType("warden");
    private static final EntityType<?> WITHER_TYPE = entityType("wither");
    private static final List<EntityType<?>> HORSE_WHISPERER_RIDE_TYPES = List.of(
            HORSE_TYPE,
            DONKEY_TYPE,
            MULE_TYPE,
            CAMEL_TYPE
    );

    private static Set<Item> trackedSaplingItems;
    private static List<TropicalFish.Variant> trackedNemoVariants;
    private static Set<String> trackedNemoVariantKeys;
    private static Set<EntityType<?>> trackedKreeperMobs;
    private final MinecraftServer server;
    private final Map<String, Long> recentPlayerLogins = new HashMap<>();
    private final Map<String, Boolean> recentPlayerHardcoreStates = new HashMap<>();
    private static Set<Item> getTrackedSaplingItems() {
        if (trackedSaplingItems == null) {
            trackedSaplingItems = createTrackedSaplingItems();
        }

        return trackedSaplingItems;
    }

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

    private static long getTrackedInventoryProgress(ServerPlayer player, Set<Item> trackedItems) {
        long current = 0L;
        for (Item item : trackedItems) {
            if (hasEverCollectedItem(player, item)) {
                current++;
            }
        }

        return current;
    }

    private static boolean hasEverCollectedItem(ServerPlayer player, Item item) {
        return player.getInventory().contains((ItemStack stack) -> stack.is(item))
                || getTypedStatValue(player, Stats.ITEM_PICKED_UP, item) > 0L
                || getTypedStatValue(player, Stats.ITEM_CRAFTED, item) > 0L
                || getTypedStatValue(player, Stats.ITEM_USED, item) > 0L;
    }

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

    private static boolean hasNearbyLandElderGuardian(ServerLevel level, BlockPos origin) {
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(origin).inflate(32.0D))) {
            if (entity.getType() != ELDER_GUARDIAN_TYPE) {
                continue;
            }

            BlockState below = level.getBlockState(entity.blockPosition().below());
            if (below.is(Blocks.WATER) || below.getFluidState().isSource()) {
                continue;
            }

            return true;
        }

        return false;
    }

    private static RequirementProgress getYaLikeBeesUpgradeProgress(ServerPlayer player) {
        return completedStepsProgress(
                itemCraftedProgress(player, Items.HONEY_BLOCK, 2500L),
                upgradeCounterProgress(player, "upgrade:ya_like_bees:bees", 250L),
                upgradeCounterProgress(player, "upgrade:ya_like_bees:honey_slide_blocks", 500L)
        );
    }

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

    private static RequirementProgress getBillyBadassFireSecondsProgress(ServerPlayer player) {
        return new RequirementProgress(readUpgradeProgress(player, "upgrade:billy_badass:fire_ticks") / 20L, 3600L);
    }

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

    private static int getPackedNemoVariant(TropicalFish.Variant variant) {
        if (variant == null) {
            return TropicalFish.DEFAULT_VARIANT.getPackedId();
        }

        return (variant.pattern().getPackedId() & '\uffff')
                | ((variant.baseColor().getId() & 255) << 16)
                | ((variant.patternColor().getId() & 255) << 24);
    }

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

}
