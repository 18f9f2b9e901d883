// Stand-in for Minecraft's net.minecraft.network.chat.Style: a text's colour, weight, underline and click and hover events.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, boolean bold, boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
	public static final Style EMPTY = new Style(null, false, false, null, null);

	public Style withColor(int rgb) {
		return new Style(rgb, bold, underlined, clickEvent, hoverEvent);
	}

	public Style withColor(ChatFormatting format) {
		return format.getColor() == null ? this : withColor(format.getColor());
	}

	public Style withBold(Boolean value) {
		return new Style(color, value, underlined, clickEvent, hoverEvent);
	}

	public Style withUnderlined(Boolean value) {
		return new Style(color, bold, value, clickEvent, hoverEvent);
	}

	public Style withClickEvent(ClickEvent event) {
		return new Style(color, bold, underlined, event, hoverEvent);
	}

	public Style withHoverEvent(HoverEvent event) {
		return new Style(color, bold, underlined, clickEvent, event);
	}

	/**
	 * Only BOLD sets a flag and other formats only set a colour, so ITALIC or UNDERLINE change
	 * nothing, unlike Minecraft.
	 */
	public Style applyFormat(ChatFormatting format) {
		return format == ChatFormatting.BOLD ? withBold(true) : withColor(format);
	}
}
