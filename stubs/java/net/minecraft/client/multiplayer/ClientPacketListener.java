// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the client's end of its connection to the integrated server.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ClientPacketListener implements ServerGamePacketListenerImpl.ClientLink, PacketSender {
	private final MinecraftServer server;
	private ServerPlayer serverPlayer;

	public ClientPacketListener(MinecraftServer server) {
		this.server = server;
	}

	/** The player this client plays on the integrated server. */
	public void setServerPlayer(ServerPlayer serverPlayer) {
		this.serverPlayer = serverPlayer;
	}

	/** A command typed in chat, without its slash, runs on the server as this player. */
	public void sendCommand(String command) {
		server.getCommands().performPrefixedCommand(new CommandSourceStack(server, serverPlayer), command);
	}

	public void sendPayload(CustomPacketPayload payload) {
		ServerPlayNetworking.receive(serverPlayer, payload.type(), PayloadTypeRegistry.serverboundPlay().encode(payload));
	}

	@Override
	public boolean receives(CustomPacketPayload.Type<?> type) {
		return ClientPlayNetworking.hasReceiver(type);
	}

	@Override
	public void receive(CustomPacketPayload.Type<?> type, byte[] bytes) {
		ClientPlayNetworking.receive(type, bytes);
	}

	@Override
	public void systemMessage(Component message) {
		Minecraft.getInstance().gui.chatListener().handleSystemMessage(message, false);
	}
}
