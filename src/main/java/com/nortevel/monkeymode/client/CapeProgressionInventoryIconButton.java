/*
 * A 20-by-20 button that runs the Runnable it was built with on each press, shows an "Open Cape
 * Progression" tooltip after a 100 ms delay and narrates that same label. Drawing lays the default
 * button background down first, then two ICON_COLOR fills on top of it: an 8-by-2 bar over a
 * 6-by-8 block, which together make an icon 8 wide and 10 tall.
 */
package com.nortevel.monkeymode.client;

import java.time.Duration;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

public final class CapeProgressionInventoryIconButton extends AbstractButton {
    private static final int SIZE = 20;
    private static final int ICON_COLOR = 0xFFF6F6F6;

    private final Runnable action;

    public CapeProgressionInventoryIconButton(int x, int y, Runnable action) {
        super(x, y, SIZE, SIZE, Component.literal("Open Cape Progression"));
        this.action = action;
        this.setTooltip(Tooltip.create(Component.literal("Open Cape Progression")));
        this.setTooltipDelay(Duration.ofMillis(100L));
    }

    @Override
    public void onPress(InputWithModifiers input) {
        this.action.run();
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        this.extractDefaultSprite(graphics);
        // Centring uses the icon's size, so with SIZE 20 the icon sits (20 - 8) / 2 = 6 pixels
        // from the left edge and (20 - 10) / 2 = 5 from the top.
        int left = this.getX() + (this.getWidth() - 8) / 2;
        int top = this.getY() + (this.getHeight() - 10) / 2;
        graphics.fill(left, top, left + 8, top + 2, ICON_COLOR);
        graphics.fill(left + 1, top + 2, left + 7, top + 10, ICON_COLOR);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        this.defaultButtonNarrationText(narrationElementOutput);
    }
}
