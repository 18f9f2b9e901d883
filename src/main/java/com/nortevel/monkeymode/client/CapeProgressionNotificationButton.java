/*
 * A square button that turns cape notification announcements on or off through the owning screen.
 * The on/off state lives only in the screen: a press calls toggleNotificationAnnouncements, and
 * each render asks notificationsEnabled so the tooltip shows the current setting. The drawing
 * itself is passed to renderNotificationButton along with a hover flag the button computes.
 */
package com.nortevel.monkeymode.client;

import java.time.Duration;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

final class CapeProgressionNotificationButton extends AbstractButton {
    private final CapePGMenuScreen screen;

    CapeProgressionNotificationButton(CapePGMenuScreen screen, int x, int y, int size) {
        super(x, y, size, size, Component.literal("Notifications"));
        this.screen = screen;
        // Makes the tooltip appear after 100 ms of hovering.
        this.setTooltipDelay(Duration.ofMillis(100L));
    }

    @Override
    public void onPress(InputWithModifiers input) {
        this.screen.toggleNotificationAnnouncements();
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Hovered means inside the half-open box, so the pixel just past the right or bottom edge
        // is outside.
        boolean hovered = mouseX >= this.getX() && mouseX < this.getX() + this.getWidth()
                && mouseY >= this.getY() && mouseY < this.getY() + this.getHeight();
        // The tooltip is rebuilt every frame from the screen's current state, so it changes on the
        // frame after a toggle with nothing else needing to refresh it.
        this.setTooltip(Tooltip.create(Component.literal(this.screen.notificationsEnabled()
                ? "Cape notifications: On"
                : "Cape notifications: Off")));
        this.screen.renderNotificationButton(graphics, this, hovered);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        this.defaultButtonNarrationText(narrationElementOutput);
    }
}
