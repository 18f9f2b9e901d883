// Stand-in for Minecraft's net.minecraft.world.entity.animal.allay.Allay: an allay that duplicates while it dances.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Allay extends LivingEntity {
	private boolean dancing;

	public Allay(EntityType<?> type, Level level) {
		super(type, level);
	}

	public void setDancing(boolean dancing) {
		this.dancing = dancing;
	}

	/** A dancing allay handed an item that duplicates allays duplicates. */
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		// No cooldown here and the item is kept, unlike Minecraft.
		if (dancing && player.getItemInHand(hand).is(ItemTags.DUPLICATES_ALLAYS)) {
			duplicateAllay();
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.PASS;
	}

	private void duplicateAllay() {
		level().entities().add(new Allay(getType(), level()));
	}
}
