// Stand-in for Minecraft's net.minecraft.client.gui.components.SpriteIconButton: a button with an icon, made by its builder.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class SpriteIconButton extends AbstractButton {
	private final OnPress onPress;

	private SpriteIconButton(int width, int height, Component message, OnPress onPress) {
		super(0, 0, width, height, message);
		this.onPress = onPress;
	}

	/**
	 * iconOnly is ignored here; Minecraft builds either a centred-icon button or a text-and-icon
	 * button from it.
	 */
	public static Builder builder(Component message, OnPress onPress, boolean iconOnly) {
		return new Builder(message, onPress);
	}

	@Override
	public void onPress(InputWithModifiers input) {
		onPress.onPress(this);
	}

	@Override
	protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		extractDefaultSprite(graphics);
		graphics.fill(getX() + 3, getY() + 3, getX() + width - 3, getY() + height - 3, 0xFF8A6FB0);
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput narration) {
		defaultButtonNarrationText(narration);
	}

	@FunctionalInterface
	public interface OnPress {
		void onPress(SpriteIconButton button);
	}

	public static final class Builder {
		private final Component message;
		private final OnPress onPress;
		private int width = 150;
		private int height = 20;
		private Tooltip tooltip;

		private Builder(Component message, OnPress onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		public Builder size(int width, int height) {
			this.width = width;
			this.height = height;
			return this;
		}

		/**
		 * The sprite and its size are dropped, so the button later fills a fixed purple square
		 * instead of Minecraft's icon.
		 */
		public Builder sprite(Identifier sprite, int spriteWidth, int spriteHeight) {
			return this;
		}

		public Builder tooltip(Component tooltip) {
			this.tooltip = Tooltip.create(tooltip);
			return this;
		}

		public SpriteIconButton build() {
			SpriteIconButton button = new SpriteIconButton(width, height, message, onPress);
			button.setTooltip(tooltip);
			return button;
		}
	}
}
