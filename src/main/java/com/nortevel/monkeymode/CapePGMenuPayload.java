/*
 * Snapshot of one player's cape menu state, sent as a single payload. It holds flags, configured,
 * effective and focused cape keys, play time, semicolon-separated key lists and progress or
 * checklist strings. The compact constructor fills defaults so no field is null, and the is*
 * queries test membership in the key lists. A hand-written encoder and decoder carry the eighteen
 * fields in one fixed order, each with its own size limit.
 */
package com.nortevel.monkeymode;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CapePGMenuPayload(
		boolean capeEnabled,
		boolean notificationsEnabled,
		String configuredCapeKey,
		String effectiveCapeKey,
		String focusedCapeKey,
		boolean forceFocusCape,
		long playTimeTicks,
		boolean creativeMode,
		String unlockedCapeKeys,
		String lockedCapeKeys,
		String progressData,
		String upgradedCapeKeys,
		String glintEnabledCapeKeys,
		String favoriteCapeKeys,
		String upgradeProgressData,
		String stepProgressData,
		String baseChecklistData,
		String upgradeChecklistData) implements CustomPacketPayload {
	/**
	 * Checklist strings get a much larger cap than the other fields: 1024 * 1024 = 1,048,576
	 * characters, instead of 8192 or 32767.
	 */
	private static final int CHECKLIST_DATA_LIMIT = 1024 * 1024;
	public static final Type<CapePGMenuPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(CapePGMod.MOD_ID, "menu"));
	/**
	 * Wires the explicit encode and decode below, which must list the fields in the same order
	 * with the same limits.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, CapePGMenuPayload> CODEC = StreamCodec.of(
			(buffer, payload) -> encode(buffer, payload),
			CapePGMenuPayload::decode);

	public CapePGMenuPayload {
		// A null or blank configured key falls back to "auto", the same string
		// CapePGMenuActionPayload uses for automatic selection.
		configuredCapeKey = configuredCapeKey != null && !configuredCapeKey.isBlank() ? configuredCapeKey : CapePGMenuActionPayload.AUTO;
		effectiveCapeKey = effectiveCapeKey != null && !effectiveCapeKey.isBlank() ? effectiveCapeKey : CapePGTier.NONE.key();
		// This runs after the effective key is defaulted, so a missing focus uses the resolved
		// effective key. For example, null configured, effective and focused keys give "auto",
		// NONE's key and NONE's key.
		focusedCapeKey = focusedCapeKey != null && !focusedCapeKey.isBlank() ? focusedCapeKey : effectiveCapeKey;
		// Negative play time is clamped, so -5 becomes 0.
		playTimeTicks = Math.max(0L, playTimeTicks);
		// The remaining strings default to empty, which containsCapeKey treats as a list with no
		// entries.
		unlockedCapeKeys = unlockedCapeKeys == null ? "" : unlockedCapeKeys;
		lockedCapeKeys = lockedCapeKeys == null ? "" : lockedCapeKeys;
		progressData = progressData == null ? "" : progressData;
		upgradedCapeKeys = upgradedCapeKeys == null ? "" : upgradedCapeKeys;
		glintEnabledCapeKeys = glintEnabledCapeKeys == null ? "" : glintEnabledCapeKeys;
		favoriteCapeKeys = favoriteCapeKeys == null ? "" : favoriteCapeKeys;
		upgradeProgressData = upgradeProgressData == null ? "" : upgradeProgressData;
		stepProgressData = stepProgressData == null ? "" : stepProgressData;
		baseChecklistData = baseChecklistData == null ? "" : baseChecklistData;
		upgradeChecklistData = upgradeChecklistData == null ? "" : upgradeChecklistData;
	}

	@Override
	public Type<CapePGMenuPayload> type() {
		return TYPE;
	}

	/**
	 * Each of these queries checks one semicolon-separated list through containsCapeKey.
	 */
	public boolean isUnlocked(String capeKey) {
		return containsCapeKey(unlockedCapeKeys, capeKey);
	}

	public boolean isForceLocked(String capeKey) {
		return containsCapeKey(lockedCapeKeys, capeKey);
	}

	public boolean isUpgraded(String capeKey) {
		return containsCapeKey(upgradedCapeKeys, capeKey);
	}

	public boolean isGlintEnabled(String capeKey) {
		return containsCapeKey(glintEnabledCapeKeys, capeKey);
	}

	public boolean isFavorite(String capeKey) {
		return containsCapeKey(favoriteCapeKeys, capeKey);
	}

	private boolean containsCapeKey(String serializedCapeKeys, String capeKey) {
		// A null or blank key and a blank list match nothing, so the split is skipped.
		if (capeKey == null || capeKey.isBlank() || serializedCapeKeys.isBlank()) {
			return false;
		}
		// The key and each entry are normalized the same way. For the list "x;y", the key is
		// compared with "x" and then "y", and the first equal pair returns true.
		String normalizedKey = CapePGTier.normalize(capeKey);
		for (String entry : serializedCapeKeys.split(";")) {
			if (CapePGTier.normalize(entry).equals(normalizedKey)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Java evaluates arguments left to right, so this argument order is the read order and must
	 * mirror encode. Decoded values still pass through the compact constructor, so blank keys
	 * receive their defaults on arrival.
	 */
	private static CapePGMenuPayload decode(RegistryFriendlyByteBuf buffer) {
		return new CapePGMenuPayload(
				ByteBufCodecs.BOOL.decode(buffer),
				ByteBufCodecs.BOOL.decode(buffer),
				ByteBufCodecs.stringUtf8(32).decode(buffer),
				ByteBufCodecs.stringUtf8(32).decode(buffer),
				ByteBufCodecs.stringUtf8(32).decode(buffer),
				ByteBufCodecs.BOOL.decode(buffer),
				ByteBufCodecs.VAR_LONG.decode(buffer),
				ByteBufCodecs.BOOL.decode(buffer),
				ByteBufCodecs.stringUtf8(8192).decode(buffer),
				ByteBufCodecs.stringUtf8(8192).decode(buffer),
				ByteBufCodecs.stringUtf8(32767).decode(buffer),
				ByteBufCodecs.stringUtf8(8192).decode(buffer),
				ByteBufCodecs.stringUtf8(8192).decode(buffer),
				ByteBufCodecs.stringUtf8(8192).decode(buffer),
				ByteBufCodecs.stringUtf8(32767).decode(buffer),
				ByteBufCodecs.stringUtf8(32767).decode(buffer),
				ByteBufCodecs.stringUtf8(CHECKLIST_DATA_LIMIT).decode(buffer),
				ByteBufCodecs.stringUtf8(CHECKLIST_DATA_LIMIT).decode(buffer));
	}

	/**
	 * Writes the eighteen fields in record order. A field added or moved here must change decode
	 * identically. A string longer than its limit is rejected by its string codec.
	 */
	private static void encode(RegistryFriendlyByteBuf buffer, CapePGMenuPayload payload) {
		ByteBufCodecs.BOOL.encode(buffer, payload.capeEnabled());
		ByteBufCodecs.BOOL.encode(buffer, payload.notificationsEnabled());
		ByteBufCodecs.stringUtf8(32).encode(buffer, payload.configuredCapeKey());
		ByteBufCodecs.stringUtf8(32).encode(buffer, payload.effectiveCapeKey());
		ByteBufCodecs.stringUtf8(32).encode(buffer, payload.focusedCapeKey());
		ByteBufCodecs.BOOL.encode(buffer, payload.forceFocusCape());
		ByteBufCodecs.VAR_LONG.encode(buffer, payload.playTimeTicks());
		ByteBufCodecs.BOOL.encode(buffer, payload.creativeMode());
		ByteBufCodecs.stringUtf8(8192).encode(buffer, payload.unlockedCapeKeys());
		ByteBufCodecs.stringUtf8(8192).encode(buffer, payload.lockedCapeKeys());
		ByteBufCodecs.stringUtf8(32767).encode(buffer, payload.progressData());
		ByteBufCodecs.stringUtf8(8192).encode(buffer, payload.upgradedCapeKeys());
		ByteBufCodecs.stringUtf8(8192).encode(buffer, payload.glintEnabledCapeKeys());
		ByteBufCodecs.stringUtf8(8192).encode(buffer, payload.favoriteCapeKeys());
		ByteBufCodecs.stringUtf8(32767).encode(buffer, payload.upgradeProgressData());
		ByteBufCodecs.stringUtf8(32767).encode(buffer, payload.stepProgressData());
		ByteBufCodecs.stringUtf8(CHECKLIST_DATA_LIMIT).encode(buffer, payload.baseChecklistData());
		ByteBufCodecs.stringUtf8(CHECKLIST_DATA_LIMIT).encode(buffer, payload.upgradeChecklistData());
	}
}
