package com.nortevel.monkeymode;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;

public final class CapePGRequirementTracker {
    private static final TagKey<Block> OAK_LOGS_TAG = blockTag("oak_logs");

    private static final EntityType<?> ELDER_GUARDIAN_TYPE = entityType("elder_guardian");
    private static final EntityType<?> ENDER_DRAGON_TYPE = entityType("ender_dragon");
    private static final EntityType<?> SLIME_TYPE = entityType("slime");
    private static final EntityType<?> WARDEN_TYPE = entityType("warden");
    private static final EntityType<?> WITHER_TYPE = entityType("wither");
    private static final List<ResourceKey<Biome>> RUINED_CAPE_BIOMES = List.of(
            Biomes.NETHER_WASTES,
            Biomes.SOUL_SAND_VALLEY,
            Biomes.CRIMSON_FOREST,
            Biomes.WARPED_FOREST,
            Biomes.BASALT_DELTAS
    );

    private static Set<Item> trackedFoodItems;
    private static Set<Item> trackedCopperItems;
    private static Set<Item> trackedLogItems;

    public record RequirementProgress(long current, long target) {
        public RequirementProgress {
            current = Math.max(0, current);
            target = Math.max(1, target);
        }
    }

    private static RequirementProgress oneTimeInventoryFlagProgress(ServerPlayer player, String key, Item item) {
        if (player.getInventory().contains(new ItemStack(item))) {
            setProgressFlag(player, key);
        }

        return new RequirementProgress(readProgress(player, key), 1L);
    }

