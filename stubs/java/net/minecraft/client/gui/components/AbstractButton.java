// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractButton: a button: a click or ENTER presses it.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public abstract class AbstractButton extends AbstractWidget {
	protected AbstractButton(int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
	}

	public abstract void onPress(InputWithModifiers input);

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (event.button() != 0 || !isMouseOver(event.x(), event.y())) {
			return false;
		}
		onPress(event);
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Keypad ENTER does not press the button here, though Minecraft counts it as a press.
		if (!active || !visible || !isFocused() || event.key() != GLFW.GLFW_KEY_ENTER && event.key() != GLFW.GLFW_KEY_SPACE) {
			return false;
		}
		onPress(event);
		return true;
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		extractContents(graphics, mouseX, mouseY, partialTick);
	}

	protected abstract void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

	/** The game's button background. */
	protected void extractDefaultSprite(GuiGraphicsExtractor graphics) {
		// Flat fills replace the game's button textures here; in the game, the highlighted look
		// follows hover as well as focus.
		graphics.fill(getX(), getY(), getX() + width, getY() + height, active ? 0xFF6F6F6F : 0xFF3F3F3F);
		graphics.outline(getX(), getY(), width, height, isFocused() ? 0xFFFFFFFF : 0xFF000000);
	}

	protected void defaultButtonNarrationText(NarrationElementOutput narration) {
		narration.add(getMessage().getString());
	}
}
