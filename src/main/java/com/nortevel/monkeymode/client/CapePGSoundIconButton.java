/*
 * A 20x20 button that starts or stops the sound preview for one rarity through
 * CapePGSoundPreviewController. Each frame it asks the controller whether that rarity is playing,
 * then chooses the tooltip wording and draws either a filled stop square or a stepped play shape
 * over the default button sprite. Narration reads the fixed "Preview" label, whatever the current
 * state.
 */
package com.nortevel.monkeymode.client;

import com.nortevel.monkeymode.CapePGRarity;

import java.time.Duration;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

final class CapePGSoundIconButton extends AbstractButton {
    private static final int ICON_COLOR = 0xFFF6F6F6;

    private final CapePGRarity rarity;

    CapePGSoundIconButton(CapePGRarity rarity) {
        // Created at the origin with a fixed 20x20 size, so its position has to be set before it
        // shows in the right place.
        super(0, 0, 20, 20, Component.literal("Preview"));
        this.rarity = rarity;
        setTooltipDelay(Duration.ofMillis(100));
    }

    @Override
    public void onPress(InputWithModifiers input) {
        CapePGSoundPreviewController.toggle(rarity);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractDefaultSprite(graphics);
        // Queried on every frame rather than cached, because isPlaying drops a preview that has
        // ended on its own, so the icon goes back to play on the next frame.
        boolean playing = CapePGSoundPreviewController.isPlaying(rarity);
        // Rebuilt each frame so the wording follows the same state as the icon.
        setTooltip(Tooltip.create(Component.literal(playing ? "Stop " + rarity.displayName() + " preview" : "Play " + rarity.displayName() + " preview")));
        if (playing) {
            renderStopIcon(graphics);
        } else {
            renderPlayIcon(graphics);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narration) {
        defaultButtonNarrationText(narration);
    }

    private void renderPlayIcon(GuiGraphicsExtractor graphics) {
        // Three 2-pixel-wide columns 4, 6 and 8 tall, together 6x8 and centred; on a 20x20 button
        // at x, y they start at x+7, y+6.
        int left = getX() + (getWidth() - 6) / 2;
        int top = getY() + (getHeight() - 8) / 2;
        graphics.fill(left, top + 2, left + 2, top + 6, ICON_COLOR);
        graphics.fill(left + 2, top + 1, left + 4, top + 7, ICON_COLOR);
        graphics.fill(left + 4, top, left + 6, top + 8, ICON_COLOR);
    }

    private void renderStopIcon(GuiGraphicsExtractor graphics) {
        // An 8x8 square centred in the button, at x+6, y+6 for the 20x20 size.
        int left = getX() + (getWidth() - 8) / 2;
        int top = getY() + (getHeight() - 8) / 2;
        graphics.fill(left, top, left + 8, top + 8, ICON_COLOR);
    }
}
