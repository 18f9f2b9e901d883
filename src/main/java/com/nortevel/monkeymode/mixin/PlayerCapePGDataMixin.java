/*
 * Adds a per-player cape data store to Minecraft's Player through a Mixin, implementing
 * CapePGPlayerData with plain fields for flags, a chosen override, timestamps and progress
 * counters. Two injected handlers run at the end of the player's own save and load. They write
 * every field under a fixed key and read each one back, using a default when the key is absent.
 * Map and set fields are flattened to semicolon-separated strings on save and parsed back on load,
 * where malformed or non-positive entries are dropped. The copy methods replace this player's
 * collections with another holder's, filtering tier-keyed data through CapePGTier.
 */
package com.nortevel.monkeymode.mixin;

import com.nortevel.monkeymode.CapePGManager;
import com.nortevel.monkeymode.CapePGPlayerData;
import com.nortevel.monkeymode.CapePGTier;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class PlayerCapePGDataMixin implements CapePGPlayerData {
    /**
     * Storage keys for the saved data. Renaming any of them makes previously saved values
     * unreadable, and the load handler then falls back to its defaults for those fields.
     */
    @Unique private static final String MONKEYMODE_CAPE_OVERRIDE_KEY = "MonkeyModeCapeOverride";
    @Unique private static final String MONKEYMODE_TOP_LEVEL_KEY = "MonkeyModeTopLevelAnnouncement";
    @Unique private static final String MONKEYMODE_CAPE_ENABLED_KEY = "MonkeyModeCapeEnabled";
    @Unique private static final String MONKEYMODE_CAPE_NOTIFICATIONS_KEY = "MonkeyModeCapeNotificationsEnabled";
    @Unique private static final String MONKEYMODE_LAST_UNLOCK_NOTIFIED_HOURS_KEY = "MonkeyModeLastUnlockNotifiedHours";
    @Unique private static final String MONKEYMODE_PLAY_TIME_OVERRIDE_TICKS_KEY = "MonkeyModePlayTimeOverrideTicks";
    @Unique private static final String MONKEYMODE_CAPE_UNLOCK_TIMES_KEY = "MonkeyModeCapeUnlockTimes";
    @Unique private static final String MONKEYMODE_CAPE_UPGRADE_UNLOCK_TIMES_KEY = "MonkeyModeCapeUpgradeUnlockTimes";
    @Unique private static final String MONKEYMODE_CAPE_GLINT_PREFERENCES_KEY = "MonkeyModeCapeGlintPreferences";
    @Unique private static final String MONKEYMODE_FAVORITE_CAPES_KEY = "MonkeyModeFavoriteCapes";
    @Unique private static final String MONKEYMODE_REQUIREMENT_PROGRESS_KEY = "MonkeyModeRequirementProgress";
    @Unique private static final String MONKEYMODE_UPGRADE_REQUIREMENT_PROGRESS_KEY = "MonkeyModeUpgradeRequirementProgress";

    /**
     * Starts at CapePGManager.AUTO_OVERRIDE, the same value the load handler uses when no override
     * was saved, so new and loaded players agree.
     */
    @Unique private String monkeymode$capeOverride = CapePGManager.AUTO_OVERRIDE;
    @Unique private boolean monkeymode$capeEnabled = true;
    @Unique private boolean monkeymode$capeUnlockNotificationsEnabled = true;
    @Unique private boolean monkeymode$topLevelAnnouncement = false;
    /**
     * Held only in memory: it is never written by the save handler and is reset to an empty string
     * on every load.
     */
    @Unique private String monkeymode$lastSyncedCapeKey = "";

    /**
     * -1 is both the initial value and the value restored when a save lacks the key, so a fresh
     * player and a save without this entry read the same.
     */
    @Unique private long monkeymode$lastUnlockNotifiedHours = -1L;
    @Unique private long monkeymode$playTimeOverrideTicks = -1L;
    /**
     * The maps and the favorites set are final and changed in place. The load and copy methods
     * clear each one before refilling it, so no entries survive from before.
     */
    @Unique private final Map<String, Long> monkeymode$capeUnlockTimes = new HashMap<>();
    @Unique private final Map<String, Long> monkeymode$capeUpgradeUnlockTimes = new HashMap<>();
    @Unique private final Map<String, Boolean> monkeymode$capeGlintPreferences = new HashMap<>();
    @Unique private final Set<String> monkeymode$favoriteCapeKeys = new HashSet<>();
    @Unique private final Map<String, Long> monkeymode$requirementProgress = new HashMap<>();
    @Unique private final Map<String, Long> monkeymode$upgradeRequirementProgress = new HashMap<>();

    /**
     * Runs after Player has written its own data. Scalars are stored as typed values, but each
     * collection is stored as a single string built by its serialize method, so the on-disk format
     * for them is that string encoding.
     */
    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void monkeymode$saveMonkeyCapeData(ValueOutput output, CallbackInfo ci) {
        output.putString(MONKEYMODE_CAPE_OVERRIDE_KEY, this.monkeymode$capeOverride);
        output.putBoolean(MONKEYMODE_CAPE_ENABLED_KEY, this.monkeymode$capeEnabled);
        output.putBoolean(MONKEYMODE_CAPE_NOTIFICATIONS_KEY, this.monkeymode$capeUnlockNotificationsEnabled);
        output.putBoolean(MONKEYMODE_TOP_LEVEL_KEY, this.monkeymode$topLevelAnnouncement);
        output.putLong(MONKEYMODE_LAST_UNLOCK_NOTIFIED_HOURS_KEY, this.monkeymode$lastUnlockNotifiedHours);
        output.putLong(MONKEYMODE_PLAY_TIME_OVERRIDE_TICKS_KEY, this.monkeymode$playTimeOverrideTicks);
        output.putString(MONKEYMODE_CAPE_UNLOCK_TIMES_KEY, this.monkeymode$serializeCapeUnlockTimes());
        output.putString(MONKEYMODE_CAPE_UPGRADE_UNLOCK_TIMES_KEY, this.monkeymode$serializeCapeUpgradeUnlockTimes());
        output.putString(MONKEYMODE_CAPE_GLINT_PREFERENCES_KEY, this.monkeymode$serializeCapeGlintPreferences());
        output.putString(MONKEYMODE_FAVORITE_CAPES_KEY, this.monkeymode$serializeFavoriteCapeKeys());
        output.putString(MONKEYMODE_REQUIREMENT_PROGRESS_KEY, this.monkeymode$serializeRequirementProgress());
        output.putString(MONKEYMODE_UPGRADE_REQUIREMENT_PROGRESS_KEY, this.monkeymode$serializeUpgradeRequirementProgress());
    }

    /**
     * Runs after Player has read its own data. Each getXOr default matches the field initializer,
     * so a missing key behaves like a fresh player. Each read helper clears its collection first,
     * so loading replaces the in-memory data rather than merging into it.
     */
    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void monkeymode$readMonkeyCapeData(ValueInput input, CallbackInfo ci) {
        this.monkeymode$capeOverride = input.getStringOr(MONKEYMODE_CAPE_OVERRIDE_KEY, CapePGManager.AUTO_OVERRIDE);
        this.monkeymode$capeEnabled = input.getBooleanOr(MONKEYMODE_CAPE_ENABLED_KEY, true);
        this.monkeymode$capeUnlockNotificationsEnabled = input.getBooleanOr(MONKEYMODE_CAPE_NOTIFICATIONS_KEY, true);
        this.monkeymode$topLevelAnnouncement = input.getBooleanOr(MONKEYMODE_TOP_LEVEL_KEY, false);
        // Reset here because this value is never saved, leaving nothing to restore.
        this.monkeymode$lastSyncedCapeKey = "";
        this.monkeymode$lastUnlockNotifiedHours = input.getLongOr(MONKEYMODE_LAST_UNLOCK_NOTIFIED_HOURS_KEY, -1L);
        this.monkeymode$playTimeOverrideTicks = input.getLongOr(MONKEYMODE_PLAY_TIME_OVERRIDE_TICKS_KEY, -1L);
        this.monkeymode$readCapeUnlockTimes(input.getStringOr(MONKEYMODE_CAPE_UNLOCK_TIMES_KEY, ""));
        this.monkeymode$readCapeUpgradeUnlockTimes(input.getStringOr(MONKEYMODE_CAPE_UPGRADE_UNLOCK_TIMES_KEY, ""));
        this.monkeymode$readCapeGlintPreferences(input.getStringOr(MONKEYMODE_CAPE_GLINT_PREFERENCES_KEY, ""));
        this.monkeymode$readFavoriteCapeKeys(input.getStringOr(MONKEYMODE_FAVORITE_CAPES_KEY, ""));
        this.monkeymode$readRequirementProgress(input.getStringOr(MONKEYMODE_REQUIREMENT_PROGRESS_KEY, ""));
        this.monkeymode$readUpgradeRequirementProgress(input.getStringOr(MONKEYMODE_UPGRADE_REQUIREMENT_PROGRESS_KEY, ""));
    }

    @Override
    public String monkeymode$getCapeOverride() {
        return this.monkeymode$capeOverride;
    }

    /**
     * No validation is done. The saved value is whatever was last set, since the save handler
     * writes this field directly.
     */
    @Override
    public void monkeymode$setCapeOverride(String capeOverride) {
        this.monkeymode$capeOverride = capeOverride;
    }

    @Override
    public boolean monkeymode$isCapeEnabled() {
        return this.monkeymode$capeEnabled;
    }

    @Override
    public void monkeymode$setCapeEnabled(boolean capeEnabled) {
        this.monkeymode$capeEnabled = capeEnabled;
    }

    @Override
    public boolean monkeymode$hasCapeUnlockNotificationsEnabled() {
        return this.monkeymode$capeUnlockNotificationsEnabled;
    }

    @Override
    public void monkeymode$setCapeUnlockNotificationsEnabled(boolean enabled) {
        this.monkeymode$capeUnlockNotificationsEnabled = enabled;
    }

    @Override
    public boolean monkeymode$hasTopLevelAnnouncement() {
        return this.monkeymode$topLevelAnnouncement;
    }

    @Override
    public void monkeymode$setTopLevelAnnouncement(boolean announced) {
        this.monkeymode$topLevelAnnouncement = announced;
    }

    @Override
    public String monkeymode$getLastSyncedCapeKey() {
        return this.monkeymode$lastSyncedCapeKey;
    }

    @Override
    public void monkeymode$setLastSyncedCapeKey(String capeKey) {
        // Null is stored as an empty string, so the getter never returns null.
        this.monkeymode$lastSyncedCapeKey = capeKey == null ? "" : capeKey;
    }

    @Override
    public long monkeymode$getLastUnlockNotifiedHours() {
        return this.monkeymode$lastUnlockNotifiedHours;
    }

    @Override
    public void monkeymode$setLastUnlockNotifiedHours(long hours) {
        this.monkeymode$lastUnlockNotifiedHours = hours;
    }

    @Override
    public long monkeymode$getPlayTimeOverrideTicks() {
        return this.monkeymode$playTimeOverrideTicks;
    }

    /**
     * No range check: any value, including the -1 default, is stored and saved as given.
     */
    @Override
    public void monkeymode$setPlayTimeOverrideTicks(long ticks) {
        this.monkeymode$playTimeOverrideTicks = ticks;
    }

    /**
     * Null or blank keys and keys with no recorded time all return 0, so 0 stands for "no time
     * stored". The key is used exactly as given, without CapePGTier normalization.
     */
    @Override
    public long monkeymode$getCapeUnlockTimeMillis(String capeKey) {
        if (capeKey == null || capeKey.isBlank()) {
            return 0L;
        }
        return this.monkeymode$capeUnlockTimes.getOrDefault(capeKey, 0L);
    }

    /**
     * A time of 0 or less removes the entry instead of storing it, which keeps the map free of
     * non-positive values and consistent with the getter's 0 default. Example: setting 1500 and
     * then 0 for the same key leaves no entry.
     */
    @Override
    public void monkeymode$setCapeUnlockTimeMillis(String capeKey, long unlockTimeMillis) {
        if (capeKey == null || capeKey.isBlank()) {
            return;
        }
        if (unlockTimeMillis <= 0L) {
            this.monkeymode$capeUnlockTimes.remove(capeKey);
            return;
        }
        this.monkeymode$capeUnlockTimes.put(capeKey, unlockTimeMillis);
    }

    /**
     * The upgrade-time getter and setter follow the same rules as the unlock-time pair, but use
     * the separate upgrade map.
     */
    @Override
    public long monkeymode$getCapeUpgradeUnlockTimeMillis(String capeKey) {
        if (capeKey == null || capeKey.isBlank()) {
            return 0L;
        }
        return this.monkeymode$capeUpgradeUnlockTimes.getOrDefault(capeKey, 0L);
    }

    @Override
    public void monkeymode$setCapeUpgradeUnlockTimeMillis(String capeKey, long unlockTimeMillis) {
        if (capeKey == null || capeKey.isBlank()) {
            return;
        }
        if (unlockTimeMillis <= 0L) {
            this.monkeymode$capeUpgradeUnlockTimes.remove(capeKey);
            return;
        }
        this.monkeymode$capeUpgradeUnlockTimes.put(capeKey, unlockTimeMillis);
    }

    /**
     * Distinguishes an explicit stored choice from the default. isCapeGlintEnabled returns true
     * both for an unset key and for a stored true, so only this method tells them apart.
     */
    @Override
    public boolean monkeymode$hasCapeGlintPreference(String capeKey) {
        return capeKey != null
                && !capeKey.isBlank()
                && this.monkeymode$capeGlintPreferences.containsKey(capeKey);
    }

    /**
     * Glint defaults to on: null, blank or unset keys return true.
     */
    @Override
    public boolean monkeymode$isCapeGlintEnabled(String capeKey) {
        if (capeKey == null || capeKey.isBlank()) {
            return true;
        }
        return this.monkeymode$capeGlintPreferences.getOrDefault(capeKey, true);
    }

    @Override
    public void monkeymode$setCapeGlintEnabled(String capeKey, boolean enabled) {
        if (capeKey == null || capeKey.isBlank()) {
            return;
        }
        this.monkeymode$capeGlintPreferences.put(capeKey, enabled);
    }

    /**
     * Favorites are looked up and stored under CapePGTier.normalize of the key, so any spelling
     * that normalizes to the same key finds the same entry. The unlock-time and glint maps, by
     * contrast, use keys exactly as given.
     */
    @Override
    public boolean monkeymode$isCapeFavorite(String capeKey) {
        if (capeKey == null || capeKey.isBlank()) {
            return false;
        }
        return this.monkeymode$favoriteCapeKeys.contains(CapePGTier.normalize(capeKey));
    }

    @Override
    public void monkeymode$setCapeFavorite(String capeKey, boolean favorite) {
        if (capeKey == null || capeKey.isBlank()) {
            return;
        }
        String normalizedCapeKey = CapePGTier.normalize(capeKey);
        if (favorite) {
            this.monkeymode$favoriteCapeKeys.add(normalizedCapeKey);
        } else {
            this.monkeymode$favoriteCapeKeys.remove(normalizedCapeKey);
        }
    }

    /**
     * Set.copyOf returns an unmodifiable copy, so callers cannot change the stored favorites
     * through the returned set.
     */
    @Override
    public Set<String> monkeymode$getFavoriteCapeKeys() {
        return Set.copyOf(this.monkeymode$favoriteCapeKeys);
    }

    /**
     * Reports whether the key is present at all, whereas getRequirementProgress returns 0 for both
     * a missing key and the default. Null or blank keys report false.
     */
    @Override
    public boolean monkeymode$hasRequirementProgress(String progressKey) {
        return progressKey != null
                && !progressKey.isBlank()
                && this.monkeymode$requirementProgress.containsKey(progressKey);
    }

    @Override
    public long monkeymode$getRequirementProgress(String progressKey) {
        if (progressKey == null || progressKey.isBlank()) {
            return 0L;
        }
        return this.monkeymode$requirementProgress.getOrDefault(progressKey, 0L);
    }

    /**
     * Setting 0 or less deletes the key. Progress keys are free-form: unlike the tier maps,
     * nothing checks them against CapePGTier, either here or on load.
     */
    @Override
    public void monkeymode$setRequirementProgress(String progressKey, long progressValue) {
        if (progressKey == null || progressKey.isBlank()) {
            return;
        }
        if (progressValue <= 0L) {
            this.monkeymode$requirementProgress.remove(progressKey);
            return;
        }
        this.monkeymode$requirementProgress.put(progressKey, progressValue);
    }

    /**
     * Amounts of 0 or less are ignored, so this never lowers a count. Map.merge inserts the amount
     * for a new key or adds it to the stored value: with 3 stored, an increment of 4 leaves 7. The
     * sum is plain long addition, so a total past Long.MAX_VALUE wraps negative, and the save step
     * then skips that entry.
     */
    @Override
    public void monkeymode$incrementRequirementProgress(String progressKey, long amount) {
        if (progressKey == null || progressKey.isBlank() || amount <= 0L) {
            return;
        }
        this.monkeymode$requirementProgress.merge(progressKey, amount, Long::sum);
    }

    /**
     * Map.copyOf gives an unmodifiable snapshot, so later changes to the progress map do not show
     * up in the returned map.
     */
    @Override
    public Map<String, Long> monkeymode$getAllRequirementProgress() {
        return Map.copyOf(this.monkeymode$requirementProgress);
    }

    /**
     * The upgrade-progress methods mirror the requirement-progress ones exactly but use a separate
     * map. The two counters for the same key never affect each other.
     */
    @Override
    public boolean monkeymode$hasUpgradeRequirementProgress(String progressKey) {
        return progressKey != null
                && !progressKey.isBlank()
                && this.monkeymode$upgradeRequirementProgress.containsKey(progressKey);
    }

    @Override
    public long monkeymode$getUpgradeRequirementProgress(String progressKey) {
        if (progressKey == null || progressKey.isBlank()) {
            return 0L;
        }
        return this.monkeymode$upgradeRequirementProgress.getOrDefault(progressKey, 0L);
    }

    @Override
    public void monkeymode$setUpgradeRequirementProgress(String progressKey, long progressValue) {
        if (progressKey == null || progressKey.isBlank()) {
            return;
        }
        if (progressValue <= 0L) {
            this.monkeymode$upgradeRequirementProgress.remove(progressKey);
            return;
        }
        this.monkeymode$upgradeRequirementProgress.put(progressKey, progressValue);
    }

    @Override
    public void monkeymode$incrementUpgradeRequirementProgress(String progressKey, long amount) {
        if (progressKey == null || progressKey.isBlank() || amount <= 0L) {
            return;
        }
        this.monkeymode$upgradeRequirementProgress.merge(progressKey, amount, Long::sum);
    }

    @Override
    public Map<String, Long> monkeymode$getAllUpgradeRequirementProgress() {
        return Map.copyOf(this.monkeymode$upgradeRequirementProgress);
    }

    /**
     * Clearing happens first, so a null source leaves this player with no unlock times. Only keys
     * from CapePGTier.allTiers() are queried, so source entries under any other key are not
     * carried over, and times of 0 or less are skipped.
     */
    @Override
    public void monkeymode$copyCapeUnlockTimesFrom(CapePGPlayerData other) {
        this.monkeymode$capeUnlockTimes.clear();
        if (other == null) {
            return;
        }
        for (CapePGTier tier : CapePGTier.allTiers()) {
            long unlockTimeMillis = other.monkeymode$getCapeUnlockTimeMillis(tier.key());
            if (unlockTimeMillis > 0L) {
                this.monkeymode$capeUnlockTimes.put(tier.key(), unlockTimeMillis);
            }
        }
    }

    /**
     * Same pattern as the unlock-time copy, applied to the upgrade map.
     */
    @Override
    public void monkeymode$copyCapeUpgradeUnlockTimesFrom(CapePGPlayerData other) {
        this.monkeymode$capeUpgradeUnlockTimes.clear();
        if (other == null) {
            return;
        }
        for (CapePGTier tier : CapePGTier.allTiers()) {
            long unlockTimeMillis = other.monkeymode$getCapeUpgradeUnlockTimeMillis(tier.key());
            if (unlockTimeMillis > 0L) {
                this.monkeymode$capeUpgradeUnlockTimes.put(tier.key(), unlockTimeMillis);
            }
        }
    }

    /**
     * Copies only tiers where the source holds an explicit choice. Without the
     * hasCapeGlintPreference check, every tier would receive the default true and become a stored
     * preference.
     */
    @Override
    public void monkeymode$copyCapeGlintPreferencesFrom(CapePGPlayerData other) {
        this.monkeymode$capeGlintPreferences.clear();
        if (other == null) {
            return;
        }
        for (CapePGTier tier : CapePGTier.allTiers()) {
            if (!other.monkeymode$hasCapeGlintPreference(tier.key())) {
                continue;
            }

            this.monkeymode$capeGlintPreferences.put(tier.key(), other.monkeymode$isCapeGlintEnabled(tier.key()));
        }
    }

    /**
     * Unlike the tier-loop copies, this walks the source's own favorites. Each key is normalized
     * and kept only when CapePGTier.fromKey recognizes it, so unrecognized keys are dropped.
     */
    @Override
    public void monkeymode$copyFavoriteCapeKeysFrom(CapePGPlayerData other) {
        this.monkeymode$favoriteCapeKeys.clear();
        if (other == null) {
            return;
        }
        for (String capeKey : other.monkeymode$getFavoriteCapeKeys()) {
            if (capeKey == null || capeKey.isBlank()) {
                continue;
            }

            String normalizedCapeKey = CapePGTier.normalize(capeKey);
            if (CapePGTier.fromKey(normalizedCapeKey).isPresent()) {
                this.monkeymode$favoriteCapeKeys.add(normalizedCapeKey);
            }
        }
    }

    /**
     * Progress is copied wholesale with putAll after clearing, with no key filtering. A null
     * source leaves the map empty.
     */
    @Override
    public void monkeymode$copyRequirementProgressFrom(CapePGPlayerData other) {
        this.monkeymode$requirementProgress.clear();
        if (other == null) {
            return;
        }
        this.monkeymode$requirementProgress.putAll(other.monkeymode$getAllRequirementProgress());
    }

    @Override
    public void monkeymode$copyUpgradeRequirementProgressFrom(CapePGPlayerData other) {
        this.monkeymode$upgradeRequirementProgress.clear();
        if (other == null) {
            return;
        }
        this.monkeymode$upgradeRequirementProgress.putAll(other.monkeymode$getAllUpgradeRequirementProgress());
    }

    /**
     * Builds key=value pairs joined by ';', skipping null or blank keys and values of 0 or less.
     * The separator is added only once the builder already holds a pair, so there is no leading or
     * trailing ';'. Example: entries k=1200 and m=0 give "k=1200". Pair order follows HashMap
     * iteration and is not fixed. To read back unchanged, keys must not contain ';' or '='.
     */
    @Unique
    private String monkeymode$serializeCapeUnlockTimes() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Long> entry : this.monkeymode$capeUnlockTimes.entrySet()) {
            if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null || entry.getValue() <= 0L) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(';');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    /**
     * Same encoding as the unlock-time serializer, applied to the upgrade map.
     */
    @Unique
    private String monkeymode$serializeCapeUpgradeUnlockTimes() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Long> entry : this.monkeymode$capeUpgradeUnlockTimes.entrySet()) {
            if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null || entry.getValue() <= 0L) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(';');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    /**
     * Each preference is written as 1 or 0: for example, k=true and m=false give "k=1;m=0" in map
     * iteration order.
     */
    @Unique
    private String monkeymode$serializeCapeGlintPreferences() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Boolean> entry : this.monkeymode$capeGlintPreferences.entrySet()) {
            if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(';');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue() ? "1" : "0");
        }
        return builder.toString();
    }

    /**
     * Favorites carry no value, so the string is just the keys joined by ';'.
     */
    @Unique
    private String monkeymode$serializeFavoriteCapeKeys() {
        StringBuilder builder = new StringBuilder();
        for (String capeKey : this.monkeymode$favoriteCapeKeys) {
            if (capeKey == null || capeKey.isBlank()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(';');
            }
            builder.append(capeKey);
        }
        return builder.toString();
    }

    /**
     * Clearing happens first, so an empty or missing string leaves no times. Each ';' piece is
     * split at its first '='. The index check skips pieces with no '=' (split is -1), an empty key
     * (split is 0) or an empty value ('=' is the last character). Example: "k=1200;=5;m=;n=x"
     * keeps only k=1200. The pieces =5 and m= fail the check, and n=x throws
     * NumberFormatException, which is swallowed so one bad piece does not stop the rest.
     */
    @Unique
    private void monkeymode$readCapeUnlockTimes(String serialized) {
        this.monkeymode$capeUnlockTimes.clear();
        if (serialized == null || serialized.isBlank()) {
            return;
        }

        for (String entry : serialized.split(";")) {
            int split = entry.indexOf('=');
            if (split <= 0 || split >= entry.length() - 1) {
                continue;
            }

            try {
                long unlockTimeMillis = Long.parseLong(entry.substring(split + 1));
                String capeKey = entry.substring(0, split);
                // Keeps only positive times whose key CapePGTier.fromKey recognizes, so k=1200
                // above survives only if k is a known tier key.
                if (unlockTimeMillis > 0L && CapePGTier.fromKey(capeKey).isPresent()) {
                    this.monkeymode$capeUnlockTimes.put(capeKey, unlockTimeMillis);
                }
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Same parsing and filtering as the unlock-time reader, applied to the upgrade map.
     */
    @Unique
    private void monkeymode$readCapeUpgradeUnlockTimes(String serialized) {
        this.monkeymode$capeUpgradeUnlockTimes.clear();
        if (serialized == null || serialized.isBlank()) {
            return;
        }

        for (String entry : serialized.split(";")) {
            int split = entry.indexOf('=');
            if (split <= 0 || split >= entry.length() - 1) {
                continue;
            }

            try {
                long unlockTimeMillis = Long.parseLong(entry.substring(split + 1));
                String capeKey = entry.substring(0, split);
                if (unlockTimeMillis > 0L && CapePGTier.fromKey(capeKey).isPresent()) {
                    this.monkeymode$capeUpgradeUnlockTimes.put(capeKey, unlockTimeMillis);
                }
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Splits pieces like the unlock-time reader and drops keys that CapePGTier.fromKey does not
     * recognize. There is no numeric parse here, so no exception can arise from the value.
     */
    @Unique
    private void monkeymode$readCapeGlintPreferences(String serialized) {
        this.monkeymode$capeGlintPreferences.clear();
        if (serialized == null || serialized.isBlank()) {
            return;
        }

        for (String entry : serialized.split(";")) {
            int split = entry.indexOf('=');
            if (split <= 0 || split >= entry.length() - 1) {
                continue;
            }

            String capeKey = entry.substring(0, split);
            if (capeKey.isBlank() || CapePGTier.fromKey(capeKey).isEmpty()) {
                continue;
            }

            String rawValue = entry.substring(split + 1).trim();
            // After trimming, only "0" or "false" in any letter case turns glint off. Anything
            // else, such as "1", "yes" or "2", turns it on. The key itself is not trimmed.
            boolean enabled = !rawValue.equals("0") && !rawValue.equalsIgnoreCase("false");
            this.monkeymode$capeGlintPreferences.put(capeKey, enabled);
        }
    }

    /**
     * Each piece is normalized before the blank and tier checks, so loaded favorites are in the
     * same normalized form that setCapeFavorite stores, and unrecognized keys are skipped.
     */
    @Unique
    private void monkeymode$readFavoriteCapeKeys(String serialized) {
        this.monkeymode$favoriteCapeKeys.clear();
        if (serialized == null || serialized.isBlank()) {
            return;
        }

        for (String entry : serialized.split(";")) {
            String normalizedCapeKey = CapePGTier.normalize(entry);
            if (normalizedCapeKey.isBlank() || CapePGTier.fromKey(normalizedCapeKey).isEmpty()) {
                continue;
            }

            this.monkeymode$favoriteCapeKeys.add(normalizedCapeKey);
        }
    }

    /**
     * Same encoding as the unlock-time serializer, applied to the requirement-progress map.
     */
    @Unique
    private String monkeymode$serializeRequirementProgress() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Long> entry : this.monkeymode$requirementProgress.entrySet()) {
            if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null || entry.getValue() <= 0L) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(';');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    @Unique
    private String monkeymode$serializeUpgradeRequirementProgress() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Long> entry : this.monkeymode$upgradeRequirementProgress.entrySet()) {
            if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null || entry.getValue() <= 0L) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(';');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    /**
     * Parsed like the unlock times, except any non-blank key is kept, with no CapePGTier check,
     * since progress keys are free-form. Example: "a=3;b=-2" keeps only a=3, because -2 is not
     * positive.
     */
    @Unique
    private void monkeymode$readRequirementProgress(String serialized) {
        this.monkeymode$requirementProgress.clear();
        if (serialized == null || serialized.isBlank()) {
            return;
        }

        for (String entry : serialized.split(";")) {
            int split = entry.indexOf('=');
            if (split <= 0 || split >= entry.length() - 1) {
                continue;
            }

            try {
                long progressValue = Long.parseLong(entry.substring(split + 1));
                String progressKey = entry.substring(0, split);
                if (progressValue > 0L && !progressKey.isBlank()) {
                    this.monkeymode$requirementProgress.put(progressKey, progressValue);
                }
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Same parsing as readRequirementProgress, applied to the upgrade-progress map.
     */
    @Unique
    private void monkeymode$readUpgradeRequirementProgress(String serialized) {
        this.monkeymode$upgradeRequirementProgress.clear();
        if (serialized == null || serialized.isBlank()) {
            return;
        }

        for (String entry : serialized.split(";")) {
            int split = entry.indexOf('=');
            if (split <= 0 || split >= entry.length() - 1) {
                continue;
            }

            try {
                long progressValue = Long.parseLong(entry.substring(split + 1));
                String progressKey = entry.substring(0, split);
                if (progressValue > 0L && !progressKey.isBlank()) {
                    this.monkeymode$upgradeRequirementProgress.put(progressKey, progressValue);
                }
            } catch (NumberFormatException ignored) {
            }
        }
    }
}
