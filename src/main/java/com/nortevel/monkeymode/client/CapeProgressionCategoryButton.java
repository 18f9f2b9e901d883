/*
 * A button that stands for one category and, when pressed, tells the owning screen to select that
 * category. Its label comes from the category's display name at construction, and that label
 * drives the default narration. Drawing is passed to the screen's renderCategoryButton together
 * with the category and a hover flag that the button computes.
 */
package com.nortevel.monkeymode.client;

import com.nortevel.monkeymode.CapePGCategory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

final class CapeProgressionCategoryButton extends AbstractButton {
    private final CapePGMenuScreen screen;
    /**
     * Fixed for the button's lifetime; both pressing and rendering report this same category to
     * the screen.
     */
    private final CapePGCategory category;

    CapeProgressionCategoryButton(CapePGMenuScreen screen, int x, int y, int width, int height, CapePGCategory category) {
        super(x, y, width, height, Component.literal(category.displayName()));
        this.screen = screen;
        this.category = category;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        // No check of the active flag here, so a press always reaches selectCategory.
        this.screen.selectCategory(this.category);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Hovered means inside the half-open rectangle: the right and bottom edges are excluded.
        boolean hovered = mouseX >= this.getX() && mouseX < this.getX() + this.getWidth()
                && mouseY >= this.getY() && mouseY < this.getY() + this.getHeight();
        this.screen.renderCategoryButton(graphics, this, this.category, hovered);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        this.defaultButtonNarrationText(narrationElementOutput);
    }
}
