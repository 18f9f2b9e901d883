/*
 * A grid tile for one cape tier whose drawing and click handling are handed to the owning
 * CapePGMenuScreen. While the screen reports its checklist overlay as open, the tile drops its
 * tooltip and never counts as hovered, so the tile underneath doesn't react. Drawing is clipped to
 * the screen's grid viewport.
 */
package com.nortevel.monkeymode.client;

import com.nortevel.monkeymode.CapePGTier;

import java.time.Duration;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

public final class CapePGTileButton extends AbstractButton {
    private final CapePGMenuScreen screen;
    private final CapePGTier tier;
    private final Tooltip defaultTooltip;

    public CapePGTileButton(CapePGMenuScreen screen, int x, int y, CapePGTier tier, int width, int height) {
        // The NONE tier is labelled "Default" instead of its display name.
        super(x, y, width, height, Component.literal(tier == CapePGTier.NONE ? "Default" : tier.displayName()));
        this.screen = screen;
        this.tier = tier;
        this.active = true;
        // Built once here, so a later change in what buildTooltipFor returns shows only after the
        // tile is recreated.
        this.defaultTooltip = Tooltip.create(screen.buildTooltipFor(tier));
        setTooltip(this.defaultTooltip);
        setTooltipDelay(Duration.ofMillis(120));
    }

    @Override
    public void onPress(InputWithModifiers input) {
        screen.onCapeTilePressed(tier);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        boolean overlayOpen = screen.isChecklistOverlayOpen();
        // Set every frame so the tooltip comes back as soon as the overlay closes.
        setTooltip(overlayOpen ? null : defaultTooltip);
        // Own hit test with exclusive right and bottom edges, for a 40-wide tile at x=10, mouseX
        // 49 hovers and 50 does not.
        boolean hovered = !overlayOpen
                && mouseX >= getX()
                && mouseX < getX() + getWidth()
                && mouseY >= getY()
                && mouseY < getY() + getHeight();
        // Clips to the viewport so a tile lying partly outside it is cut at the viewport edges;
        // the matching disable must follow the tile drawing.
        graphics.enableScissor(screen.getGridViewportLeft(), screen.getGridViewportTop(), screen.getGridViewportRight(), screen.getGridViewportBottom());
        screen.renderCapeTile(graphics, this, this.tier, hovered);
        graphics.disableScissor();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narration) {
        defaultButtonNarrationText(narration);
    }
}
