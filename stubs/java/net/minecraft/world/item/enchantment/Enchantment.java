// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment: an enchantment (the world registry keys it).
package net.minecraft.world.item.enchantment;

public final class Enchantment {
}
