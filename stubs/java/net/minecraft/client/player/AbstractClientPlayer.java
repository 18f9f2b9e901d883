// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer: a player as the client sees it, with its skin (the default skin).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public abstract class AbstractClientPlayer extends Player {
	private static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(
		new ClientAsset.ResourceTexture(Identifier.withDefaultNamespace("entity/player/wide/steve"), Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png")),
		null, null, PlayerSkin.Model.WIDE, true);

	protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
		super(level, profile);
	}

	/**
	 * Always the fixed wide default skin here; the game returns the player's own skin.
	 */
	public PlayerSkin getSkin() {
		return DEFAULT_SKIN;
	}
}
