/*
 * Names the four screen corners a button can be anchored to. Each corner has a compact serialized
 * name and a display label, and fromLabel parses loose text back into a corner.
 */
package com.nortevel.monkeymode;

import java.util.Locale;

public enum CapePGButtonAnchor {
	TOP_LEFT("topleft", "Top Left"), TOP_RIGHT("topright", "Top Right"), BOTTOM_LEFT("bottomleft", "Bottom Left"), BOTTOM_RIGHT(
			"bottomright", "Bottom Right");

	private final String serializedName;
	private final String displayName;

	CapePGButtonAnchor(String serializedName, String displayName) {
		this.serializedName = serializedName;
		this.displayName = displayName;
	}

	public String serializedName() {
		return serializedName;
	}

	public String displayName() {
		return displayName;
	}

	public static CapePGButtonAnchor fromLabel(String rawValue) {
		// Null becomes empty, then the text is lowercased and every non-letter run is removed, so
		// "Top-Right" or " TOP RIGHT " both become "topright".
		String normalized = rawValue == null ? "" : rawValue.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z]+", "");
		return switch (normalized) {
			case "topright" -> TOP_RIGHT;
			case "bottomleft" -> BOTTOM_LEFT;
			case "bottomright" -> BOTTOM_RIGHT;
			// "topleft", empty text and any unrecognized label all land here, so parsing never
			// fails.
			default -> TOP_LEFT;
		};
	}
}