    private static RequirementProgress oneTimeStructureFlagProgress(ServerPlayer player, String key, ResourceKey<net.minecraft.world.level.levelgen.structure.Structure> structureKey) {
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

    private static RequirementProgress buriedTreasureProgress(ServerPlayer player) {
        if (player.getInventory().contains(new ItemStack(Items.HEART_OF_THE_SEA))
                || isInsideStructure(player.level(), player.blockPosition(), BuiltinStructures.BURIED_TREASURE)) {
            setProgressFlag(player, "the_one_chest");
        }

        return new RequirementProgress(readProgress(player, "the_one_chest"), 1L);
    }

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

    private static RequirementProgress getWandererTravelProgress(ServerPlayer player) {
        return new RequirementProgress(getTotalTravelBlocks(player), 1_000_000L);
    }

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

    private static RequirementProgress getDiggyNetherrackProgress(ServerPlayer player) {
        return new RequirementProgress(getTypedStatValue(player, net.minecraft.stats.Stats.BLOCK_MINED, Blocks.NETHERRACK), 201_200L);
    }

    private static RequirementProgress getDiggyEndStoneProgress(ServerPlayer player) {
        return new RequirementProgress(getTypedStatValue(player, net.minecraft.stats.Stats.BLOCK_MINED, Blocks.END_STONE), 20_120L);
    }

    private static RequirementProgress getHoppinAroundProgress(ServerPlayer player) {
        return completedStepsProgress(getHoppinAroundJumpProgress(player), getHoppinAroundFallDamageProgress(player));
    }

    private static RequirementProgress getHoppinAroundJumpProgress(ServerPlayer player) {
        return customStatProgress(player, net.minecraft.stats.Stats.CUSTOM, net.minecraft.stats.Stats.JUMP, 250_000L);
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

    private static RequirementProgress getBobSlimeBounceProgress(ServerPlayer player) {
        return upgradeCounterProgress(player, "upgrade:bob:slime_bounces", 50L);
    }

    private static RequirementProgress getFungiCapeProgress(ServerPlayer player) {
        return getFungiStemsOrBlocksProgress(player);
    }

    private static RequirementProgress getFungiStemsOrBlocksProgress(ServerPlayer player) {
        return naturalMinedProgress(
                player,
                "fungi_cape",
                sumBlockMinedStats(player, Blocks.MUSHROOM_STEM, Blocks.BROWN_MUSHROOM_BLOCK, Blocks.RED_MUSHROOM_BLOCK),
                10_000L
        );
    }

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

    private static RequirementProgress getFoodConquerorVarietyProgress(ServerPlayer player) {
        return new RequirementProgress(getFoodsEatenCount(player), getTrackedFoodItems().size());
    }

    private static RequirementProgress getFoodConquerorConsumedProgress(ServerPlayer player) {
        return new RequirementProgress(getTotalFoodsConsumed(player), 5_000L);
    }

    private static RequirementProgress getCopperKingProgress(ServerPlayer player) {
        return getCopperKingOreProgress(player);
    }

    private static RequirementProgress getCopperKingOreProgress(ServerPlayer player) {
        return naturalMinedProgress(
                player,
                "copper_king",
                sumBlockMinedStats(player, Blocks.COPPER_ORE, Blocks.DEEPSLATE_COPPER_ORE),
                15_000L
        );
    }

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

    private static RequirementProgress getOakChopperUpgradeLogsProgress(ServerPlayer player, CapePGTier tier) {
        return upgradeStatDeltaProgress(player, tier, "logs", sumTagMinedStats(player, OAK_LOGS_TAG), 50_000L);
    }

    private static RequirementProgress getOakChopperUpgradePlanksProgress(ServerPlayer player, CapePGTier tier) {
        return upgradeStatDeltaProgress(
                player,
                tier,
                "planks",
                getTypedStatValue(player, net.minecraft.stats.Stats.ITEM_CRAFTED, Items.OAK_PLANKS),
                100_000L
        );
    }

    private static RequirementProgress getXpMasterProgress(ServerPlayer player) {
        return completedStepsProgress(getXpMasterLevelProgress(player), getXpMasterEnchantProgress(player));
    }

    private static RequirementProgress getXpMasterLevelProgress(ServerPlayer player) {
        return booleanProgress(player.experienceLevel >= 100);
    }

    private static RequirementProgress getXpMasterEnchantProgress(ServerPlayer player) {
        return customStatProgress(player, net.minecraft.stats.Stats.CUSTOM, net.minecraft.stats.Stats.ENCHANT_ITEM, 150L);
    }

    private static RequirementProgress getKreeperProgress(ServerPlayer player) {
        return completedStepsProgress(getKreeperBossProgress(player), getKreeperMobProgress(player));
    }

    private static RequirementProgress getKreeperBossProgress(ServerPlayer player) {
        return new RequirementProgress(getBossKillProgress(player), 4L);
    }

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

    private static RequirementProgress getPaulBunyanUpgradeLogsProgress(ServerPlayer player, CapePGTier tier) {
        return upgradeStatDeltaProgress(player, tier, "logs", sumTagMinedStats(player, BlockTags.LOGS), 100_000L);
    }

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

    private static RequirementProgress booleanProgress(boolean completed) {
        return new RequirementProgress(completed ? 1L : 0L, 1L);
    }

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

    private static RequirementProgress upgradeCounterProgress(ServerPlayer player, String key, long target) {
        return new RequirementProgress(readUpgradeProgress(player, key), Math.max(1L, target));
    }

    private static RequirementProgress upgradeFlagProgress(ServerPlayer player, String key) {
        return upgradeCounterProgress(player, key, 1L);
    }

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

    private static RequirementProgress upgradeStatDeltaProgress(
            ServerPlayer player,
            CapePGTier tier,
            String baselineKey,
            long currentValue,
            long target
    ) {
        return new RequirementProgress(Math.max(0L, currentValue - readUpgradeBaseline(player, tier, baselineKey)), Math.max(1L, target));
    }

    // If the stat dropped below the baseline (e.g. it was reset), the raw value is counted from zero again.
    private static long getUpgradeResettingStatDelta(ServerPlayer player, CapePGTier tier, String baselineKey, long currentValue) {
        long baseline = readUpgradeBaseline(player, tier, baselineKey);
        return currentValue >= baseline ? currentValue - baseline : currentValue;
    }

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

    private static long getSwampbornProgress(ServerPlayer player) {
        return Math.min(2L, readProgress(player, "swampborn:swamp") + readProgress(player, "swampborn:mangrove"));
    }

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

    private static RequirementProgress getWandererBiomeProgress(ServerPlayer player) {
        long visited = 0L;
        long target = 0L;

        for (Holder.Reference<net.minecraft.world.level.biome.Biome> biome : player.registryAccess().lookupOrThrow(Registries.BIOME).listElements().toList()) {
            String key = "the_wanderer:biome:" + biome.key();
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

    private static RequirementProgress getRuinedCapeBiomeProgress(ServerPlayer player) {
        long visited = 0L;
        long target = RUINED_CAPE_BIOMES.size();
        boolean completedAdvancement = hasCompletedAdvancementByTitle(player, "Hot Tourist Destinations");

        for (ResourceKey<net.minecraft.world.level.biome.Biome> biomeKey : RUINED_CAPE_BIOMES) {
            if (completedAdvancement || readProgress(player, "ruined_cape:biome:" + biomeKey.identifier()) > 0L) {
                visited++;
            }
        }

        return new RequirementProgress(visited, Math.max(1L, target));
    }

    private static long getBossKillProgress(ServerPlayer player) {
        long progress = 0L;
        if (getTypedStatValue(player, net.minecraft.stats.Stats.ENTITY_KILLED, ENDER_DRAGON_TYPE) > 0L || readProgress(player, "kreeper:ender_dragon") > 0L) {
            progress++;
        }
        if (getTypedStatValue(player, net.minecraft.stats.Stats.ENTITY_KILLED, WITHER_TYPE) > 0L || readProgress(player, "kreeper:wither") > 0L) {
            progress++;
        }
        if (getTypedStatValue(player, net.minecraft.stats.Stats.ENTITY_KILLED, WARDEN_TYPE) > 0L || readProgress(player, "kreeper:warden") > 0L) {
            progress++;
        }
        if (getTypedStatValue(player, net.minecraft.stats.Stats.ENTITY_KILLED, ELDER_GUARDIAN_TYPE) > 0L || readProgress(player, "kreeper:elder_guardian") > 0L) {
            progress++;
        }
        return progress;
    }

    private static long getVanillaMobKillProgress(ServerPlayer player) {
        long progress = 0L;

        for (EntityType<?> entityType : getTrackedKreeperMobs()) {
            if (getTypedStatValue(player, net.minecraft.stats.Stats.ENTITY_KILLED, entityType) > 0L) {
                progress++;
            }
        }

        return progress;
    }

    private static long getFoodsEatenCount(ServerPlayer player) {
        long consumedFoods = 0L;

        for (Item item : getTrackedFoodItems()) {
            if (getTypedStatValue(player, net.minecraft.stats.Stats.ITEM_USED, item) > 0L) {
                consumedFoods++;
            }
        }

        return consumedFoods;
    }

    private static long getTotalFoodsConsumed(ServerPlayer player) {
        long total = 0L;

        for (Item item : getTrackedFoodItems()) {
            total += getTypedStatValue(player, net.minecraft.stats.Stats.ITEM_USED, item);
        }

        return total;
    }

    private static Set<Item> getTrackedFoodItems() {
        if (trackedFoodItems == null) {
            trackedFoodItems = createTrackedFoodItems();
        }

        return trackedFoodItems;
    }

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

}
