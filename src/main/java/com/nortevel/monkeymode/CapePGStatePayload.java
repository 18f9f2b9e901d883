/*
 * Carries one player's chosen cape key and glint flag as a custom network payload. The codec
 * writes the UUID, then the key, then the boolean, and decoding reads them back in that same order
 * into the constructor.
 */
package com.nortevel.monkeymode;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CapePGStatePayload(UUID playerId, String capeKey, boolean glintEnabled) implements CustomPacketPayload {
    public static final Type<CapePGStatePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(CapePGMod.MOD_ID, "cape_state"));
    /**
     * stringUtf8(32) caps the cape key at 32 characters on the wire, so every tier key sent in
     * this payload has to fit within that length.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CapePGStatePayload> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC,
            CapePGStatePayload::playerId,
            ByteBufCodecs.stringUtf8(32),
            CapePGStatePayload::capeKey,
            ByteBufCodecs.BOOL,
            CapePGStatePayload::glintEnabled,
            CapePGStatePayload::new
    );

    @Override
    public Type<CapePGStatePayload> type() {
        return TYPE;
    }
}
