/*
 * A toast announcing that a cape tier was unlocked or upgraded. The toast manager calls update,
 * which plays the rarity's unlock sound once and hides the toast after a rarity-dependent time,
 * and it calls xPos and yPos, whose results are cached, then extractRenderState, which draws the
 * panel, title, tier name, unlock reason and rarity. The left panel shows a 3D preview of the
 * local player wearing the tier's cape, drawn with a cached stand-alone player entity whose skin
 * is swapped each frame. Preview coordinates come from the cached position, so the preview is
 * placed correctly only when xPos and yPos have run before drawing.
 */
package com.nortevel.monkeymode.client;

import com.nortevel.monkeymode.CapePGMod;
import com.nortevel.monkeymode.CapePGRarity;
import com.nortevel.monkeymode.CapePGTier;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.ClientAsset;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.entity.player.PlayerSkin;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class CapePGUnlockToast implements Toast {
    /**
     * Base times in milliseconds, scaled by the manager's notification time multiplier.
     */
    private static final long DEFAULT_DISPLAY_MILLIS = 5000L;
    private static final long LEGENDARY_DISPLAY_MILLIS = 13000L;

    /**
     * Returned from getToken for every instance, so the toast manager can find these toasts by
     * this token.
     */
    public static final String TOKEN = "monkey_cape_unlock";
    private static final int TOAST_WIDTH = 258;
    private static final int TOAST_HEIGHT = 72;
    private static final int TOAST_FILL_COLOR = 0xE610161B;
    private static final int TOAST_BORDER_COLOR = 0xFF63C8FF;
    private static final int TOAST_PREVIEW_FILL_COLOR = 0x88101820;
    private static final int TOAST_PREVIEW_BORDER_COLOR = 0x455F7080;
    private static final int TOAST_TEXT_PRIMARY = 0xFFFFFFFF;
    private static final int TOAST_TEXT_MUTED = 0xFFC0CCD7;
    /**
     * Preview panel bounds in toast coordinates: x from 6 to 75, y from 6 to height minus 6.
     */
    private static final int PREVIEW_LEFT = 6;
    private static final int PREVIEW_TOP = 6;
    private static final int PREVIEW_RIGHT = 75;
    /**
     * Text column to the right of the preview panel; the wrap width is 258 - 90 = 168 pixels.
     */
    private static final int TEXT_LEFT = 82;
    private static final int TITLE_TOP = 7;
    private static final int NAME_TOP = 21;
    private static final int NAME_MAX_LINES = 2;
    private static final int REASON_MAX_LINES = 2;
    private static final int TEXT_LINE_SPACING = 2;
    private static final int SECTION_SPACING = 4;
    /**
     * Identifier for tiers that have no cape texture of their own.
     */
    private static final Identifier LOCKED_CAPE_TEXTURE_ID = Identifier.fromNamespaceAndPath(CapePGMod.MOD_ID, "cape/question_mark");
    /**
     * Overlay layers forced visible in the preview, whatever the player's own settings.
     */
    private static final Set<PlayerModelPart> PREVIEW_VISIBLE_PARTS = Set.of(
            PlayerModelPart.HAT,
            PlayerModelPart.JACKET,
            PlayerModelPart.LEFT_SLEEVE,
            PlayerModelPart.RIGHT_SLEEVE,
            PlayerModelPart.LEFT_PANTS_LEG,
            PlayerModelPart.RIGHT_PANTS_LEG
    );

    private final CapePGTier tier;
    private final boolean upgraded;
    /**
     * Changes to HIDE once the display time passes and is never set back.
     */
    private Visibility visibility = Visibility.SHOW;
    private boolean playedUnlockSound;
    private PreviewRemotePlayer previewPlayer;
    /**
     * Last position reported to the toast manager, used to turn preview bounds into screen
     * coordinates.
     */
    private float lastToastX;
    private float lastToastY;

    public CapePGUnlockToast(CapePGTier tier, boolean upgraded) {
        this.tier = tier;
        this.upgraded = upgraded;
    }

    @Override
    public Visibility getWantedVisibility() {
        return this.visibility;
    }

    @Override
    public void update(ToastManager toastManager, long timeSinceVisible) {
        playUnlockSoundIfNeeded();
        // With a multiplier of 1.0, a legendary toast hides after 13000 ms and any other after
        // 5000 ms.
        if (timeSinceVisible >= getDisplayMillis() * toastManager.getNotificationDisplayTimeMultiplier()) {
            this.visibility = Visibility.HIDE;
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long timeSinceVisible) {
        Minecraft minecraft = Minecraft.getInstance();
        graphics.fill(0, 0, width(), height(), TOAST_FILL_COLOR);
        graphics.outline(0, 0, width(), height(), TOAST_BORDER_COLOR);
        graphics.fill(PREVIEW_LEFT, PREVIEW_TOP, PREVIEW_RIGHT, height() - 6, TOAST_PREVIEW_FILL_COLOR);
        // fill takes corner coordinates but outline takes a size, so 69 wide and 60 tall trace the
        // same box as the fill, 6..75 by 6..66.
        graphics.outline(PREVIEW_LEFT, PREVIEW_TOP, PREVIEW_RIGHT - PREVIEW_LEFT, height() - 12, TOAST_PREVIEW_BORDER_COLOR);
        graphics.fill(0, 0, 4, height(), TOAST_BORDER_COLOR);

        // Upgrades get a gold title; unlocks reuse the border colour.
        int titleColor = upgraded ? 0xFFFFE38A : TOAST_BORDER_COLOR;
        graphics.text(font, Component.literal(upgraded ? "Cape Upgraded!" : "Cape Unlocked!").withStyle(ChatFormatting.BOLD).withColor(titleColor), TEXT_LEFT, TITLE_TOP, titleColor, false);

        int textWidth = width() - 90;
        int nameColor = getAnimatedNameColor(timeSinceVisible);
        Component nameComponent = Component.literal(this.tier.displayName())
                .withStyle(style -> style.withColor(nameColor).withBold(true))
                .append(Component.literal(" Cape").withStyle(ChatFormatting.WHITE));
        List<FormattedCharSequence> nameLines = font.split(nameComponent, textWidth);
        // At most two lines; any further wrapped lines are dropped.
        int nameLineCount = Math.min(NAME_MAX_LINES, nameLines.size());
        int currentY = NAME_TOP;
        for (int lineIndex = 0; lineIndex < nameLineCount; lineIndex++) {
            graphics.text(font, nameLines.get(lineIndex), TEXT_LEFT, currentY, TOAST_TEXT_PRIMARY);
            currentY += font.lineHeight + TEXT_LINE_SPACING;
        }

        // Each loop leaves a trailing 2-pixel line gap; this widens it to the 4-pixel section gap,
        // so after one name line the reason starts at 21 + lineHeight + 4.
        currentY += SECTION_SPACING - TEXT_LINE_SPACING;
        List<FormattedCharSequence> unlockReasonLines = font.split(Component.literal(buildUnlockReason()).withStyle(ChatFormatting.GRAY), textWidth);
        int unlockReasonLineCount = Math.min(REASON_MAX_LINES, unlockReasonLines.size());
        for (int lineIndex = 0; lineIndex < unlockReasonLineCount; lineIndex++) {
            graphics.text(font, unlockReasonLines.get(lineIndex), TEXT_LEFT, currentY, TOAST_TEXT_MUTED);
            currentY += font.lineHeight + TEXT_LINE_SPACING;
        }

        currentY += SECTION_SPACING - TEXT_LINE_SPACING;
        graphics.text(
                font,
                Component.literal(this.tier.rarity().displayName())
                        .withStyle(style -> style.withBold(true).withColor(this.tier.rarity().textColor())),
                TEXT_LEFT,
                currentY,
                this.tier.rarity().textColor()
        );

        // Without a local player the text is still drawn but the preview is skipped.
        if (minecraft.player == null) {
            return;
        }

        // Preview box 8..72 by 7..65, one pixel inside the panel.
        renderCapePreview(graphics, minecraft, 8, 7, 72, height() - 7);
    }

    @Override
    public int width() {
        return TOAST_WIDTH;
    }

    @Override
    public int height() {
        return TOAST_HEIGHT;
    }

    @Override
    public float xPos(int screenWidth, float visiblePortion) {
        // visiblePortion slides the toast in from the right: at 0 it sits at screenWidth, off
        // screen; at 1 it sits at screenWidth - 258.
        this.lastToastX = screenWidth - width() * visiblePortion;
        return this.lastToastX;
    }

    @Override
    public float yPos(int slotIndex) {
        this.lastToastY = Toast.super.yPos(slotIndex);
        return this.lastToastY;
    }

    @Override
    public Object getToken() {
        return TOKEN;
    }

    private void renderCapePreview(GuiGraphicsExtractor graphics, Minecraft minecraft, int left, int top, int right, int bottom) {
        PreviewRemotePlayer previewPlayer = getPreviewPlayer(minecraft);
        PlayerSkin previewSkin = getPreviewSkin(minecraft);
        // Both are null when there is no player or no client level.
        if (previewPlayer == null || previewSkin == null) {
            return;
        }

        // Set every frame because getPreviewSkin builds a new skin on each call.
        previewPlayer.setPreviewSkin(previewSkin);

        int absoluteLeft = Math.round(this.lastToastX) + left;
        int absoluteTop = Math.round(this.lastToastY) + top;
        int absoluteRight = Math.round(this.lastToastX) + right;
        int absoluteBottom = Math.round(this.lastToastY) + bottom;
        int width = absoluteRight - absoluteLeft;
        int height = absoluteBottom - absoluteTop;
        // For the 64x58 box, insets are round(6.4)=6 on each side, round(1.74)=2 at the top and
        // round(4.06)=4 at the bottom, leaving 52x52 for the body; each inset is at least 1.
        int insetX = Math.max(1, Math.round(width * 0.10F));
        int insetTop = Math.max(1, Math.round(height * 0.03F));
        int insetBottom = Math.max(1, Math.round(height * 0.07F));
        int bodyLeft = absoluteLeft + insetX;
        int bodyRight = absoluteRight - insetX;
        int bodyTop = absoluteTop + insetTop;
        int bodyBottom = absoluteBottom - insetBottom;
        // Size 18, body turned 180 degrees, head straight, tilted 4 degrees, and the view turned
        // by pi.
        renderPreviewEntity(graphics, previewPlayer, 18, bodyLeft, bodyTop, bodyRight, bodyBottom, 180.0F, 0.0F, 4.0F, (float) Math.PI);
    }

    private PlayerSkin getPreviewSkin(Minecraft minecraft) {
        // The body texture, model and secure flag come from the local player; only the cape
        // changes.
        PlayerSkin baseSkin = minecraft.player == null ? null : minecraft.player.getSkin();
        if (baseSkin == null) {
            return null;
        }

        ClientAsset.Texture capeTexture = this.tier.texture();
        if (capeTexture == null) {
            // A tier without a texture gets an asset pairing the question-mark identifier with the
            // tier's preview texture path.
            capeTexture = new PreviewTextureAsset(LOCKED_CAPE_TEXTURE_ID, this.tier.previewTextureId());
        }
        capeTexture = CapePGClientState.createCapeTexture(capeTexture, isPreviewGlintEnabled());
        // The same texture fills both the cape and the elytra slots.
        return new PlayerSkin(baseSkin.body(), capeTexture, capeTexture, baseSkin.model(), baseSkin.secure());
    }

    private PreviewRemotePlayer getPreviewPlayer(Minecraft minecraft) {
        if (minecraft.player == null || !(minecraft.level instanceof ClientLevel clientLevel)) {
            return null;
        }

        // Reused while the level is the same; entering another level builds a new entity.
        if (this.previewPlayer != null && this.previewPlayer.level() == clientLevel) {
            return this.previewPlayer;
        }

        GameProfile profile = minecraft.player.getGameProfile();
        this.previewPlayer = new PreviewRemotePlayer(clientLevel, profile);
        assignPreviewEntityId(this.previewPlayer, "toast-preview:" + profile);
        return this.previewPlayer;
    }

    private void assignPreviewEntityId(Entity entity, String key) {
        if (entity == null || key == null || key.isBlank()) {
            return;
        }

        // floorMod keeps negative hashes in 0..999999, so ids fall in 3,000,000..3,999,999, and
        // the same profile text always gives the same id.
        int stableId = 3_000_000 + Math.floorMod(key.hashCode(), 1_000_000);
        entity.setId(stableId);
    }

    private void renderPreviewEntity(GuiGraphicsExtractor graphics, LivingEntity entity, int size, int left, int top, int right, int bottom, float bodyYaw, float headYaw, float headPitch, float viewRotationY) {
        Minecraft minecraft = Minecraft.getInstance();
        EntityRenderer renderer = minecraft.getEntityRenderDispatcher().getRenderer(entity);
        EntityRenderState renderState = renderer.createRenderState(entity, 1.0F);
        // Shadow and outline are cleared so only the model is drawn.
        renderState.shadowPieces.clear();
        renderState.outlineColor = 0;
        if (renderState instanceof LivingEntityRenderState livingState) {
            livingState.bodyRot = bodyYaw;
            livingState.yRot = headYaw;
            livingState.xRot = 0.0F;
            // Undoing the entity scale: a scale of 0.5 with a box height of 0.9 becomes height 1.8
            // at scale 1.
            livingState.boundingBoxWidth /= livingState.scale;
            livingState.boundingBoxHeight /= livingState.scale;
            livingState.scale = 1.0F;
        }

        // Lifts the model by half its height so its middle sits at the box centre.
        Vector3f translation = new Vector3f(0.0F, renderState.boundingBoxHeight / 2.0F, 0.0F);
        // The Z turn puts the model upright in screen space, where y grows downward.
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI).rotateY(viewRotationY);
        Quaternionf xRotation = new Quaternionf().rotateX((float) Math.toRadians(-headPitch));
        graphics.entity(renderState, size, translation, rotation, xRotation, left, top, right, bottom);
    }

    private void playUnlockSoundIfNeeded() {
        if (this.playedUnlockSound) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // Returns without setting the flag, so the sound is tried again on the next update.
        if (minecraft == null) {
            return;
        }

        SoundEvent sound = getUnlockSound();
        float volume = getUnlockSoundVolume();
        if (sound != null && volume > 0.0F) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0F, volume));
        }
        // Set even when the sound is missing or muted, so raising the volume later in the toast's
        // life plays nothing.
        this.playedUnlockSound = true;
    }

    private long getDisplayMillis() {
        return this.tier.rarity() == CapePGRarity.LEGENDARY ? LEGENDARY_DISPLAY_MILLIS : DEFAULT_DISPLAY_MILLIS;
    }

    private SoundEvent getUnlockSound() {
        return CapePGUnlockSoundHelper.soundFor(this.tier.rarity());
    }

    private float getUnlockSoundVolume() {
        return CapePGUnlockSoundHelper.volumeFor(this.tier.rarity());
    }

    private String buildUnlockReason() {
        // The upgrade hint wins only when the tier has an upgrade stage; otherwise the normal
        // reason is used.
        if (this.upgraded && this.tier.hasUpgradeStage()) {
            return this.tier.upgradeStage().unlockHint();
        }

        if (!this.tier.usesPlayTimeUnlock()) {
            return this.tier.unlockHint();
        }

        long requiredHours = this.tier.requiredHours();
        // 1 gives "Reached 1 hour played"; 10 gives "Reached 10 hours played".
        String hourLabel = requiredHours == 1L ? "hour" : "hours";
        return "Reached " + requiredHours + " " + hourLabel + " played";
    }

    private boolean isPreviewGlintEnabled() {
        // Glint comes either from the tier itself or, for an upgrade, from its upgrade stage.
        return this.tier.hasStaticGlint()
                || (this.upgraded && this.tier.hasUpgradeStage() && this.tier.upgradeStage().grantsGlint());
    }

    private int getAnimatedNameColor(long timeSinceVisible) {
        int baseColor = this.tier.rarity().textColor();
        if (!this.upgraded) {
            return baseColor;
        }

        // Pulse runs 0..1 with a period of about 2π·145 ≈ 911 ms, so the blend amount swings
        // between 0.28 and 0.86.
        float pulse = (float) ((Math.sin(timeSinceVisible / 145.0D) + 1.0D) * 0.5D);
        return blendColors(baseColor, 0xFFFDF3B3, 0.28F + pulse * 0.58F);
    }

    private int blendColors(int leftColor, int rightColor, float amount) {
        // Per-channel linear blend with rounding; halfway between 0x00 and 0xFF gives round(127.5)
        // = 128.
        float clamped = Math.max(0.0F, Math.min(1.0F, amount));
        int leftAlpha = (leftColor >>> 24) & 0xFF;
        int leftRed = (leftColor >>> 16) & 0xFF;
        int leftGreen = (leftColor >>> 8) & 0xFF;
        int leftBlue = leftColor & 0xFF;

        int rightAlpha = (rightColor >>> 24) & 0xFF;
        int rightRed = (rightColor >>> 16) & 0xFF;
        int rightGreen = (rightColor >>> 8) & 0xFF;
        int rightBlue = rightColor & 0xFF;

        int alpha = Math.round(leftAlpha + (rightAlpha - leftAlpha) * clamped);
        int red = Math.round(leftRed + (rightRed - leftRed) * clamped);
        int green = Math.round(leftGreen + (rightGreen - leftGreen) * clamped);
        int blue = Math.round(leftBlue + (rightBlue - leftBlue) * clamped);
        // An alpha of 0x80 or more makes the packed int negative, which is still valid ARGB.
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Its id and texturePath accessors provide the ClientAsset.Texture methods.
     */
    private record PreviewTextureAsset(Identifier id, Identifier texturePath) implements ClientAsset.Texture {
    }

    /**
     * A player entity that never joins the world; it only carries the swapped skin and forced
     * model parts for the preview.
     */
    private static final class PreviewRemotePlayer extends RemotePlayer {
        private PlayerSkin previewSkin;

        private PreviewRemotePlayer(ClientLevel level, GameProfile profile) {
            super(level, profile);
        }

        private void setPreviewSkin(PlayerSkin previewSkin) {
            this.previewSkin = previewSkin;
        }

        @Override
        public PlayerSkin getSkin() {
            // Falls back to the real skin until a preview skin is set.
            return this.previewSkin != null ? this.previewSkin : super.getSkin();
        }

        @Override
        public boolean isModelPartShown(PlayerModelPart part) {
            if (part == PlayerModelPart.CAPE) {
                // The cape shows only when a preview skin with a cape is set.
                return this.previewSkin != null && this.previewSkin.cape() != null;
            }

            // Forced layers are added to whatever the base entity already reports as shown.
            return PREVIEW_VISIBLE_PARTS.contains(part) || super.isModelPartShown(part);
        }
    }
}
