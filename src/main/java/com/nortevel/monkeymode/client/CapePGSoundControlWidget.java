/*
 * One row of the sound settings: a rarity-coloured label, a volume slider and a preview toggle,
 * drawn inside a 150x26 button frame. The row does nothing on press itself. On every render and
 * input event it places its two children, copies its active and visible flags to them, and passes
 * on clicks, drags and releases. draggingSlider records whether the slider took the last click, so
 * drags and releases go only to it, and while it is set the slider is not refreshed from
 * CapePGClientOptions. The tooltip changes with whichever child is under the mouse.
 */
package com.nortevel.monkeymode.client;

import com.nortevel.monkeymode.CapePGRarity;

import java.time.Duration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class CapePGSoundControlWidget extends AbstractButton {
    private static final int WIDTH = 150;
    private static final int HEIGHT = 26;
    private static final int LABEL_LEFT_PADDING = 6;
    /**
     * Width of the label column; the slider starts after the padding, this width and one gap.
     */
    private static final int LABEL_WIDTH = 58;
    private static final int BUTTON_WIDTH = 20;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_GAP = 4;
    private static final int RIGHT_PADDING = 5;

    private final CapePGRarity rarity;
    private final CapePGSoundVolumeSlider volumeSlider;
    private final CapePGSoundIconButton toggleButton;
    /**
     * Set when the slider accepts a left click, and cleared on release or on the next click.
     */
    private boolean draggingSlider;

    public CapePGSoundControlWidget(CapePGRarity rarity) {
        super(0, 0, WIDTH, HEIGHT, Component.literal(rarity.displayName()));
        this.rarity = rarity;
        this.volumeSlider = new CapePGSoundVolumeSlider(rarity);
        this.toggleButton = new CapePGSoundIconButton(rarity);
        setTooltipDelay(Duration.ofMillis(100L));
    }

    /**
     * Left empty because mouseClicked sends clicks to the children, so pressing the frame does
     * nothing.
     */
    @Override
    public void onPress(InputWithModifiers input) {
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        this.extractDefaultSprite(graphics);

        // Layout is recomputed every frame because the row is built at 0,0 and placed by its
        // parent later.
        layoutChildren();
        syncChildrenState();
        // While the user is dragging, the slider is not refreshed from the saved options.
        if (!this.draggingSlider) {
            this.volumeSlider.syncFromOptions();
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null) {
            // Centres the text vertically: with a 9-pixel line height, (26 - 9) / 2 = 8 pixels
            // below the top.
            int textY = this.getY() + (this.getHeight() - minecraft.font.lineHeight) / 2;
            graphics.text(
                    minecraft.font,
                    Component.literal(this.rarity.displayName()),
                    this.getX() + LABEL_LEFT_PADDING,
                    textY,
                    this.rarity.textColor(),
                    false
            );
        }

        this.volumeSlider.extractRenderState(graphics, mouseX, mouseY, partialTick);
        this.toggleButton.extractRenderState(graphics, mouseX, mouseY, partialTick);

        updateTooltip(mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only left clicks (button 0) inside the row's bounds on an active, visible row are
        // handled.
        if (!this.active || !this.visible || event.button() != 0 || !isMouseOver(event.x(), event.y())) {
            return false;
        }

        // Children are placed before the click is passed on, so hit tests use current positions.
        layoutChildren();
        syncChildrenState();

        // Cleared first; the toggle gets the click before the slider, so a drag starts only if the
        // toggle did not take it.
        this.draggingSlider = false;
        if (this.toggleButton.mouseClicked(event, doubleClick)) {
            return true;
        }

        this.draggingSlider = this.volumeSlider.mouseClicked(event, doubleClick);
        return this.draggingSlider;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // A release with no slider drag in progress returns false, so other widgets can handle it.
        if (!this.draggingSlider) {
            return false;
        }

        layoutChildren();
        syncChildrenState();
        // Cleared before forwarding, so the flag resets even if the slider ignores the release.
        this.draggingSlider = false;
        return this.volumeSlider.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (!this.draggingSlider) {
            return false;
        }

        layoutChildren();
        syncChildrenState();
        return this.volumeSlider.mouseDragged(event, dragX, dragY);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narration) {
        this.defaultButtonNarrationText(narration);
    }

    private void layoutChildren() {
        // Toggle button sits at the right edge; the slider fills the space between label and button.
        int x = this.getRight() - RIGHT_PADDING - BUTTON_WIDTH;
        // Centres the 20-pixel children: (26 - 20) / 2 puts them 3 pixels below the top.
        int y = this.getY() + (this.getHeight() - BUTTON_HEIGHT) / 2;
        this.toggleButton.setX(x);
        this.toggleButton.setY(y);
        this.toggleButton.setSize(BUTTON_WIDTH, BUTTON_HEIGHT);

        // sliderX = getX() + 6 + 58 + 4 = getX() + 68, so the width is 125 - 4 - 68 = 53. The
        // 40-pixel floor only applies to a narrower row.
        int sliderX = this.getX() + LABEL_LEFT_PADDING + LABEL_WIDTH + BUTTON_GAP;
        int sliderWidth = Math.max(40, x - BUTTON_GAP - sliderX);
        this.volumeSlider.setX(sliderX);
        this.volumeSlider.setY(y);
        this.volumeSlider.setSize(sliderWidth, BUTTON_HEIGHT);
    }

    private void syncChildrenState() {
        // Children follow the row's flags, so hiding or disabling the row also affects them.
        this.volumeSlider.active = this.active;
        this.volumeSlider.visible = this.visible;
        this.toggleButton.active = this.active;
        this.toggleButton.visible = this.visible;
    }

    private void updateTooltip(int mouseX, int mouseY) {
        if (this.toggleButton.isMouseOver(mouseX, mouseY)) {
            boolean playing = CapePGSoundPreviewController.isPlaying(this.rarity);
            setTooltip(Tooltip.create(Component.literal(playing
                    ? "Stop " + this.rarity.displayName() + " preview"
                    : "Play " + this.rarity.displayName() + " preview")));
            return;
        }

        if (this.volumeSlider.isMouseOver(mouseX, mouseY)) {
            // Volume is shown as a rounded percent: 0.8 gives 80% and 0.333 gives 33%.
            int percent = Math.round(CapePGClientOptions.unlockSoundVolume(this.rarity) * 100.0F);
            setTooltip(Tooltip.create(Component.literal(this.rarity.displayName() + " volume: " + percent + "%")));
            return;
        }

        // Fallback shown when the mouse is over the label or the frame but not over either child.
        setTooltip(Tooltip.create(Component.literal(this.rarity.displayName() + " sound controls")));
    }
}
