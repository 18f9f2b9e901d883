// Stand-in for Minecraft's net.minecraft.client.gui.components.toasts.ToastManager: shows toasts one after another, each for its time.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayDeque;
import java.util.Deque;

public final class ToastManager {
	private final Deque<Toast> queued = new ArrayDeque<>();
	private Toast visible;
	private long visibleFor;

	public void addToast(Toast toast) {
		queued.addLast(toast);
		if (visible == null) {
			showNext();
		}
	}

	/** The toast of this class and token that is showing or waiting, if any. */
	public <T extends Toast> T getToast(Class<? extends T> type, Object token) {
		if (visible != null && type.isInstance(visible) && visible.getToken().equals(token)) {
			return type.cast(visible);
		}
		return queued.stream().filter(type::isInstance).filter(toast -> toast.getToken().equals(token)).map(type::cast).findFirst().orElse(null);
	}

	public double getNotificationDisplayTimeMultiplier() {
		return 1.0D;
	}

	public Toast visible() {
		return visible;
	}

	/** Time passes: the showing toast updates, and once it wants to hide, the next one shows. */
	public void tick(long millis) {
		if (visible == null) {
			return;
		}
		visibleFor += millis;
		visible.update(this, visibleFor);
		if (visible.getWantedVisibility() == Toast.Visibility.HIDE) {
			visible = null;
			showNext();
		}
	}

	private void showNext() {
		visible = queued.pollFirst();
		visibleFor = 0L;
		if (visible != null) {
			visible.update(this, 0L);
		}
	}
}
