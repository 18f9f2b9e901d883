/*
 * Builds the catalogue of capes once, when the class initializes, from a bundled tab-separated
 * resource. Each row becomes a visible tier that holds its unlock rule, hint, optional upgrade
 * stage and texture identifiers. The fixed NONE tier is placed ahead of the loaded rows to form
 * the full list, and a lookup keyed by normalized names resolves user input to a tier. Play-time
 * tiers are also kept sorted by hours, so highestUnlocked can pick the best one a player's tick
 * count reaches. The static fields depend on each other and are declared in the order they must be
 * built.
 */
package com.nortevel.monkeymode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;

public final class CapePGTier {
    /**
     * 20 ticks per second times 3600 seconds gives 72000 ticks per hour.
     */
    public static final long TICKS_PER_HOUR = 72000L;

    private static final String DEFINITIONS_RESOURCE = "/data/monkeycapeprogression/cape_definitions.tsv";

    public static final CapePGTier NONE = new CapePGTier(
            false,
            "none",
            "Default",
            CapePGCategory.GENERAL,
            CapePGRarity.COMMON,
            0L,
            UnlockMode.FREE,
            "Always available",
            "",
            null,
            List.of("off", "disable", "disabled", "hide", "nocape", "default")
    );

    /**
     * Declaration order matters here: ALL_TIERS needs VISIBLE_TIERS and NONE, LOOKUP needs
     * ALL_TIERS, and TIME_TIERS needs VISIBLE_TIERS, so moving any of these lines above its source
     * would read a null during class initialization.
     */
    private static final List<CapePGTier> VISIBLE_TIERS = loadVisibleTiers();
    private static final List<CapePGTier> ALL_TIERS = createAllTiers();
    private static final Map<String, CapePGTier> LOOKUP = createLookup();
    private static final Set<String> STATIC_GLINT_CAPE_KEYS = Set.of("obsessed", "insane");
    /**
     * Only loaded tiers are taken, so NONE never appears here, and they are sorted by ascending
     * hours. The sort is stable, so tiers with equal hours keep their file order.
     */
    private static final List<CapePGTier> TIME_TIERS = VISIBLE_TIERS.stream()
            .filter(CapePGTier::usesPlayTimeUnlock)
            .sorted(Comparator.comparingLong(CapePGTier::requiredHours))
            .toList();

    private final String key;
    private final String displayName;
    private final CapePGCategory category;
    private final CapePGRarity rarity;
    private final long requiredHours;
    private final boolean visibleInMenu;
    private final UnlockMode unlockMode;
    private final String unlockHint;
    private final String advancementQuery;
    private final UpgradeStage upgradeStage;
    private final ClientAsset.Texture texture;
    private final ClientAsset.Texture elytraTexture;
    private final Identifier previewTextureId;
    private final Identifier elytraTextureId;
    private final List<String> aliases;

    private CapePGTier(
            boolean visibleInMenu,
            String key,
            String displayName,
            CapePGCategory category,
            CapePGRarity rarity,
            long requiredHours,
            UnlockMode unlockMode,
            String unlockHint,
            String advancementQuery,
            UpgradeStage upgradeStage,
            List<String> aliases
    ) {
        this.key = key;
        this.displayName = displayName;
        this.category = category;
        this.rarity = rarity;
        this.requiredHours = requiredHours;
        this.visibleInMenu = visibleInMenu;
        this.unlockMode = unlockMode;
        // A null hint becomes "", so displayUnlockHint can call isBlank without a null check.
        this.unlockHint = unlockHint == null ? "" : unlockHint;
        this.advancementQuery = normalizeAdvancementQuery(advancementQuery);
        this.upgradeStage = upgradeStage;
        this.aliases = aliases == null ? List.of() : List.copyOf(aliases);

        // The "none" key gets no textures at all, which makes isVisibleMonkeyCape false for it.
        if (key.equals("none")) {
            this.texture = null;
            this.elytraTexture = null;
            this.previewTextureId = null;
            this.elytraTextureId = null;
        } else {
            // For key "gold" this gives asset id "<mod id>:cape/gold" and preview path "<mod
            // id>:textures/cape/gold.png". The cape and elytra share both identifiers.
            Identifier assetPath = Identifier.fromNamespaceAndPath(CapePGMod.MOD_ID, "cape/" + key);
            Identifier previewPath = Identifier.fromNamespaceAndPath(CapePGMod.MOD_ID, "textures/cape/" + key + ".png");
            this.texture = new CapeTextureAsset(assetPath, previewPath);
            this.elytraTexture = new CapeTextureAsset(assetPath, previewPath);
            this.previewTextureId = previewPath;
            this.elytraTextureId = previewPath;
        }
    }

