/*
 * Network payload on the button_anchor channel that carries a chosen corner as a string of at most
 * 32 characters.
 */
package com.nortevel.monkeymode;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CapePGButtonAnchorPayload(String anchor) implements CustomPacketPayload {
	public static final Type<CapePGButtonAnchorPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(CapePGMod.MOD_ID, "button_anchor"));
	public static final StreamCodec<RegistryFriendlyByteBuf, CapePGButtonAnchorPayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.stringUtf8(32),
			CapePGButtonAnchorPayload::anchor,
			CapePGButtonAnchorPayload::new);

	public CapePGButtonAnchorPayload {
		// Runs for both locally built and decoded payloads and canonicalizes the value. For
		// example, "Bottom Left" is stored as "bottomleft", while null or unknown text becomes
		// "topleft".
		anchor = CapePGButtonAnchor.fromLabel(anchor).serializedName();
	}

	@Override
	public Type<CapePGButtonAnchorPayload> type() {
		return TYPE;
	}
}
