// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: a text field: typed characters go in, BACKSPACE takes the last out, and its responder hears each change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int maxLength = 32;
	private int cursor;
	private Component hint;
	private Consumer<String> responder;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String text) {
		value = text.length() > maxLength ? text.substring(0, maxLength) : text;
		cursor = value.length();
		if (responder != null) {
			responder.accept(value);
		}
	}

	/**
	 * Minecraft also cuts a longer current value down to the new limit and tells the responder;
	 * this stub only stores the limit.
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setHint(Component hint) {
		this.hint = hint;
	}

	public void setResponder(Consumer<String> responder) {
		this.responder = responder;
	}

	public void setCursorPosition(int position) {
		cursor = Math.clamp(position, 0, value.length());
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		return event.button() == 0 && isMouseOver(event.x(), event.y());
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		if (!isFocused() || value.length() >= maxLength) {
			return false;
		}
		String typed = Character.toString(event.codepoint());
		int at = cursor;
		setValue(value.substring(0, at) + typed + value.substring(at));
		cursor = at + typed.length();
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Only BACKSPACE is handled here, while Minecraft's box also handles arrows, DELETE, HOME,
		// END, selection and clipboard keys.
		if (!isFocused() || event.key() != GLFW.GLFW_KEY_BACKSPACE || cursor == 0) {
			return false;
		}
		int at = cursor;
		setValue(value.substring(0, at - 1) + value.substring(at));
		cursor = at - 1;
		return true;
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
		graphics.outline(getX(), getY(), width, height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
		boolean empty = value.isEmpty() && hint != null;
		graphics.text(font, empty ? hint : Component.literal(value), getX() + 4, getY() + (height - 8) / 2, empty ? 0xFF808080 : 0xFFE0E0E0);
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput narration) {
		narration.add(value);
	}
}
