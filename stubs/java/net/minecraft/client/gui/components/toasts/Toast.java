// Stand-in for Minecraft's net.minecraft.client.gui.components.toasts.Toast: a toast in the corner of the screen.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface Toast {
	Object NO_TOKEN = new Object();

	Visibility getWantedVisibility();

	void update(ToastManager toastManager, long timeSinceVisible);

	void extractRenderState(GuiGraphicsExtractor graphics, Font font, long timeSinceVisible);

	default int width() {
		return 160;
	}

	default int height() {
		return 32;
	}

	default float xPos(int screenWidth, float visiblePortion) {
		return screenWidth - width() * visiblePortion;
	}

	default float yPos(int slotIndex) {
		return slotIndex * height();
	}

	default Object getToken() {
		return NO_TOKEN;
	}

	enum Visibility {
		SHOW, HIDE
	}
}
