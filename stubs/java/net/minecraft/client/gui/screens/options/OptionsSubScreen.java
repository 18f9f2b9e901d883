// Stand-in for Minecraft's net.minecraft.client.gui.screens.options.OptionsSubScreen: an options screen with its list of headers and widget rows.
package net.minecraft.client.gui.screens.options;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class OptionsSubScreen extends Screen {
	protected final Screen lastScreen;
	protected final Options options;
	protected OptionsList list;

	protected OptionsSubScreen(Screen lastScreen, Options options, Component title) {
		super(title);
		this.lastScreen = lastScreen;
		this.options = options;
	}

	@Override
	protected void init() {
		list = new OptionsList(width);
		addOptions();
		list.children().forEach(this::addRenderableWidget);
	}

	protected abstract void addOptions();

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);
		list.headers().forEach((y, header) -> graphics.centeredText(font, header, width / 2, y, 0xFFFFFFFF));
	}

	/**
	 * Minecraft saves the options when this screen goes away; this stub saves nothing.
	 */
	@Override
	public void removed() {
	}

	/** The options screen's list: headers, and rows of one or two small widgets. */
	public static final class OptionsList {
		/**
		 * Rows sit at fixed y positions and never scroll, unlike Minecraft's options list, which
		 * scrolls.
		 */
		private static final int ROW_HEIGHT = 25;

		private final int width;
		private final List<AbstractWidget> children = new ArrayList<>();
		private final Map<Integer, Component> headers = new TreeMap<>();
		private int nextY = 32;

		OptionsList(int width) {
			this.width = width;
		}

		public void addHeader(Component header) {
			headers.put(nextY + 6, header);
			nextY += ROW_HEIGHT;
		}

		public void addSmall(AbstractWidget left, AbstractWidget right) {
			place(left, width / 2 - 155);
			if (right != null) {
				place(right, width / 2 + 5);
			}
			nextY += ROW_HEIGHT;
		}

		private void place(AbstractWidget widget, int x) {
			widget.setX(x);
			widget.setY(nextY);
			children.add(widget);
		}

		public List<AbstractWidget> children() {
			return children;
		}

		public Map<Integer, Component> headers() {
			return headers;
		}
	}
}
