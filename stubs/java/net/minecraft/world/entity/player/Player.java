// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a player: the host saves and loads one through addAdditionalSaveData and readAdditionalSaveData, where the mod's mixin adds its cape data.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Player extends LivingEntity {
	private final GameProfile profile;
	private final Inventory inventory = new Inventory(this);
	public int experienceLevel;

	public Player(Level level, GameProfile profile) {
		super(EntityType.PLAYER, level);
		this.profile = profile;
		setUUID(profile.id());
	}

	public GameProfile getGameProfile() {
		return profile;
	}

	public boolean isModelPartShown(PlayerModelPart part) {
		// Every part shows here; the game reads the player's skin-part settings.
		return true;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public boolean isCreative() {
		// Never creative here; the game answers from the player's game mode.
		return false;
	}

	@Override
	public Component getDisplayName() {
		return Component.literal(profile.name());
	}

	public void addAdditionalSaveData(ValueOutput output) {
	}

	public void readAdditionalSaveData(ValueInput input) {
	}
}
