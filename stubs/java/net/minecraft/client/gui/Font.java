// Stand-in for Minecraft's net.minecraft.client.gui.Font: measures text plainly (a fixed advance per character, lines 9 high) and splits it into lines.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
	public static final int CHARACTER_WIDTH = 6;
	public final int lineHeight = 9;

	public int width(String text) {
		return text.length() * CHARACTER_WIDTH;
	}

	public int width(Component text) {
		return width(text.getString());
	}

	public int width(FormattedCharSequence text) {
		return width(text.text());
	}

	/** Splits text into lines no wider than maxWidth, at spaces where it can. */
	public List<FormattedCharSequence> split(Component text, int maxWidth) {
		int perLine = Math.max(1, maxWidth / CHARACTER_WIDTH);
		List<FormattedCharSequence> lines = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		for (String word : text.getString().split(" ")) {
			while (word.length() > perLine) {
				if (!line.isEmpty()) {
					lines.add(line(text, line));
				}
				lines.add(line(text, new StringBuilder(word.substring(0, perLine))));
				word = word.substring(perLine);
			}
			if (!line.isEmpty() && line.length() + 1 + word.length() > perLine) {
				lines.add(line(text, line));
			}
			line.append(line.isEmpty() ? "" : " ").append(word);
		}
		if (!line.isEmpty() || lines.isEmpty()) {
			lines.add(line(text, line));
		}
		return lines;
	}

	/**
	 * Each line gets a single style: the component's own, or its first sibling's when the
	 * component's has no colour. Minecraft's Font keeps each styled part's own style.
	 */
	private static FormattedCharSequence line(Component source, StringBuilder text) {
		Style style = source.getStyle();
		if (style.color() == null && !source.getSiblings().isEmpty()) {
			style = source.getSiblings().get(0).getStyle();
		}
		FormattedCharSequence line = new FormattedCharSequence(Component.literal(text.toString()).setStyle(style));
		text.setLength(0);
		return line;
	}
}
