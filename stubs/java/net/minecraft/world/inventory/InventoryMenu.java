// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu: the player's inventory menu.
package net.minecraft.world.inventory;

public class InventoryMenu {
}
