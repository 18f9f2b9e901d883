// Stand-in for Minecraft's net.minecraft.world.entity.animal.equine.AbstractHorse: a horse-like animal a player tames by riding.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class AbstractHorse extends Animal {
	public AbstractHorse(EntityType<?> type, Level level) {
		super(type, level);
	}

	public boolean tameWithName(Player player) {
		return true;
	}
}
