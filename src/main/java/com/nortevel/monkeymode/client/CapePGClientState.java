/*
 * Tracks, by player UUID, which progression cape the client should draw, mixing server-synced
 * state with temporary preview overrides. Network receivers fill PLAYER_CAPES and the button
 * anchor option on the client thread. applyMonkeyCape then rewrites a PlayerSkin, preferring a
 * preview entry over the synced one and recording the skin it was given. Preview entries live only
 * while withPreviewCape runs its action. All three maps are cleared on join and on disconnect.
 * Cape textures are wrapped in a record that carries a glint flag, which renderers can read back
 * through hasCapeGlint.
 */
package com.nortevel.monkeymode.client;

import com.nortevel.monkeymode.CapePGButtonAnchor;
import com.nortevel.monkeymode.CapePGButtonAnchorPayload;
import com.nortevel.monkeymode.CapePGStatePayload;
import com.nortevel.monkeymode.CapePGTier;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

public final class CapePGClientState {
    /**
     * Server-synced capes; applyPayload stores only tiers that draw a visible cape.
     */
    private static final Map<UUID, PreviewCapeState> PLAYER_CAPES = new ConcurrentHashMap<>();
    private static final Map<UUID, PreviewCapeState> PREVIEW_CAPES = new ConcurrentHashMap<>();
    /**
     * The last skin passed into applyMonkeyCape for each player, kept unmodified so
     * getOriginalSkin can return it.
     */
    private static final Map<UUID, PlayerSkin> ORIGINAL_SKINS = new ConcurrentHashMap<>();

    private CapePGClientState() {
    }

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(CapePGButtonAnchorPayload.TYPE, (payload, context) -> {
            // execute hands the work to the client thread before the options are changed and the
            // file is written.
            context.client().execute(() -> CapePGClientOptions.setInventoryButtonAnchor(CapePGButtonAnchor.fromLabel(payload.anchor())));
        });

        ClientPlayNetworking.registerGlobalReceiver(CapePGStatePayload.TYPE, (payload, context) -> {
            context.client().execute(() -> applyPayload(payload));
        });

        // Clearing on both join and disconnect keeps capes and stored skins from carrying over
        // between connections.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> clear());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clear());
    }

    public static PlayerSkin applyMonkeyCape(UUID playerId, PlayerSkin originalSkin) {
        // Recorded before the cape lookup, so the original skin is available even for players who
        // have no cape.
        ORIGINAL_SKINS.put(playerId, originalSkin);
        // A preview cape takes priority over the cape synced from the server.
        PreviewCapeState previewState = PREVIEW_CAPES.get(playerId);
        if (previewState == null) {
            previewState = PLAYER_CAPES.get(playerId);
        }
        if (previewState == null) {
            return originalSkin;
        }

        CapePGTier tier = previewState.capeTier();
        // Glint is shown if the tier has a static glint or the stored state turns it on.
        ClientAsset.Texture capeTexture = createCapeTexture(tier.texture(), tier.hasStaticGlint() || previewState.glintEnabled());
        ClientAsset.Texture elytraTexture = tier.elytraTexture();
        // Body, model and secure are copied as they are. Cape and elytra are replaced only for
        // visible tiers, and otherwise the original ones are kept.
        return new PlayerSkin(
                originalSkin.body(),
                tier.isVisibleMonkeyCape() ? capeTexture : originalSkin.cape(),
                tier.isVisibleMonkeyCape() ? elytraTexture : originalSkin.elytra(),
                originalSkin.model(),
                originalSkin.secure()
        );
    }

    public static PlayerSkin getOriginalSkin(UUID playerId) {
        return playerId == null ? null : ORIGINAL_SKINS.get(playerId);
    }

    private static void applyPayload(CapePGStatePayload payload) {
        // An unknown key maps to NONE, which is not visible, so it removes the player's synced
        // cape.
        CapePGTier tier = CapePGTier.fromKey(payload.capeKey()).orElse(CapePGTier.NONE);
        if (!tier.isVisibleMonkeyCape()) {
            PLAYER_CAPES.remove(payload.playerId());
            return;
        }
        PLAYER_CAPES.put(payload.playerId(), new PreviewCapeState(tier, payload.glintEnabled()));
    }

    public static void withPreviewCape(UUID playerId, CapePGTier capeTier, Runnable action) {
        withPreviewCape(playerId, capeTier, false, action);
    }

    /**
     * A null player runs the action with no override. A null tier removes any preview, so the
     * synced cape shows during the action. The finally block removes the entry even if the action
     * throws, and it does not restore an earlier preview, so a nested call also wipes the outer
     * call's override.
     */
    public static void withPreviewCape(UUID playerId, CapePGTier capeTier, boolean glintEnabled, Runnable action) {
        if (playerId == null) {
            action.run();
            return;
        }
        if (capeTier == null) {
            PREVIEW_CAPES.remove(playerId);
        } else {
            PREVIEW_CAPES.put(playerId, new PreviewCapeState(capeTier, glintEnabled));
        }
        try {
            action.run();
        } finally {
            PREVIEW_CAPES.remove(playerId);
        }
    }

    private static void clear() {
        PLAYER_CAPES.clear();
        PREVIEW_CAPES.clear();
        ORIGINAL_SKINS.clear();
    }

    /**
     * Only textures made by createCapeTexture can report glint; any other texture gives false.
     */
    public static boolean hasCapeGlint(ClientAsset.Texture texture) {
        return texture instanceof GlintAwareTexture glintAwareTexture && glintAwareTexture.glintEnabled();
    }

    /**
     * Null passes straight through, an existing wrapper is reused through withGlint, and any other
     * texture is copied into a wrapper with the same id and path.
     */
    public static ClientAsset.Texture createCapeTexture(ClientAsset.Texture texture, boolean glintEnabled) {
        if (texture == null) {
            return null;
        }
        if (texture instanceof GlintAwareTexture glintAwareTexture) {
            return glintAwareTexture.withGlint(glintEnabled);
        }
        return new GlintAwareTexture(texture.id(), texture.texturePath(), glintEnabled);
    }

    private record PreviewCapeState(CapePGTier capeTier, boolean glintEnabled) {
    }

    private record GlintAwareTexture(
            Identifier id,
            Identifier texturePath,
            boolean glintEnabled
    ) implements ClientAsset.Texture {
        private GlintAwareTexture withGlint(boolean enabled) {
            // Returns the same instance when the flag already matches, so no new record is
            // created.
            return glintEnabled == enabled ? this : new GlintAwareTexture(id, texturePath, enabled);
        }
    }
}
