/*
 * Contract for per-player cape progression state. It covers a cape override, enabled and
 * notification flags, an announcement flag, the last synced cape key and notified hours, and a
 * play time override. It also covers per-cape unlock and upgrade times, per-cape glint and
 * favorite choices, and two requirement progress maps, base and upgrade. The copy methods read
 * from another holder of the same contract into this one.
 */
package com.nortevel.monkeymode;

import java.util.Map;
import java.util.Set;

/**
 * Access to the per-player cape progression state.
 */
public interface CapePGPlayerData {
	String monkeymode$getCapeOverride();

	void monkeymode$setCapeOverride(String capeOverride);

	boolean monkeymode$isCapeEnabled();

	void monkeymode$setCapeEnabled(boolean enabled);

	boolean monkeymode$hasTopLevelAnnouncement();

	void monkeymode$setTopLevelAnnouncement(boolean announced);

	boolean monkeymode$hasCapeUnlockNotificationsEnabled();

	void monkeymode$setCapeUnlockNotificationsEnabled(boolean enabled);

	String monkeymode$getLastSyncedCapeKey();

	void monkeymode$setLastSyncedCapeKey(String capeKey);

	long monkeymode$getLastUnlockNotifiedHours();

	void monkeymode$setLastUnlockNotifiedHours(long hours);

	long monkeymode$getPlayTimeOverrideTicks();

	void monkeymode$setPlayTimeOverrideTicks(long ticks);

	long monkeymode$getCapeUnlockTimeMillis(String capeKey);

	void monkeymode$setCapeUnlockTimeMillis(String capeKey, long timeMillis);

	long monkeymode$getCapeUpgradeUnlockTimeMillis(String capeKey);

	void monkeymode$setCapeUpgradeUnlockTimeMillis(String capeKey, long timeMillis);

	/**
	 * The has-check is separate from the enabled value for the same cape key.
	 */
	boolean monkeymode$hasCapeGlintPreference(String capeKey);

	boolean monkeymode$isCapeGlintEnabled(String capeKey);

	void monkeymode$setCapeGlintEnabled(String capeKey, boolean enabled);

	boolean monkeymode$isCapeFavorite(String capeKey);

	void monkeymode$setCapeFavorite(String capeKey, boolean favorite);

	Set<String> monkeymode$getFavoriteCapeKeys();

	boolean monkeymode$hasRequirementProgress(String requirementKey);

	long monkeymode$getRequirementProgress(String requirementKey);

	void monkeymode$setRequirementProgress(String requirementKey, long progress);

	/**
	 * Increments take a delta rather than a new total, so callers need not read the current value
	 * first.
	 */
	void monkeymode$incrementRequirementProgress(String requirementKey, long delta);

	Map<String, Long> monkeymode$getAllRequirementProgress();

	boolean monkeymode$hasUpgradeRequirementProgress(String requirementKey);

	long monkeymode$getUpgradeRequirementProgress(String requirementKey);

	void monkeymode$setUpgradeRequirementProgress(String requirementKey, long progress);

	void monkeymode$incrementUpgradeRequirementProgress(String requirementKey, long delta);

	Map<String, Long> monkeymode$getAllUpgradeRequirementProgress();

	/**
	 * The six copy methods cover only the keyed collections. Scalar state such as the override,
	 * flags and play time override has no copy method here.
	 */
	void monkeymode$copyCapeUnlockTimesFrom(CapePGPlayerData source);

	void monkeymode$copyCapeUpgradeUnlockTimesFrom(CapePGPlayerData source);

	void monkeymode$copyCapeGlintPreferencesFrom(CapePGPlayerData source);

	void monkeymode$copyFavoriteCapeKeysFrom(CapePGPlayerData source);

	void monkeymode$copyRequirementProgressFrom(CapePGPlayerData source);

	void monkeymode$copyUpgradeRequirementProgressFrom(CapePGPlayerData source);
}
