// Stand-in for Minecraft's net.minecraft.world.entity.TamableAnimal: an animal a player can tame.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class TamableAnimal extends Animal {
	private UUID owner;

	public TamableAnimal(EntityType<?> type, Level level) {
		super(type, level);
	}

	public boolean isTame() {
		return owner != null;
	}

	public void tame(Player player) {
		// Only records the owner; the game also fires advancement triggers.
		owner = player.getUUID();
	}
}
