// Stand-in for Minecraft's net.minecraft.client.gui.screens.PauseScreen: the pause screen with the game's buttons.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.SpriteIconButton;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
	private final boolean showPauseMenu;

	public PauseScreen(boolean showPauseMenu) {
		super(Component.literal("Game Menu"));
		this.showPauseMenu = showPauseMenu;
	}

	public boolean showsPauseMenu() {
		return showPauseMenu;
	}

	/** The game's buttons: back to game, a row of two icon buttons, options, and save and quit. */
	@Override
	protected void init() {
		int left = width / 2 - 102;
		addRenderableWidget(button("Back to Game", left, height / 4 + 8, 204, 20, this::onClose));
		addRenderableWidget(button("A", width / 2 - 46, 98, 20, 20, () -> { }));
		addRenderableWidget(button("F", width / 2 - 22, 98, 20, 20, () -> { }));
		addRenderableWidget(button("Options...", left, height / 4 + 96, 98, 20, () -> { }));
		addRenderableWidget(button("Save and Quit to Title", left, height / 4 + 120, 204, 20, () -> { }));
	}

	private static SpriteIconButton button(String label, int x, int y, int width, int height, Runnable action) {
		SpriteIconButton button = SpriteIconButton.builder(Component.literal(label), pressed -> action.run(), false).size(width, height).build();
		button.setX(x);
		button.setY(y);
		return button;
	}
}
