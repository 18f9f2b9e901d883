// Stand-in for Minecraft's net.minecraft.world.entity.animal.feline.Cat.
package net.minecraft.world.entity.animal.feline;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

/**
 * Keeps none of the game's cat behaviour, only type and level.
 */
public class Cat extends TamableAnimal {
	public Cat(EntityType<?> type, Level level) {
		super(type, level);
	}
}
