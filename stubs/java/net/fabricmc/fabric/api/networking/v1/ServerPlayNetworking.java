// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking: sends payloads to players' clients and hands clients' payloads to the receivers registered for them.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
	private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

	private ServerPlayNetworking() {
	}

	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		return RECEIVERS.putIfAbsent(type, handler) == null;
	}

	/** True only where the player's client registered a receiver for the type. */
	public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
		return player.connection.canReceive(type);
	}

	/** Encodes the payload with its registered codec and hands the bytes to the player's client. */
	public static void send(ServerPlayer player, CustomPacketPayload payload) {
		player.connection.send(payload.type(), PayloadTypeRegistry.clientboundPlay().encode(payload));
	}

	/** A client's packet reaches the server: decoded with its registered codec and handed to the receiver. */
	@SuppressWarnings("unchecked")
	public static <T extends CustomPacketPayload> void receive(ServerPlayer player, CustomPacketPayload.Type<T> type, byte[] bytes) {
		PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(type);
		if (handler != null) {
			T payload = PayloadTypeRegistry.serverboundPlay().decode(type, bytes);
			handler.receive(payload, new Context() {
				@Override
				public MinecraftServer server() {
					return player.level().getServer();
				}

				@Override
				public ServerPlayer player() {
					return player;
				}
			});
		}
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	public interface Context {
		MinecraftServer server();

		ServerPlayer player();
	}
}
