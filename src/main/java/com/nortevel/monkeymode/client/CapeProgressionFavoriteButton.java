/*
 * A square button that toggles the favourite state of the tier the screen has in focus. It stores
 * no state of its own: isFavorited asks the screen each time it is called, and a press calls the
 * screen's toggle method. The tooltip text is rebuilt on every render, so after a toggle the next
 * frame already shows the new action.
 */
package com.nortevel.monkeymode.client;

import java.time.Duration;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

final class CapeProgressionFavoriteButton extends AbstractButton {
    private final CapePGMenuScreen screen;

    CapeProgressionFavoriteButton(CapePGMenuScreen screen, int x, int y, int size) {
        super(x, y, size, size, Component.literal("Favorite"));
        this.screen = screen;
        // Shortens the hover delay before the tooltip appears to 100 ms.
        this.setTooltipDelay(Duration.ofMillis(100L));
    }

    boolean isFavorited() {
        // Reads the screen's focused tier on every call, so the answer follows the focus as it
        // changes.
        return this.screen.isFocusedTierFavorite();
    }

    @Override
    public void onPress(InputWithModifiers input) {
        this.screen.toggleFocusedCapeFavorite();
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        boolean hovered = mouseX >= this.getX() && mouseX < this.getX() + this.getWidth()
                && mouseY >= this.getY() && mouseY < this.getY() + this.getHeight();
        // A fresh Tooltip is created each frame, so the text always names the action that a click
        // would take now.
        this.setTooltip(Tooltip.create(Component.literal(this.isFavorited() ? "Remove favorite" : "Add favorite")));
        // The tooltip is set before the screen draws the button, so the text and the drawn state
        // come from the same frame.
        this.screen.renderFavoriteButton(graphics, this, hovered);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        this.defaultButtonNarrationText(narrationElementOutput);
    }
}
