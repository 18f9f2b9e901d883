// Stand-in for Minecraft's net.minecraft.client.gui.components.toasts.AdvancementToast: the toast for an advancement the player made.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Built from a title alone; it draws no icon and hides after 5000 ms times the multiplier.
 */
public final class AdvancementToast implements Toast {
	private static final long DISPLAY_MILLIS = 5000L;

	private final Component title;
	private Visibility visibility = Visibility.SHOW;

	public AdvancementToast(Component title) {
		this.title = title;
	}

	@Override
	public Visibility getWantedVisibility() {
		return visibility;
	}

	@Override
	public void update(ToastManager toastManager, long timeSinceVisible) {
		if (timeSinceVisible >= DISPLAY_MILLIS * toastManager.getNotificationDisplayTimeMultiplier()) {
			visibility = Visibility.HIDE;
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long timeSinceVisible) {
		graphics.fill(0, 0, width(), height(), 0xFF202020);
		graphics.text(font, title, 30, 12, 0xFFFFFF00, false);
	}
}
