// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: the integrated server: its world folder, levels, players, advancements and commands; it starts, ticks and stops.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.stats.Stats;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
	private final Path worldPath;
	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	private final PlayerList playerList = new PlayerList(this);
	private final ServerAdvancementManager advancements = new ServerAdvancementManager();
	private final Commands commands = new Commands();
	private int tickCount;

	public MinecraftServer(Path worldPath) {
		this.worldPath = worldPath;
		for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
			levels.put(dimension, new ServerLevel(this, dimension));
		}
	}

	/** The server starts: mods register their commands. */
	public void start() {
		CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), new CommandBuildContext(), Commands.CommandSelection.INTEGRATED);
	}

	/** One game tick: players' time statistics grow by one, then the end-of-tick event fires. */
	public void tickServer() {
		// Only the three time statistics and the end-tick event happen here; the game's tick also
		// runs the levels, the start-tick event and autosaves.
		tickCount++;
		for (ServerPlayer player : playerList.getPlayers()) {
			for (Identifier stat : List.of(Stats.PLAY_TIME, Stats.TIME_SINCE_DEATH, Stats.TIME_SINCE_REST)) {
				player.getStats().increment(Stats.CUSTOM, stat, 1);
			}
		}
		ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
	}

	/** The server stops: players are saved, then the stopped event fires. */
	public void stopServer() {
		playerList.saveAll();
		ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
	}

	public Path getWorldPath(LevelResource resource) {
		return worldPath.resolve(resource.id()).normalize();
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	public int getTickCount() {
		return tickCount;
	}

	public ServerLevel getLevel(ResourceKey<Level> dimension) {
		return levels.get(dimension);
	}

	public ServerLevel overworld() {
		return levels.get(Level.OVERWORLD);
	}

	public ServerAdvancementManager getAdvancements() {
		return advancements;
	}

	public Commands getCommands() {
		return commands;
	}

	/**
	 * Runs the task at once on the caller's thread; the game queues it for the server thread when
	 * it is called from another thread.
	 */
	public void execute(Runnable task) {
		task.run();
	}
}
