// Stand-in for Minecraft's net.minecraft.world.entity.animal.allay.Allay: an allay that takes an item from a player's hand, and duplicates while it dances.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Allay extends LivingEntity {
	private boolean dancing;

	public Allay(EntityType<?> type, Level level) {
		super(type, level);
	}

	public void setDancing(boolean dancing) {
		this.dancing = dancing;
	}

	/** A dancing allay handed an item that duplicates allays duplicates; an empty-handed one takes the item. Either uses one item from the hand. */
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		if (dancing && stack.is(ItemTags.DUPLICATES_ALLAYS)) {
			duplicateAllay();
			stack.shrink(1);
			return InteractionResult.SUCCESS;
		}
		if (getMainHandItem().isEmpty() && !stack.isEmpty()) {
			setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(stack.getItem(), 1));
			stack.shrink(1);
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.PASS;
	}

	private void duplicateAllay() {
		level().entities().add(new Allay(getType(), level()));
	}
}
