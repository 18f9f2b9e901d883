// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.InventoryScreen: the player's inventory screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

/**
 * Adds no recipe book or player model of its own.
 */
public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
	public InventoryScreen(Player player) {
		super(new InventoryMenu(), player.getInventory(), Component.literal("Crafting"));
	}

	@Override
	protected void init() {
		super.init();
	}

	@Override
	protected void containerTick() {
	}
}
