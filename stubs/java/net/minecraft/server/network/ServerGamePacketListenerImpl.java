// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: the server's end of a player's connection.
package net.minecraft.server.network;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerGamePacketListenerImpl implements PacketSender {
	private final ServerPlayer player;
	private final ClientLink client;

	public ServerGamePacketListenerImpl(ServerPlayer player, ClientLink client) {
		this.player = player;
		this.client = client;
		player.connection = this;
	}

	public ServerPlayer getPlayer() {
		return player;
	}

	public ClientLink client() {
		return client;
	}

	public boolean canReceive(CustomPacketPayload.Type<?> type) {
		return client.receives(type);
	}

	public void send(CustomPacketPayload.Type<?> type, byte[] bytes) {
		client.receive(type, bytes);
	}

	public void sendSystemMessage(Component message) {
		client.systemMessage(message);
	}

	/** The player's client at the other end of the connection. */
	public interface ClientLink {
		/** True where the client registered a receiver for the type (false for a client without the mod). */
		boolean receives(CustomPacketPayload.Type<?> type);

		void receive(CustomPacketPayload.Type<?> type, byte[] bytes);

		void systemMessage(Component message);
	}
}
