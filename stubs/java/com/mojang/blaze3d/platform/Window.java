// Stand-in for Minecraft's com.mojang.blaze3d.platform.Window: the game window: its size in pixels and its GUI scale.
package com.mojang.blaze3d.platform;

public final class Window {
	private final int width;
	private final int height;
	private int guiScale = 1;

	public Window(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** The largest scale that leaves at least 320 by 240 GUI pixels, at most the wanted scale (0: as large as fits). */
	public int calculateScale(int wanted, boolean forceUnicode) {
		int scale = 1;
		while (scale != wanted && scale < width && scale < height && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
			scale++;
		}
		return scale;
	}

	public void setGuiScale(int guiScale) {
		this.guiScale = guiScale;
	}

	public int getGuiScale() {
		return guiScale;
	}

	public int getGuiScaledWidth() {
		return (int) Math.ceil((double) width / guiScale);
	}

	public int getGuiScaledHeight() {
		return (int) Math.ceil((double) height / guiScale);
	}
}