    private static List<CapePGTier> loadVisibleTiers() {
        // The leading slash makes the path resolve from the classpath root rather than from this
        // class's package.
        InputStream stream = CapePGTier.class.getResourceAsStream(DEFINITIONS_RESOURCE);
        if (stream == null) {
            throw new IllegalStateException("Missing cape definitions resource: " + DEFINITIONS_RESOURCE);
        }

        List<CapePGTier> tiers = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines and lines starting with "#" are skipped, so the file can hold
                // comments and spacing.
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }

                // The -1 limit keeps trailing empty columns, so a row ending in tabs still counts
                // all of its columns toward the length check below.
                String[] columns = line.split("\t", -1);
                // Columns 0 to 7 are required. Columns 8 to 13 are optional and describe the
                // upgrade stage.
                if (columns.length < 8) {
                    throw new IllegalStateException("Invalid cape definition line: " + line);
                }

                String key = columns[0].trim();
                String displayName = columns[1].trim();
                CapePGCategory category = CapePGCategory.fromLabel(columns[2]);
                CapePGRarity rarity = CapePGRarity.fromLabel(columns[3]);
                // valueOf needs the exact enum constant name. An unknown name throws and stops the
                // whole load.
                UnlockMode unlockMode = UnlockMode.valueOf(columns[4].trim());
                // Non-numeric hours, such as "" or "abc", become 0 instead of failing.
                long requiredHours = parseLong(columns[5]);
                String unlockHint = columns[6].trim();
                String advancementQuery = columns[7].trim();
                // Every column is parsed before the availability check, so a malformed row throws
                // even if its tier would be filtered out.
                UpgradeStage upgradeStage = parseUpgradeStage(columns);
                if (!isTierAvailable(key)) {
                    continue;
                }

