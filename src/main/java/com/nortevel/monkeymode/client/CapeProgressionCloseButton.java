/*
 * A square button whose press calls the owning screen's onClose. It draws nothing itself and
 * passes the drawing, with a hover flag it computes, to the screen's renderCloseButton. Its fixed
 * "Close" label is used only for narration.
 */
package com.nortevel.monkeymode.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

final class CapeProgressionCloseButton extends AbstractButton {
    private final CapePGMenuScreen screen;

    /**
     * The single size argument is used for both width and height, so the button is always square.
     */
    CapeProgressionCloseButton(CapePGMenuScreen screen, int x, int y, int size) {
        super(x, y, size, size, Component.literal("Close"));
        this.screen = screen;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        this.screen.onClose();
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Hovered means inside the half-open box from getX() to getX() + width, and likewise on
        // the y axis.
        boolean hovered = mouseX >= this.getX() && mouseX < this.getX() + this.getWidth()
                && mouseY >= this.getY() && mouseY < this.getY() + this.getHeight();
        this.screen.renderCloseButton(graphics, this, hovered);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        this.defaultButtonNarrationText(narrationElementOutput);
    }
}
