// Stand-in for Minecraft's net.minecraft.world.item.context.BlockPlaceContext: where a held block would be placed (on top of the clicked block).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

public final class BlockPlaceContext {
	private final BlockPos clickedPos;
	private final boolean canPlace;

	public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hitResult) {
		this.clickedPos = hitResult.getBlockPos().above();
		this.canPlace = !stack.isEmpty() && player.level().getBlockState(clickedPos).isAir();
	}

	public boolean canPlace() {
		return canPlace;
	}

	public BlockPos getClickedPos() {
		return clickedPos;
	}
}
