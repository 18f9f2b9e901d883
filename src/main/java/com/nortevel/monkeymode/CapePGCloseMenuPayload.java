/*
 * Network payload on the close_menu channel that carries a single boolean. closeMenu builds the
 * instance with the flag set.
 */
package com.nortevel.monkeymode;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CapePGCloseMenuPayload(boolean close) implements CustomPacketPayload {
	public static final Type<CapePGCloseMenuPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(CapePGMod.MOD_ID, "close_menu"));
	/**
	 * Encodes as one boolean field, read back through the canonical constructor.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, CapePGCloseMenuPayload> CODEC = StreamCodec
			.composite(ByteBufCodecs.BOOL, CapePGCloseMenuPayload::close, CapePGCloseMenuPayload::new);

	/**
	 * This is the only factory here. A payload decoded with false is still accepted by the codec,
	 * so receivers get the flag as sent.
	 */
	public static CapePGCloseMenuPayload closeMenu() {
		return new CapePGCloseMenuPayload(true);
	}

	@Override
	public Type<CapePGCloseMenuPayload> type() {
		return TYPE;
	}
}
