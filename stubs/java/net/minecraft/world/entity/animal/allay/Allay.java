// Stand-in for Minecraft's net.minecraft.world.entity.animal.allay.Allay.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Allay extends LivingEntity {
	public Allay(EntityType<?> type, Level level) {
		super(type, level);
	}

	/** The allay duplicates when handed an item that duplicates allays. */
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		return player.getItemInHand(hand).is(ItemTags.DUPLICATES_ALLAYS) ? InteractionResult.SUCCESS : InteractionResult.PASS;
	}
}
