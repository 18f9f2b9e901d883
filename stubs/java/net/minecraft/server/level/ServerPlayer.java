// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a player on the server: its connection, stats, advancements, game mode and team.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;

public class ServerPlayer extends Player {
	public ServerGamePacketListenerImpl connection;
	public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
	private final ServerStatsCounter stats;
	private final PlayerAdvancements advancements;
	private boolean creative;
	private PlayerTeam team;

	public ServerPlayer(ServerLevel level, GameProfile profile, ServerStatsCounter stats, PlayerAdvancements advancements) {
		super(level, profile);
		this.stats = stats;
		this.advancements = advancements;
	}

	@Override
	public ServerLevel level() {
		return (ServerLevel) super.level();
	}

	public ServerStatsCounter getStats() {
		return stats;
	}

	public PlayerAdvancements getAdvancements() {
		return advancements;
	}

	/**
	 * A plain flag here, not the player's game mode as in the game.
	 */
	@Override
	public boolean isCreative() {
		return creative;
	}

	public void setCreative(boolean creative) {
		this.creative = creative;
	}

	/**
	 * Always null in this stub, since nothing sets team.
	 */
	public PlayerTeam getTeam() {
		return team;
	}

	public void sendSystemMessage(Component message) {
		connection.sendSystemMessage(message);
	}
}
