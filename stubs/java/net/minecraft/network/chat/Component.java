// Stand-in for Minecraft's net.minecraft.network.chat.Component: chat text with its style and appended siblings.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.locale.Language;

public interface Component {
	static MutableComponent literal(String text) {
		return new MutableComponent(text);
	}

	static MutableComponent empty() {
		return new MutableComponent("");
	}

	/** The text of a key from the lang/en_us.json files on the class path, as the game's language does. */
	static MutableComponent translatable(String key) {
		return new MutableComponent(Language.get(key));
	}

	String text();

	Style getStyle();

	List<Component> getSiblings();

	default String getString() {
		StringBuilder builder = new StringBuilder(text());
		getSiblings().forEach(sibling -> builder.append(sibling.getString()));
		return builder.toString();
	}

	default MutableComponent copy() {
		MutableComponent copy = new MutableComponent(text()).setStyle(getStyle());
		getSiblings().forEach(copy::append);
		return copy;
	}
}
