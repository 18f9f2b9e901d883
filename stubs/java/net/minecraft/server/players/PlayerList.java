// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: the players on the server: join, respawn, and saving and reading each player with its stats.
package net.minecraft.server.players;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class PlayerList {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Type SAVED = new TypeToken<Map<String, Object>>() { }.getType();
	private static final Type STATS = new TypeToken<Map<String, Map<String, Integer>>>() { }.getType();

	private final MinecraftServer server;
	private final List<ServerPlayer> players = new ArrayList<>();

	public PlayerList(MinecraftServer server) {
		this.server = server;
	}

	public List<ServerPlayer> getPlayers() {
		return players;
	}

	public ServerPlayer getPlayer(UUID id) {
		return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
	}

	/** A player joins: the saved player and stats are read back, the player enters the overworld, and the join event fires. */
	public ServerPlayer placeNewPlayer(GameProfile profile, ServerGamePacketListenerImpl.ClientLink client, boolean creative) {
		ServerStatsCounter stats = new ServerStatsCounter();
		Map<String, Map<String, Integer>> savedStats = read(statsFile(profile), STATS);
		if (savedStats != null) {
			stats.fromJson(savedStats);
		}
		ServerPlayer player = new ServerPlayer(server.overworld(), profile, stats, new PlayerAdvancements());
		Map<String, Object> saved = read(playerFile(profile), SAVED);
		if (saved != null) {
			player.readAdditionalSaveData(new ValueInput(saved));
		}
		player.setCreative(creative);
		ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(player, client);
		players.add(player);
		server.overworld().entities().add(player);
		ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, connection, server);
		return player;
	}

	/** The player died and respawns as a new player: the time since death starts again, and its data is copied over by the respawn events. */
	public ServerPlayer respawn(ServerPlayer oldPlayer) {
		// Resets the time since death at respawn, where Minecraft resets it when the player dies.
		oldPlayer.getStats().increment(Stats.CUSTOM, Stats.TIME_SINCE_DEATH, -oldPlayer.getStats().getValue(Stats.CUSTOM, Stats.TIME_SINCE_DEATH));
		ServerPlayer newPlayer = new ServerPlayer(server.overworld(), oldPlayer.getGameProfile(), oldPlayer.getStats(), oldPlayer.getAdvancements());
		newPlayer.setCreative(oldPlayer.isCreative());
		new ServerGamePacketListenerImpl(newPlayer, oldPlayer.connection.client());
		ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(oldPlayer, newPlayer, false);
		players.set(players.indexOf(oldPlayer), newPlayer);
		server.overworld().entities().remove(oldPlayer);
		server.overworld().entities().add(newPlayer);
		// The alive flag is always false, so each respawn counts as after death, never as a return
		// from the End.
		ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(oldPlayer, newPlayer, false);
		return newPlayer;
	}

	/** Each player is written through addAdditionalSaveData, with its stats. */
	public void saveAll() {
		for (ServerPlayer player : players) {
			ValueOutput output = new ValueOutput();
			player.addAdditionalSaveData(output);
			write(playerFile(player.getGameProfile()), output.values());
			write(statsFile(player.getGameProfile()), player.getStats().toJson());
		}
	}

	/**
	 * Player data goes to a JSON file here, where Minecraft writes compressed NBT to playerdata as
	 * a .dat file.
	 */
	private Path playerFile(GameProfile profile) {
		return server.getWorldPath(LevelResource.ROOT).resolve("playerdata").resolve(profile.id() + ".json");
	}

	private Path statsFile(GameProfile profile) {
		return server.getWorldPath(LevelResource.ROOT).resolve("stats").resolve(profile.id() + ".json");
	}

	private static <T> T read(Path file, Type type) {
		if (!Files.exists(file)) {
			return null;
		}
		try (Reader reader = Files.newBufferedReader(file)) {
			return GSON.fromJson(reader, type);
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}

	private static void write(Path file, Object value) {
		try {
			Files.createDirectories(file.getParent());
			Files.writeString(file, GSON.toJson(value));
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}
}
