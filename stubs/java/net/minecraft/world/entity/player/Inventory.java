// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: a player's inventory, searched through what the player wears and holds.
package net.minecraft.world.entity.player;

import java.util.function.Predicate;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class Inventory {
	private final Player player;

	Inventory(Player player) {
		this.player = player;
	}

	public boolean contains(ItemStack stack) {
		return contains(candidate -> candidate.is(stack.getItem()));
	}

	public boolean contains(Predicate<ItemStack> predicate) {
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			if (predicate.test(player.getItemBySlot(slot))) {
				return true;
			}
		}
		return false;
	}
}
