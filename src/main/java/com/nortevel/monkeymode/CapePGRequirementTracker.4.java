package com.nortevel.monkeymode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.fish.TropicalFish;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;

public final class CapePGRequirementTracker {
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
        "desert",
        "plains",
        "savanna",
        "snowy",
        "taiga"
    );
    private static final List<ResourceKey<Biome>> RUINED_CAPE_BIOMES = List.of(
        Biomes.NETHER_WASTES,
        Biomes.SOUL_SAND_VALLEY,
        Biomes.CRIMSON_FOREST,
        Biomes.WARPED_FOREST,
        Biomes.BASALT_DELTAS
    );
    private static final EntityType<?> AXOLOTL_TYPE = entityType("axolotl");
    private static final EntityType<?> ELDER_GUARDIAN_TYPE = entityType("elder_guardian");
    private static final EntityType<?> ENDER_DRAGON_TYPE = entityType("ender_dragon");
    private static final EntityType<?> TROPICAL_FISH_TYPE = entityType("tropical_fish");
    private static final EntityType<?> WARDEN_TYPE = entityType("warden");
    private static final EntityType<?> WITHER_TYPE = entityType("wither");
    // Qualified names allow referencing fields declared further down in the class
    private static final List<EntityType<?>> HORSE_WHISPERER_RIDE_TYPES = List.of(
        CapePGRequirementTracker.HORSE_TYPE,
        CapePGRequirementTracker.DONKEY_TYPE,
        CapePGRequirementTracker.MULE_TYPE,
        CapePGRequirementTracker.CAMEL_TYPE
    );

    private record ChecklistEntryData(
        String kind,
        String id,
        String label,
        boolean checked,
        String metadata
    ) {
        private ChecklistEntryData(String kind, String id, String label, boolean checked) {
            this(kind, id, label, checked, "");
        }
    }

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

    private static void appendPaulBunyanChecklistEntries(ServerPlayer player, CapePGTier tier, List<ChecklistEntryData> entries) {
        appendRecollectedItemChecklistEntries(player, tier, entries, getTrackedLogItems(), false);
        appendRecollectedItemChecklistEntries(player, tier, entries, getTrackedSaplingItems(), false);
    }

    private static boolean hasRecollectedItemAfterUnlock(ServerPlayer player, CapePGTier tier, Item item, boolean includeCrafted) {
        if (!hasUpgradeTrackingStarted(player, tier)) {
            return false;
        }

        long currentCount = getTrackedItemCollectionCount(player, item, includeCrafted);
        long baseline = readUpgradeBaseline(player, tier, getTrackedItemBaselineKey(item));
        return currentCount > baseline;
    }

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

    private static void appendWandererBiomeChecklistEntries(ServerPlayer player, List<ChecklistEntryData> entries) {
        boolean completedAdvancement = hasCompletedAdvancementByTitle(player, "Adventuring Time");
        player.registryAccess()
            .lookupOrThrow(Registries.BIOME)
            .listElements()
            .sorted(Comparator.comparing(holder -> formatBiomeLabel(holder.key()), String.CASE_INSENSITIVE_ORDER))
            .forEach(holder -> {
                ResourceKey<Biome> biomeKey = holder.key();
                boolean checked = completedAdvancement || readProgress(player, "the_wanderer:biome:" + biomeKey) > 0L;
                Item icon = getBiomeChecklistIcon(biomeKey);
                entries.add(new ChecklistEntryData(
                    "item",
                    BuiltInRegistries.ITEM.getKey(icon).toString(),
                    formatBiomeLabel(biomeKey),
                    checked
                ));
            });
    }

    private static void appendRuinedCapeChecklistEntries(ServerPlayer player, List<ChecklistEntryData> entries) {
        boolean completedAdvancement = hasCompletedAdvancementByTitle(player, "Hot Tourist Destinations");
        for (ResourceKey<Biome> biomeKey : RUINED_CAPE_BIOMES) {
            boolean checked = completedAdvancement || readProgress(player, "ruined_cape:biome:" + biomeKey.identifier()) > 0L;
            Item icon = getBiomeChecklistIcon(biomeKey);
            entries.add(new ChecklistEntryData(
                "item",
                BuiltInRegistries.ITEM.getKey(icon).toString(),
                formatBiomeLabel(biomeKey),
                checked
            ));
        }
    }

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

    private static String formatChecklistLabel(String label, long current, long target) {
        return label + " (" + formatChecklistCount(current) + " / " + formatChecklistCount(target) + ")";
    }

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

    private static String getNemoVariantKey(TropicalFish victim) {
        return victim == null
            ? ""
            : getNemoVariantKey(new TropicalFish.Variant(victim.getPattern(), victim.getBaseColor(), victim.getPatternColor()));
    }

    private static String getNemoVariantKey(TropicalFish.Variant variant) {
        return String.format(
            Locale.ROOT,
            "%s:%s:%s",
            String.valueOf(variant.pattern()).toLowerCase(Locale.ROOT),
            String.valueOf(variant.baseColor()).toLowerCase(Locale.ROOT),
            String.valueOf(variant.patternColor()).toLowerCase(Locale.ROOT)
        );
    }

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
}
