/*
 * Four cape rarity levels, each pairing a display name with a chat formatting color and an int
 * text color, plus a parser from loose labels.
 */
package com.nortevel.monkeymode;

import net.minecraft.ChatFormatting;

public enum CapePGRarity {
	COMMON("Common", ChatFormatting.WHITE, 0xFFF7F7F7), RARE("Rare", ChatFormatting.AQUA, 0xFF7EE0FF), EPIC("Epic", ChatFormatting.LIGHT_PURPLE,
			0xFFD17BFF), LEGENDARY("Legendary", ChatFormatting.GOLD, 0xFFFFD76A);

	private final String displayName;
	private final ChatFormatting chatFormatting;
	private final int textColor;

	CapePGRarity(String displayName, ChatFormatting chatFormatting, int textColor) {
		this.displayName = displayName;
		this.chatFormatting = chatFormatting;
		this.textColor = textColor;
	}

	public String displayName() {
		return displayName;
	}

	public ChatFormatting chatFormatting() {
		return chatFormatting;
	}

	public int textColor() {
		return textColor;
	}

	public static CapePGRarity fromLabel(String rawLabel) {
		// Uses the same normalization as cape keys, so the case labels below must match its
		// output.
		String normalized = CapePGTier.normalize(rawLabel);
		return switch (normalized) {
			case "common" -> COMMON;
			case "rare" -> RARE;
			case "epic" -> EPIC;
			case "legendary" -> LEGENDARY;
			// A label that does not normalize to one of the four names falls back to COMMON, so
			// parsing never fails.
			default -> COMMON;
		};
	}
}
