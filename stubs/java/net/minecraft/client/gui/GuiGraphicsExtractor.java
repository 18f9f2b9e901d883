// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor: paints a screen on an image: fills, outlines, text, and placeholder boxes for textures, items and entities.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * Paints with AWT on a BufferedImage instead of Minecraft's GPU rendering: textures, items and
 * entities become half-transparent placeholder boxes, the shadow flag is ignored, and each text is
 * also logged in texts(). A text run takes the nearest colour set on it or its parents, else the
 * given colour, with alpha forced opaque; e.g. a gold sibling under a plain root draws as
 * 0xFFFFAA00. Fills and text are clipped to the last scissor pushed.
 */
public class GuiGraphicsExtractor {
	private static final java.awt.Font TEXT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);

	private final Graphics2D canvas;
	private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
	private final Deque<Rectangle> scissors = new ArrayDeque<>();
	private final List<String> texts = new ArrayList<>();

	/** Paints on the image; GUI coordinates are multiplied by the GUI scale. */
	public GuiGraphicsExtractor(BufferedImage image, int guiScale) {
		this.canvas = image.createGraphics();
		this.canvas.scale(guiScale, guiScale);
		this.canvas.setFont(TEXT_FONT);
	}

	/** Every text painted so far, in order. */
	public List<String> texts() {
		return texts;
	}

	public Matrix3x2fStack pose() {
		return pose;
	}

	public void fill(int x1, int y1, int x2, int y2, int argb) {
		Rectangle area = area(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
		canvas.setColor(new Color(argb, true));
		canvas.fill(area);
	}

	public void outline(int x, int y, int width, int height, int argb) {
		fill(x, y, x + width, y + 1, argb);
		fill(x, y + height - 1, x + width, y + height, argb);
		fill(x, y + 1, x + 1, y + height - 1, argb);
		fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
	}

	public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
		texts.add(text.getString());
		int cursor = x;
		for (Component part : flatten(text)) {
			Integer styled = part.getStyle().color();
			Vector2f at = pose.transformPosition(cursor, y + font.lineHeight - 2, new Vector2f());
			canvas.setColor(new Color(styled == null ? color : 0xFF000000 | styled, true));
			canvas.setClip(scissors.peek());
			canvas.drawString(part.text(), at.x, at.y);
			canvas.setClip(null);
			cursor += font.width(part.text());
		}
	}

	public void text(Font font, Component text, int x, int y, int color) {
		text(font, text, x, y, color, true);
	}

	public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
		text(font, text.text(), x, y, color, true);
	}

	public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
		text(font, text.text(), x, y, color, shadow);
	}

	public void centeredText(Font font, Component text, int centerX, int y, int color) {
		text(font, text, centerX - font.width(text) / 2, y, color, true);
	}

	public void enableScissor(int x1, int y1, int x2, int y2) {
		scissors.push(area(x1, y1, x2, y2));
	}

	public void disableScissor() {
		scissors.pop();
	}

	/** A texture is painted as a placeholder box with a cross. */
	public void blit(String pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight,
		int textureWidth, int textureHeight) {
		placeholder(x, y, width, height, 0xFF8A6FB0);
	}

	/** An item is painted as a 16 by 16 placeholder box. */
	public void item(ItemStack stack, int x, int y) {
		placeholder(x, y, 16, 16, 0xFF6FB08A);
	}

	/** An entity is painted as a placeholder box filling its area. */
	public void entity(EntityRenderState state, int size, Vector3f translation, Quaternionf rotation, Quaternionf cameraRotation, int x1, int y1, int x2, int y2) {
		placeholder(x1, y1, x2 - x1, y2 - y1, 0xFFB08A6F);
	}

	private void placeholder(int x, int y, int width, int height, int argb) {
		fill(x, y, x + width, y + height, argb & 0x80FFFFFF);
		outline(x, y, width, height, argb);
	}

	private Rectangle area(int x1, int y1, int x2, int y2) {
		Vector2f from = pose.transformPosition(x1, y1, new Vector2f());
		Vector2f to = pose.transformPosition(x2, y2, new Vector2f());
		Rectangle area = new Rectangle(Math.round(from.x), Math.round(from.y), Math.round(to.x - from.x), Math.round(to.y - from.y));
		Rectangle scissor = scissors.peek();
		return scissor == null ? area : area.intersection(scissor);
	}

	private static List<Component> flatten(Component text) {
		List<Component> parts = new ArrayList<>();
		flatten(text, Style.EMPTY, parts);
		return parts;
	}

	private static void flatten(Component text, Style inherited, List<Component> parts) {
		Style style = text.getStyle().color() != null ? text.getStyle() : inherited;
		if (!text.text().isEmpty()) {
			parts.add(Component.literal(text.text()).setStyle(style));
		}
		text.getSiblings().forEach(sibling -> flatten(sibling, style, parts));
	}
}
