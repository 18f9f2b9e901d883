// Stand-in for Minecraft's net.minecraft.client.gui.Gui: the in-game overlay: chat and toasts.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.multiplayer.chat.ChatListener;

/**
 * Holds only the chat, its listener and a toast manager.
 */
public final class Gui {
	private final ChatComponent chat = new ChatComponent();
	private final ChatListener chatListener = new ChatListener(chat);
	private final ToastManager toastManager = new ToastManager();

	public ChatComponent getChat() {
		return chat;
	}

	public ChatListener chatListener() {
		return chatListener;
	}

	public ToastManager toastManager() {
		return toastManager;
	}
}
