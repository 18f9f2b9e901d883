// Stand-in for Minecraft's net.minecraft.client.multiplayer.chat.ChatListener: takes the messages the server or a mod shows in chat.
package net.minecraft.client.multiplayer.chat;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public final class ChatListener {
	private final ChatComponent chat;

	public ChatListener(ChatComponent chat) {
		this.chat = chat;
	}

	public void handleSystemMessage(Component message, boolean overlay) {
		chat.addMessage(message);
	}
}
