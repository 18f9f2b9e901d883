// Stand-in for Minecraft's net.minecraft.world.entity.animal.axolotl.Axolotl.
package net.minecraft.world.entity.animal.axolotl;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Axolotl extends Animal {
	public Axolotl(EntityType<?> type, Level level) {
		super(type, level);
	}

	public Variant getVariant() {
		// Fixed at LUCY, unlike the game's stored variant.
		return Variant.LUCY;
	}

	public enum Variant {
		LUCY, WILD, GOLD, CYAN, BLUE
	}
}
