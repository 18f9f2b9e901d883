package com.nortevel.monkeymode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.item.Items;

/**
 * Central server-side progress model for Cape PG tiers and upgrades.
 */
public final class CapePGRequirementTracker {

    public record RequirementProgress(long current, long target) {
        public RequirementProgress {
            current = Math.max(0L, current);
            target = Math.max(1L, target);
        }
    }

    public static boolean isUnlocked(ServerPlayer player, CapePGTier tier) {
        if (tier == null || tier == CapePGTier.NONE) {
            return true;
        }

        RequirementProgress progress = getProgress(player, tier);
        return progress.current() >= progress.target();
    }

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
            case "hoppin_around" -> completedStepsProgress(
                upgradeStatDeltaProgress(player, tier, "jumps", getCustomStatValue(player, Stats.JUMP), 1000000L),
                upgradeCounterProgress(player, "upgrade:hoppin_around:frogs", 1000L)
            );
            case "ender_slayer" -> completedStepsProgress(
                upgradeCounterProgress(player, "upgrade:ender_slayer:endermen", 10000L),
                upgradeCounterProgress(player, "upgrade:ender_slayer:withers", 640L),
                upgradeCounterProgress(player, "upgrade:ender_slayer:shulkers", 100L),
                upgradeCounterProgress(player, "upgrade:ender_slayer:endermites", 10L),
                upgradeFlagProgress(player, "upgrade:ender_slayer:black_sheep_in_end")
            );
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
            case "insomnia" -> new RequirementProgress(getUpgradeResettingStatDelta(player, tier, "time_since_rest", getCustomStatValue(player, Stats.TIME_SINCE_REST)) / 24000L, 240L);
            case "the_end_raider" -> upgradeFlagProgress(player, "upgrade:the_end_raider:far_end");
            case "the_carrot_farmer" -> upgradeStatDeltaProgress(player, tier, "golden_carrots_used", getTypedStatValue(player, Stats.ITEM_USED, Items.GOLDEN_CARROT), 1728L);
            case "billy_badass" -> upgradeCounterProgress(player, "upgrade:billy_badass:fire_ticks", 72000L);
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
            default -> null;
        };

        if (customProgress != null) {
            return customProgress;
        }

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

    public static boolean isUpgradeUnlocked(ServerPlayer player, CapePGTier tier) {
        if (tier == null || tier == CapePGTier.NONE || !tier.hasUpgradeStage()) {
            return false;
        }

        RequirementProgress progress = getUpgradeProgress(player, tier);
        return progress.current() >= progress.target();
    }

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
        appendStepProgress(builder, "honey_lover:bottles", getUpgradeProgress(player, CapePGTier.fromKey("honey_lover").orElse(CapePGTier.NONE)));
        appendStepProgress(builder, "the_pirate:boat_distance", getPirateBoatDistanceProgress(player, CapePGTier.fromKey("the_pirate").orElse(CapePGTier.NONE)));
        appendStepProgress(builder, "the_pirate:boat_kills", upgradeCounterProgress(player, "upgrade:the_pirate:boat_kills", 1000L));
        return builder.toString();
    }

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

    private static List<ChecklistEntryData> buildChecklistEntries(ServerPlayer player, CapePGTier tier, boolean upgradePage) {
        List<ChecklistEntryData> entries = new ArrayList<>();
        if (upgradePage) {
            appendUpgradeChecklistEntries(player, tier, entries);
        } else {
            appendBaseChecklistEntries(player, tier, entries);
        }
        return entries;
    }

    private record ChecklistEntryData(String kind, String id, String label, boolean checked, String metadata) {
        private ChecklistEntryData(String kind, String id, String label, boolean checked) {
            this(kind, id, label, checked, "");
        }
    }

}
