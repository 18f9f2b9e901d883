package com.nortevel.monkeymode;

import java.util.Locale;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.happyghast.HappyGhast;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;

/**
 * Computes how far a player has come toward the unlock requirement of each cape tier.
 */
public final class CapePGRequirementTracker {
    private static final TagKey<Block> CHERRY_LOGS_TAG = blockTag("cherry_logs");
    private static final TagKey<Block> MANGROVE_LOGS_TAG = blockTag("mangrove_logs");
    private static final EntityType<?> BLAZE_TYPE = entityType("blaze");
    private static final EntityType<?> CAVE_SPIDER_TYPE = entityType("cave_spider");
    private static final EntityType<?> CHICKEN_TYPE = entityType("chicken");
    private static final EntityType<?> COD_TYPE = entityType("cod");
    private static final EntityType<?> CREEPER_TYPE = entityType("creeper");
    private static final EntityType<?> ELDER_GUARDIAN_TYPE = entityType("elder_guardian");
    private static final EntityType<?> ENDERMAN_TYPE = entityType("enderman");
    private static final EntityType<?> ENDERMITE_TYPE = entityType("endermite");
    private static final EntityType<?> EVOKER_TYPE = entityType("evoker");
    private static final EntityType<?> GHAST_TYPE = entityType("ghast");
    private static final EntityType<?> GLOW_SQUID_TYPE = entityType("glow_squid");
    private static final EntityType<?> GUARDIAN_TYPE = entityType("guardian");
    private static final EntityType<?> HOGLIN_TYPE = entityType("hoglin");
    private static final EntityType<?> IRON_GOLEM_TYPE = entityType("iron_golem");
    private static final EntityType<?> MAGMA_CUBE_TYPE = entityType("magma_cube");
    private static final EntityType<?> PHANTOM_TYPE = entityType("phantom");
    private static final EntityType<?> PIG_TYPE = entityType("pig");
    private static final EntityType<?> PIGLIN_TYPE = entityType("piglin");
    private static final EntityType<?> PIGLIN_BRUTE_TYPE = entityType("piglin_brute");
    private static final EntityType<?> PILLAGER_TYPE = entityType("pillager");
    private static final EntityType<?> PUFFERFISH_TYPE = entityType("pufferfish");
    private static final EntityType<?> RABBIT_TYPE = entityType("rabbit");
    private static final EntityType<?> SALMON_TYPE = entityType("salmon");
    private static final EntityType<?> SKELETON_TYPE = entityType("skeleton");
    private static final EntityType<?> SNIFFER_TYPE = entityType("sniffer");
    private static final EntityType<?> SPIDER_TYPE = entityType("spider");
    private static final EntityType<?> SQUID_TYPE = entityType("squid");
    private static final EntityType<?> TROPICAL_FISH_TYPE = entityType("tropical_fish");
    private static final EntityType<?> VEX_TYPE = entityType("vex");
    private static final EntityType<?> VINDICATOR_TYPE = entityType("vindicator");
    private static final EntityType<?> ZOGLIN_TYPE = entityType("zoglin");
    private static final EntityType<?> ZOMBIE_TYPE = entityType("zombie");
    private static final EntityType<?> ZOMBIFIED_PIGLIN_TYPE = entityType("zombified_piglin");

    public static RequirementProgress getProgress(ServerPlayer player, CapePGTier tier) {
        if (tier == null || tier == CapePGTier.NONE) {
            return new RequirementProgress(1L, 1L);
        }

        if (tier.usesPlayTimeUnlock()) {
            // 72,000 ticks per hour of play time
            return new RequirementProgress(
                    CapePGManager.getTrackedPlayTimeTicks(player),
                    tier.requiredHours() * 72_000L
            );
        }

        if (tier.usesAdvancementUnlock()) {
            return booleanProgress(hasCompletedAdvancementByTitle(player, tier.advancementQuery()));
        }

        if (!tier.usesRequirementOnlyUnlock()) {
            return booleanProgress(tier.isUnlockedAt(CapePGManager.getTrackedPlayTimeTicks(player)));
        }

        if (tier.unlockHint().toLowerCase(Locale.ROOT).contains("advancement")) {
            String advancementName = tier.advancementQuery().isBlank()
                    ? tier.unlockHint().replaceFirst("(?i)\\s+advancement$", "")
                    : tier.advancementQuery();
            return booleanProgress(hasCompletedAdvancementByTitle(player, advancementName));
        }

        return switch (tier.key()) {
            case "hoppin_around" -> getHoppinAroundProgress(player);
            case "diabeetus" -> customStatProgress(player, Stats.CUSTOM, Stats.EAT_CAKE_SLICE, 25L);
            case "bmo_raids" -> customStatProgress(player, Stats.CUSTOM, Stats.RAID_WIN, 15L);
            case "survive" -> oneTimeStatFlagProgress(player, tier.key(), Stats.TIME_SINCE_DEATH, 1_728_000L);
            case "ocean_drifter" -> distanceProgress(player, Stats.SWIM_ONE_CM, 2_000L);
            case "the_wanderer" -> new RequirementProgress(getWandererProgress(player), 2L);
            case "the_executioner" -> customStatProgress(player, Stats.CUSTOM, Stats.PLAYER_KILLS, 10L);
            case "the_face_of_death" -> customStatProgress(player, Stats.CUSTOM, Stats.DAMAGE_TAKEN, 20_000L);
            case "silent_stalker" -> distanceProgress(player, Stats.CROUCH_ONE_CM, 5_000L);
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
            case "shroom_seeker" -> oneTimePredicateFlagProgress(player, tier.key(), player.level().getBiome(player.blockPosition()).is(Biomes.MUSHROOM_FIELDS));
            case "swampborn" -> new RequirementProgress(getSwampbornProgress(player), 2L);
            case "skewer_master" -> booleanProgress(hasCompletedAdvancementByTitle(player, "Mob Kabob"));
            case "the_wither_bloom" -> oneTimeInventoryFlagProgress(player, tier.key(), Items.WITHER_ROSE);
            case "oops" -> storedCounterProgress(player, tier.key(), 1L);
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
            case "insomnia" -> oneTimeStatFlagProgress(player, tier.key(), Stats.TIME_SINCE_REST, 5_760_000L);
            case "the_end_raider" -> oneTimeStructureFlagProgress(player, tier.key(), BuiltinStructures.END_CITY);
            case "the_carrot_farmer" -> storedCounterProgress(player, tier.key(), 5_000L);
            case "ocean_pal" -> storedCounterProgress(player, tier.key(), 1L);
            case "turtle_guardian" -> oneTimeInventoryFlagProgress(player, tier.key(), Items.TURTLE_EGG);
            case "red_dead_ride_a_horse" -> distanceProgress(player, Stats.HORSE_ONE_CM, 5_000L);
            case "honey_lover" -> oneTimeInventoryFlagProgress(player, tier.key(), Items.HONEY_BOTTLE);
            case "yummers" -> new RequirementProgress(getTypedStatValue(player, Stats.ITEM_USED, Items.MILK_BUCKET), 50L);
            case "this_changes_everything" -> booleanProgress(isOptionalHardcorePlayer(player));
            case "kreeper" -> getKreeperProgress(player);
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
            case "floating_friend" -> oneTimePredicateFlagProgress(player, tier.key(), player.getVehicle() instanceof HappyGhast);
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

    public record RequirementProgress(long current, long target) {
        public RequirementProgress {
            current = Math.max(0L, current);
            target = Math.max(1L, target);
        }
    }

}
