// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: the host saves and loads a player
// through addAdditionalSaveData and readAdditionalSaveData, where the mod's mixin adds its cape data.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Player extends LivingEntity {
	public void addAdditionalSaveData(ValueOutput output) {
	}

	public void readAdditionalSaveData(ValueInput input) {
	}
}