                tiers.add(new CapePGTier(
                        true,
                        key,
                        displayName,
                        category,
                        rarity,
                        requiredHours,
                        unlockMode,
                        unlockHint,
                        advancementQuery,
                        upgradeStage,
                        List.of()
                ));
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to load cape definitions from " + DEFINITIONS_RESOURCE, exception);
        }

        return List.copyOf(tiers);
    }

    private static boolean isTierAvailable(String key) {
        // Only the key "this_changes_everything" is gated, and it is kept only when a mod with id
        // "optionalhardcore" is loaded. Every other key passes.
        return !"this_changes_everything".equals(key) || FabricLoader.getInstance().isModLoaded("optionalhardcore");
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException exception) {
            return 0L;
        }
    }

    private static String columnAt(String[] columns, int index) {
        // An index past the end of the row yields "", which lets the optional upgrade columns
        // simply be left off.
        return index >= 0 && index < columns.length ? columns[index].trim() : "";
    }

    /**
     * A blank or unrecognized mode yields null rather than throwing, and parseUpgradeStage reads
     * that as "no upgrade stage".
     */
    private static UnlockMode parseUnlockMode(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }

        try {
            return UnlockMode.valueOf(value.trim());
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static boolean parseBoolean(String value) {
        if (value == null || value.isBlank()) {
            return false;
        }

        String normalized = value.trim().toLowerCase(Locale.ROOT);
        // "true", "1", "yes" and "on" count as true in any letter case. Every other value is
        // false.
        return normalized.equals("true") || normalized.equals("1") || normalized.equals("yes") || normalized.equals("on");
    }

    private static CapePGRarity parseOptionalRarity(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }

        try {
            // A label that fromLabel rejects with IllegalArgumentException leaves the stage
            // without a rarity override instead of failing the load.
            return CapePGRarity.fromLabel(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Column layout for the upgrade stage: 8 is the mode, 9 the required value, 10 the hint, 11
     * the advancement query, 12 the glint flag and 13 the rarity override.
     */
    private static UpgradeStage parseUpgradeStage(String[] columns) {
        UnlockMode upgradeUnlockMode = parseUnlockMode(columnAt(columns, 8));
        if (upgradeUnlockMode == null) {
            return null;
        }

        return new UpgradeStage(
                upgradeUnlockMode,
                parseLong(columnAt(columns, 9)),
                columnAt(columns, 10),
                columnAt(columns, 11),
                parseBoolean(columnAt(columns, 12)),
                parseOptionalRarity(columnAt(columns, 13))
        );
    }

    private static List<CapePGTier> createAllTiers() {
        List<CapePGTier> allTiers = new ArrayList<>();
        // NONE is always first in allTiers, ahead of the tiers in file order.
        allTiers.add(NONE);
        allTiers.addAll(VISIBLE_TIERS);
        return List.copyOf(allTiers);
    }

    private static Map<String, CapePGTier> createLookup() {
        Map<String, CapePGTier> lookupBuilder = new LinkedHashMap<>();
        for (CapePGTier tier : ALL_TIERS) {
            // Each tier registers its key, then its display name, then its aliases, and
            // putIfAbsent keeps the first tier to claim a name. So NONE, registered first, wins
            // every collision: its display name "Default" and its alias "default" both normalize
            // to "default", and the second registration is ignored.
            registerLookupValue(lookupBuilder, tier.key, tier);
            registerLookupValue(lookupBuilder, tier.displayName, tier);
            for (String alias : tier.aliases) {
                registerLookupValue(lookupBuilder, alias, tier);
            }
        }

        return Map.copyOf(lookupBuilder);
    }

    private static void registerLookupValue(Map<String, CapePGTier> lookupBuilder, String rawValue, CapePGTier tier) {
        String normalized = normalize(rawValue);
        // A name that normalizes to nothing, such as "!!!", is not registered.
        if (!normalized.isBlank()) {
            lookupBuilder.putIfAbsent(normalized, tier);
        }
    }

    private static String normalizeAdvancementQuery(String rawValue) {
        if (rawValue == null || rawValue.isBlank()) {
            return "";
        }

        // Strips a trailing word "advancement" in any case after whitespace, so "Monster Hunter
        // Advancement" becomes "Monster Hunter". A word glued on without a space, as in
        // "Hunteradvancement", is kept.
        return rawValue.trim().replaceFirst("(?i)\\s+advancement$", "");
    }

    public String key() {
        return this.key;
    }

    public String displayName() {
        return this.displayName;
    }

    public CapePGCategory category() {
        return this.category;
    }

    public CapePGRarity rarity() {
        return this.rarity;
    }

    public ClientAsset.Texture texture() {
        return this.texture;
    }

    public Identifier previewTextureId() {
        return this.previewTextureId;
    }

    public ClientAsset.Texture elytraTexture() {
        return this.elytraTexture;
    }

    public Identifier elytraTextureId() {
        return this.elytraTextureId;
    }

    public long requiredHours() {
        return this.requiredHours;
    }

    public UnlockMode unlockMode() {
        return this.unlockMode;
    }

    public String unlockHint() {
        return this.unlockHint;
    }

    public String displayUnlockHint(boolean upgraded) {
        // Fallback order: the upgrade stage's hint when upgraded and it is non-blank, then this
        // tier's own hint, then the fixed text "Always available".
        if (upgraded && upgradeStage != null && !upgradeStage.unlockHint().isBlank()) {
            return upgradeStage.unlockHint();
        }

        if (!this.unlockHint.isBlank()) {
            return this.unlockHint;
        }

        return "Always available";
    }

    public String advancementQuery() {
        return this.advancementQuery;
    }

    public UpgradeStage upgradeStage() {
        return upgradeStage;
    }

    public boolean usesPlayTimeUnlock() {
        return unlockMode == UnlockMode.TIME_PLAYED;
    }

    public boolean usesManualUnlock() {
        return unlockMode == UnlockMode.MANUAL_COMMAND;
    }

    public boolean usesAdvancementUnlock() {
        return unlockMode == UnlockMode.ADVANCEMENT;
    }

    public boolean usesRequirementOnlyUnlock() {
        return unlockMode == UnlockMode.REQUIREMENT_ONLY;
    }

    public boolean hasStaticGlint() {
        return STATIC_GLINT_CAPE_KEYS.contains(key);
    }

    public boolean hasUpgradeStage() {
        return upgradeStage != null;
    }

    public boolean isVisibleMonkeyCape() {
        // Loaded tiers have visibleInMenu true and a texture, so this is true for every one of
        // them unless its key is "none"; NONE itself is never visible.
        return visibleInMenu && texture != null;
    }

    /**
     * Only play-time tiers can pass. For 5 required hours the threshold is 5 × 72000 = 360000
     * ticks.
     */
    public boolean isUnlockedAt(long playTimeTicks) {
        return unlockMode == UnlockMode.TIME_PLAYED
                && this != NONE
                && playTimeTicks >= requiredHours * TICKS_PER_HOUR;
    }

    public static CapePGTier highestUnlocked(long playTimeTicks) {
        // The scan runs from the highest requirement downward, so the first match is the largest
        // threshold reached. With tiers at 1, 5 and 10 hours and 432000 ticks (6 hours) played, it
        // returns the 5-hour tier. If no threshold is reached, it returns NONE.
        for (int index = TIME_TIERS.size() - 1; index >= 0; index--) {
            CapePGTier tier = TIME_TIERS.get(index);
            if (tier.isUnlockedAt(playTimeTicks)) {
                return tier;
            }
        }
        return NONE;
    }

    public static List<CapePGTier> visibleTiers() {
        return VISIBLE_TIERS;
    }

    public static List<CapePGTier> allTiers() {
        return ALL_TIERS;
    }

    public static Optional<CapePGTier> fromKey(String key) {
        if (key == null || key.isBlank()) {
            return Optional.empty();
        }
        // Input goes through the same normalize used to build LOOKUP, so "Gold Cape", "gold_cape"
        // and "\"GOLD-CAPE\"" all find the tier registered as "goldcape".
        return Optional.ofNullable(LOOKUP.get(normalize(key)));
    }

    public static String normalize(String input) {
        String cleaned = input == null ? "" : input.trim();
        // Removes only one pair of surrounding double quotes, and only when both are present.
        if (cleaned.length() >= 2 && cleaned.startsWith("\"") && cleaned.endsWith("\"")) {
            cleaned = cleaned.substring(1, cleaned.length() - 1);
        }
        // Lowercases with the root locale and then drops every character outside a-z and 0-9,
        // non-ASCII letters included. For example, " \"No Cape\" " becomes "nocape".
        return cleaned.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "");
    }

    /**
     * Supplies the asset id and the texture path to ClientAsset.Texture through the record's
     * accessors.
     */
    private record CapeTextureAsset(Identifier id, Identifier texturePath) implements ClientAsset.Texture {
    }

    /**
     * The constant names must match the text in columns 4 and 8 exactly, because both are parsed
     * with valueOf.
     */
    public enum UnlockMode {
        TIME_PLAYED,
        ADVANCEMENT,
        MANUAL_COMMAND,
        REQUIREMENT_ONLY,
        FREE
    }

    public record UpgradeStage(
            UnlockMode unlockMode,
            long requiredValue,
            String unlockHint,
            String advancementQuery,
            boolean grantsGlint,
            CapePGRarity rarityOverride
    ) {
        public UpgradeStage {
            // Negative required values are clamped to 0, a null hint becomes "", and the query is
            // trimmed the same way as a tier's query.
            requiredValue = Math.max(0L, requiredValue);
            unlockHint = unlockHint == null ? "" : unlockHint;
            advancementQuery = normalizeAdvancementQuery(advancementQuery);
        }

        public boolean usesPlayTimeUnlock() {
            return unlockMode == UnlockMode.TIME_PLAYED;
        }

        public boolean usesAdvancementUnlock() {
            return unlockMode == UnlockMode.ADVANCEMENT;
        }

        public boolean usesRequirementOnlyUnlock() {
            return unlockMode == UnlockMode.REQUIREMENT_ONLY;
        }

        public boolean usesManualUnlock() {
            return unlockMode == UnlockMode.MANUAL_COMMAND;
        }

        /**
         * Play-time stages convert hours to ticks, so 3 hours gives 216000. Other modes use the
         * raw value. Both are raised to at least 1, so a requirement of 0 yields a target of 1.
         */
        public long progressTarget() {
            if (usesPlayTimeUnlock()) {
                return Math.max(1L, requiredValue * TICKS_PER_HOUR);
            }
            return Math.max(1L, requiredValue);
        }
    }
}
