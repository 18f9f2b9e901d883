// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: a stack of items with its damage and enchantments.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;

public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

	private final Item item;
	private int count;
	private int damage;
	private final Map<ResourceKey<Enchantment>, Integer> enchantments = new HashMap<>();

	public ItemStack(Item item) {
		this(item, 1);
	}

	public ItemStack(Item item, int count) {
		this.item = item;
		this.count = count;
	}

	public Item getItem() {
		return isEmpty() ? Items.AIR : item;
	}

	public int getCount() {
		return count;
	}

	public boolean isEmpty() {
		return item == Items.AIR || count <= 0;
	}

	public boolean is(Item other) {
		return getItem() == other;
	}

	public boolean is(TagKey<Item> tag) {
		return tag.contains(BuiltInRegistries.ITEM.getKey(getItem()));
	}

	public Component getHoverName() {
		return item.getName();
	}

	public int getDamageValue() {
		return damage;
	}

	public void setDamageValue(int damage) {
		this.damage = damage;
	}

	public int getMaxDamage() {
		return item == Items.SHIELD ? 336 : 0;
	}

	public void enchant(Holder<Enchantment> enchantment, int level) {
		enchantments.put(((Holder.Reference<Enchantment>) enchantment).key(), level);
	}

	public int getEnchantmentLevel(Holder<Enchantment> enchantment) {
		return enchantment instanceof Holder.Reference<Enchantment> reference ? enchantments.getOrDefault(reference.key(), 0) : 0;
	}
}
