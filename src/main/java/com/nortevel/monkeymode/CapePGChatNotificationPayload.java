/*
 * Network payload on the chat_notification channel that announces a cape event for a named player.
 * It carries the player name (up to 64 characters), the cape key (up to 32) and an upgraded flag.
 */
package com.nortevel.monkeymode;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CapePGChatNotificationPayload(String playerName, String capeKey, boolean upgraded) implements CustomPacketPayload {
	public static final Type<CapePGChatNotificationPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(CapePGMod.MOD_ID, "chat_notification"));
	/**
	 * The argument order here is the wire order. Encoder and decoder both follow it, so reordering
	 * fields breaks compatibility with the other side.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, CapePGChatNotificationPayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.stringUtf8(64),
			CapePGChatNotificationPayload::playerName,
			ByteBufCodecs.stringUtf8(32),
			CapePGChatNotificationPayload::capeKey,
			ByteBufCodecs.BOOL,
			CapePGChatNotificationPayload::upgraded,
			CapePGChatNotificationPayload::new);

	public CapePGChatNotificationPayload {
		// Null name or key are replaced by empty strings, so the string codecs never receive null
		// when encoding.
		playerName = playerName == null ? "" : playerName;
		capeKey = capeKey == null ? "" : capeKey;
	}

	@Override
	public Type<CapePGChatNotificationPayload> type() {
		return TYPE;
	}
}
