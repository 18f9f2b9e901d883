/*
 * Holds the per-rarity unlock sound volumes and the inventory button anchor in static fields,
 * backed by a properties file in the Fabric config directory. load reads that file if it exists
 * and works out each value with fallbacks. It then writes the values straight back, so the file is
 * rewritten with the current keys. Each setter changes the static state and rewrites the whole
 * file at once. Volumes are clamped to the 0..1 range whether they come from the file or from a
 * setter, and the legacy single-volume key is read but never written back.
 */
package com.nortevel.monkeymode.client;

import com.nortevel.monkeymode.CapePGButtonAnchor;
import com.nortevel.monkeymode.CapePGMod;
import com.nortevel.monkeymode.CapePGRarity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public final class CapePGClientOptions {
    private static final String LEGACY_ADVANCEMENT_SOUND_VOLUME_KEY = "advancementSoundVolume";
    private static final String COMMON_UNLOCK_SOUND_VOLUME_KEY = "commonUnlockSoundVolume";
    private static final String RARE_UNLOCK_SOUND_VOLUME_KEY = "rareUnlockSoundVolume";
    private static final String EPIC_UNLOCK_SOUND_VOLUME_KEY = "epicUnlockSoundVolume";
    private static final String LEGENDARY_UNLOCK_SOUND_VOLUME_KEY = "legendaryUnlockSoundVolume";
    private static final String INVENTORY_BUTTON_ANCHOR_KEY = "inventoryButtonAnchor";
    /**
     * Resolved once when the class loads; the file name is fixed, and the directory comes from the
     * Fabric loader.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("monkey-cape-progression-client.properties");
    /**
     * Filled by load. Until then, and for any rarity not stored here, the getters fall back to
     * defaultVolume.
     */
    private static final Map<CapePGRarity, Double> UNLOCK_SOUND_VOLUMES = new EnumMap<>(CapePGRarity.class);
    /**
     * Stays TOP_LEFT until load or a setter replaces it.
     */
    private static CapePGButtonAnchor inventoryButtonAnchor = CapePGButtonAnchor.TOP_LEFT;

    private CapePGClientOptions() {
    }

    public static void load() {
        Properties properties = new Properties();
        // With no file, the properties stay empty and every value takes its fallback. A read error
        // is logged, and loading carries on with whatever was read.
        if (Files.exists(CONFIG_PATH)) {
            try (InputStream inputStream = Files.newInputStream(CONFIG_PATH)) {
                properties.load(inputStream);
            } catch (IOException exception) {
                CapePGMod.LOGGER.warn("Couldn't load Cape Progression client settings.", exception);
            }
        }

        // The old single volume setting serves as the fallback for each per-rarity volume.
        double legacyVolume = parseVolume(properties.getProperty(LEGACY_ADVANCEMENT_SOUND_VOLUME_KEY), 1.0);
        UNLOCK_SOUND_VOLUMES.put(CapePGRarity.COMMON, parseVolume(properties.getProperty(COMMON_UNLOCK_SOUND_VOLUME_KEY), legacyVolume));
        // Rare gets 80% of the legacy volume by default: a legacy value of 0.5 gives 0.4, and no
        // legacy key gives 1.0 * 0.80 = 0.8, which matches defaultVolume(RARE).
        UNLOCK_SOUND_VOLUMES.put(CapePGRarity.RARE, parseVolume(properties.getProperty(RARE_UNLOCK_SOUND_VOLUME_KEY), defaultRareVolume(legacyVolume)));
        UNLOCK_SOUND_VOLUMES.put(CapePGRarity.EPIC, parseVolume(properties.getProperty(EPIC_UNLOCK_SOUND_VOLUME_KEY), legacyVolume));
        UNLOCK_SOUND_VOLUMES.put(CapePGRarity.LEGENDARY, parseVolume(properties.getProperty(LEGENDARY_UNLOCK_SOUND_VOLUME_KEY), legacyVolume));
        // The raw label, possibly null, is handed to CapePGButtonAnchor.fromLabel unchanged.
        inventoryButtonAnchor = CapePGButtonAnchor.fromLabel(properties.getProperty(INVENTORY_BUTTON_ANCHOR_KEY));
        // Writing back straight after reading drops the legacy key and any unknown keys, and
        // stores the values that were worked out.
        save();
    }

    public static float unlockSoundVolume(CapePGRarity rarity) {
        // Stored as double and narrowed to float for callers.
        return (float) UNLOCK_SOUND_VOLUMES.getOrDefault(rarity, defaultVolume(rarity)).doubleValue();
    }

    public static void setUnlockSoundVolume(CapePGRarity rarity, float value) {
        // Out-of-range input is clamped: 1.5 becomes 1.0 and -0.2 becomes 0.0. Every change
        // rewrites the file on the calling thread.
        UNLOCK_SOUND_VOLUMES.put(rarity, clamp(value));
        save();
    }

    public static CapePGButtonAnchor inventoryButtonAnchor() {
        return inventoryButtonAnchor;
    }

    public static void setInventoryButtonAnchor(CapePGButtonAnchor anchor) {
        // A null anchor resets to TOP_LEFT, so the field never holds null.
        inventoryButtonAnchor = anchor == null ? CapePGButtonAnchor.TOP_LEFT : anchor;
        save();
    }

    /**
     * Builds a fresh Properties object, so only the four volume keys and the anchor end up in the
     * file.
     */
    private static void save() {
        Properties properties = new Properties();
        properties.setProperty(COMMON_UNLOCK_SOUND_VOLUME_KEY, Double.toString(UNLOCK_SOUND_VOLUMES.getOrDefault(CapePGRarity.COMMON, defaultVolume(CapePGRarity.COMMON))));
        properties.setProperty(RARE_UNLOCK_SOUND_VOLUME_KEY, Double.toString(UNLOCK_SOUND_VOLUMES.getOrDefault(CapePGRarity.RARE, defaultVolume(CapePGRarity.RARE))));
        properties.setProperty(EPIC_UNLOCK_SOUND_VOLUME_KEY, Double.toString(UNLOCK_SOUND_VOLUMES.getOrDefault(CapePGRarity.EPIC, defaultVolume(CapePGRarity.EPIC))));
        properties.setProperty(LEGENDARY_UNLOCK_SOUND_VOLUME_KEY, Double.toString(UNLOCK_SOUND_VOLUMES.getOrDefault(CapePGRarity.LEGENDARY, defaultVolume(CapePGRarity.LEGENDARY))));
        properties.setProperty(INVENTORY_BUTTON_ANCHOR_KEY, inventoryButtonAnchor.serializedName());

        try {
            // Creates the config directory if it is missing. Any failure is only logged, and the
            // in-memory values stay as set.
            Files.createDirectories(CONFIG_PATH.getParent());
            try (OutputStream outputStream = Files.newOutputStream(CONFIG_PATH)) {
                properties.store(outputStream, "Cape Progression client settings");
            }
        } catch (IOException exception) {
            CapePGMod.LOGGER.warn("Couldn't save Cape Progression client settings.", exception);
        }
    }

    /**
     * Blank, missing or unparsable text uses the fallback, so "abc" gives the fallback and "2"
     * gives 1.0. Both paths are clamped.
     */
    private static double parseVolume(String rawValue, double fallback) {
        if (rawValue == null || rawValue.isBlank()) {
            return clamp(fallback);
        }
        try {
            return clamp(Double.parseDouble(rawValue));
        } catch (NumberFormatException ignored) {
            return clamp(fallback);
        }
    }

    private static double defaultRareVolume(double legacyVolume) {
        return clamp(legacyVolume * 0.80);
    }

    /**
     * Defaults used when a rarity has no map entry: 0.80 for rare and 1.0 for every other rarity.
     */
    private static double defaultVolume(CapePGRarity rarity) {
        return rarity == CapePGRarity.RARE ? 0.80 : 1.0;
    }

    private static double clamp(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }
}
