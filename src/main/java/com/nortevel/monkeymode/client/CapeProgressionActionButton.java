/*
 * A clickable button for the progression screen that runs a supplied action and keeps two flags, a
 * selection flag and an optional text colour, for the screen to read back. It draws nothing
 * itself: each frame it works out whether the mouse is over it and passes itself to the owning
 * screen's renderActionButton. Callers set the colour and selection through the setters, and the
 * screen reads them through the getters while drawing.
 */
package com.nortevel.monkeymode.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

/**
 * Ties a press to the given Runnable and leaves every visual decision to the screen.
 */
final class CapeProgressionActionButton extends AbstractButton {
    private final CapePGMenuScreen screen;
    private final Runnable action;
    /**
     * Boxed so that it can hold null. It is only stored here and handed back through the getter
     * for the screen to interpret.
     */
    private Integer textColorOverride;
    /**
     * Starts false and changes only through setSelected; the button never flips it on its own.
     */
    private boolean selected;

    CapeProgressionActionButton(CapePGMenuScreen screen, int x, int y, int width, int height, Component label, Runnable action) {
        super(x, y, width, height, label);
        this.screen = screen;
        this.action = action;
    }

    void setTextColorOverride(Integer textColorOverride) {
        this.textColorOverride = textColorOverride;
    }

    Integer getTextColorOverride() {
        return textColorOverride;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    boolean isSelected() {
        return selected;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        // Runs the action only while the inherited active flag is set, so a disabled button
        // swallows the press.
        if (this.active) {
            this.action.run();
        }
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Hover uses a half-open box: with x = 10 and width = 20, a mouseX from 10 to 29 counts as
        // hovered and 30 does not, so buttons that touch edge to edge never both light up.
        boolean hovered = mouseX >= this.getX() && mouseX < this.getX() + this.getWidth()
                && mouseY >= this.getY() && mouseY < this.getY() + this.getHeight();
        this.screen.renderActionButton(graphics, this, hovered);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        this.defaultButtonNarrationText(narrationElementOutput);
    }
}
