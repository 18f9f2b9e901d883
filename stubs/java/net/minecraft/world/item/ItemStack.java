// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: a stack of items (the stand-in's stacks carry no damage or enchantments).
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;

public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

	private final Item item;
	private int count;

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
		// Ignores any custom name, unlike the game.
		return item.getName();
	}

	public int getDamageValue() {
		return 0;
	}

	public int getMaxDamage() {
		// Only shields are damageable here; the game gives many items a max damage.
		return item == Items.SHIELD ? 336 : 0;
	}

	public int getEnchantmentLevel(Holder<Enchantment> enchantment) {
		return 0;
	}
}
