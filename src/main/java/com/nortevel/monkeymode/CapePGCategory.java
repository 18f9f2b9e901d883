/*
 * Lists the groups capes are filtered by, each with a display label, and maps free-form labels,
 * including several aliases, to a group.
 */
package com.nortevel.monkeymode;

public enum CapePGCategory {
	ALL("All"), GENERAL("General"), TIME("Time Played"), MOBS("Mobs"), ADVANCEMENTS("Advancements"), UPGRADABLE("Upgradable");

	private final String displayName;

	CapePGCategory(String displayName) {
		this.displayName = displayName;
	}

	public String displayName() {
		return displayName;
	}

	public static CapePGCategory fromLabel(String rawLabel) {
		// Uses the same normalization as cape keys, so the case labels below must match that
		// normalized form.
		String normalized = CapePGTier.normalize(rawLabel);
		return switch (normalized) {
			case "all" -> ALL;
			case "upgradable", "upgrade", "upgrades" -> UPGRADABLE;
			case "time", "timeplayed" -> TIME;
			case "mobs", "mob" -> MOBS;
			case "advancement", "advancements" -> ADVANCEMENTS;
			// "misc", "farm" and any unrecognized label all fall back to GENERAL, so parsing never
			// fails.
			case "general", "misc", "farm" -> GENERAL;
			default -> GENERAL;
		};
	}
}
