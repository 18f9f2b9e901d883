// Stand-in for Minecraft's net.minecraft.ChatFormatting: the chat colours and styles the mod names.
package net.minecraft;

public enum ChatFormatting {
	WHITE(0xFFFFFF), AQUA(0x55FFFF), LIGHT_PURPLE(0xFF55FF), GOLD(0xFFAA00), GRAY(0xAAAAAA), DARK_GRAY(0x555555), RED(0xFF5555), BOLD(null);

	private final Integer color;

	ChatFormatting(Integer color) {
		this.color = color;
	}

	public Integer getColor() {
		return color;
	}
}
