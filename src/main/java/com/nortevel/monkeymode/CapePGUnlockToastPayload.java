/*
 * Tells a client that a cape was unlocked or upgraded, carrying the cape key and an upgraded flag.
 * The codec writes the key (capped at 32 characters) and then the boolean, and decoding reads them
 * back in that order.
 */
package com.nortevel.monkeymode;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CapePGUnlockToastPayload(String capeKey, boolean upgraded) implements CustomPacketPayload {
    public static final Type<CapePGUnlockToastPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath(CapePGMod.MOD_ID, "unlock_toast"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CapePGUnlockToastPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(32),
            CapePGUnlockToastPayload::capeKey,
            ByteBufCodecs.BOOL,
            CapePGUnlockToastPayload::upgraded,
            CapePGUnlockToastPayload::new
    );

    public CapePGUnlockToastPayload {
        // A null key is replaced with "", so the codec always has a string to write.
        capeKey = capeKey == null ? "" : capeKey;
    }

    @Override
    public Type<CapePGUnlockToastPayload> type() {
        return TYPE;
    }
}
