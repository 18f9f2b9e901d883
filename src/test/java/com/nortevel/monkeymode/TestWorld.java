package com.nortevel.monkeymode;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** A server with the mod started on it, as the host starts one, and clients that record what reaches them. */
final class TestWorld {
	static {
		new CapePGMod().onInitialize();
	}

	final MinecraftServer server;

	TestWorld(Path worldDir) {
		server = new MinecraftServer(worldDir);
		server.start();
	}

	ServerPlayer join(String name, boolean creative, boolean modded) {
		return server.getPlayerList().placeNewPlayer(new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name), new RecordingClient(modded), creative);
	}

	static RecordingClient client(ServerPlayer player) {
		return (RecordingClient) player.connection.client();
	}

	void tick(int ticks) {
		for (int tick = 0; tick < ticks; tick++) {
			server.tickServer();
		}
	}

	static final class RecordingClient implements ServerGamePacketListenerImpl.ClientLink {
		private final boolean modded;
		final List<CustomPacketPayload> payloads = new ArrayList<>();
		final List<String> messages = new ArrayList<>();

		RecordingClient(boolean modded) {
			this.modded = modded;
		}

		@Override
		public boolean receives(CustomPacketPayload.Type<?> type) {
			return modded;
		}

		@Override
		public void receive(CustomPacketPayload.Type<?> type, byte[] bytes) {
			payloads.add(PayloadTypeRegistry.clientboundPlay().decode(type, bytes));
		}

		@Override
		public void systemMessage(Component message) {
			messages.add(message.getString());
		}

		<T> List<T> received(Class<T> type) {
			return payloads.stream().filter(type::isInstance).map(type::cast).toList();
		}
	}
}
