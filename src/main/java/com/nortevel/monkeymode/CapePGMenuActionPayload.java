/*
 * Network payload for a menu action: an action name from the constants below plus a cape key, each
 * limited to 32 characters. The global factories (enable, disable, autoSelect) send an empty key,
 * and the per-cape factories send the tier's key. The three toggle factories also accept a null
 * tier and then send an empty key.
 */
package com.nortevel.monkeymode;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CapePGMenuActionPayload(String action, String capeKey) implements CustomPacketPayload {
	/**
	 * Action names travel as plain strings, so changing a value changes what the receiving side
	 * must match.
	 */
	public static final String ENABLE = "enable";
	public static final String DISABLE = "disable";
	public static final String AUTO = "auto";
	public static final String FOCUS = "focus";
	public static final String SELECT = "select";
	public static final String TOGGLE_NOTIFICATIONS = "toggle_notifications";
	public static final String TOGGLE_GLINT = "toggle_glint";
	public static final String TOGGLE_FAVORITE = "toggle_favorite";

	public static final Type<CapePGMenuActionPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(CapePGMod.MOD_ID, "menu_action"));
	public static final StreamCodec<RegistryFriendlyByteBuf, CapePGMenuActionPayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.stringUtf8(32),
			CapePGMenuActionPayload::action,
			ByteBufCodecs.stringUtf8(32),
			CapePGMenuActionPayload::capeKey,
			CapePGMenuActionPayload::new);

	public CapePGMenuActionPayload {
		// Null action or key become empty strings, so encoding never meets null. An empty key is
		// what the global factories send.
		action = action == null ? "" : action;
		capeKey = capeKey == null ? "" : capeKey;
	}

	public static CapePGMenuActionPayload enable() {
		return new CapePGMenuActionPayload(ENABLE, "");
	}

	public static CapePGMenuActionPayload disable() {
		return new CapePGMenuActionPayload(DISABLE, "");
	}

	public static CapePGMenuActionPayload autoSelect() {
		return new CapePGMenuActionPayload(AUTO, "");
	}

	/**
	 * Unlike the toggle factories, focus and select call tier.key() directly, so they need a
	 * non-null tier.
	 */
	public static CapePGMenuActionPayload focus(CapePGTier tier) {
		return new CapePGMenuActionPayload(FOCUS, tier.key());
	}

	public static CapePGMenuActionPayload select(CapePGTier tier) {
		return new CapePGMenuActionPayload(SELECT, tier.key());
	}

	/**
	 * A null tier yields an empty key. For example, toggleNotifications(null) gives
	 * ("toggle_notifications", "").
	 */
	public static CapePGMenuActionPayload toggleNotifications(CapePGTier tier) {
		return new CapePGMenuActionPayload(TOGGLE_NOTIFICATIONS, tier == null ? "" : tier.key());
	}

	public static CapePGMenuActionPayload toggleGlint(CapePGTier tier) {
		return new CapePGMenuActionPayload(TOGGLE_GLINT, tier == null ? "" : tier.key());
	}

	public static CapePGMenuActionPayload toggleFavorite(CapePGTier tier) {
		return new CapePGMenuActionPayload(TOGGLE_FAVORITE, tier == null ? "" : tier.key());
	}

	@Override
	public Type<CapePGMenuActionPayload> type() {
		return TYPE;
	}
}
