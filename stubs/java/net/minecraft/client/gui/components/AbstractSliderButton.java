// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractSliderButton: a slider: clicking or dragging along it sets its value from 0 to 1.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Fills plain grey boxes instead of sprites and takes no keys; the value is (mouseX − x − 4) /
 * (width − 8) clamped to 0..1, so x 0, width 108 and mouse 54 give 0.5.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
	protected double value;

	protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
		super(x, y, width, height, message);
		this.value = value;
	}

	protected abstract void updateMessage();

	protected abstract void applyValue();

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (event.button() != 0 || !isMouseOver(event.x(), event.y())) {
			return false;
		}
		setValueFromMouse(event.x());
		return true;
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		setValueFromMouse(event.x());
		return true;
	}

	private void setValueFromMouse(double mouseX) {
		double updated = Math.clamp((mouseX - (getX() + 4)) / (width - 8), 0.0D, 1.0D);
		if (updated != value) {
			value = updated;
			applyValue();
			updateMessage();
		}
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF3F3F3F);
		int handle = getX() + (int) (value * (width - 8));
		graphics.fill(handle, getY(), handle + 8, getY() + height, 0xFFB0B0B0);
		graphics.centeredText(Minecraft.getInstance().font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, 0xFFFFFFFF);
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput narration) {
		narration.add(getMessage().getString());
	}
}
