// Stand-in for Minecraft's net.minecraft.world.entity.vehicle.boat.AbstractBoat.
package net.minecraft.world.entity.vehicle.boat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Extends Entity directly; the game's boat sits under a vehicle entity class.
 */
public class AbstractBoat extends Entity {
	public AbstractBoat(EntityType<?> type, Level level) {
		super(type, level);
	}
}
