/*
 * Reports allay duplication to the cape requirement tracker. The injection runs inside the allay's
 * interaction handler at each point where duplicateAllay is about to be called, and it reports
 * only when the interacting player is a ServerPlayer.
 */
package com.nortevel.monkeymode.mixin;

import com.nortevel.monkeymode.CapePGRequirementTracker;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Allay.class)
abstract class AllayMixin {
    /**
     * The INVOKE point fires just before the call, so it covers only interactions that reach
     * duplication and ignores every other allay interaction.
     */
    @Inject(method = "mobInteract", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/animal/allay/Allay;duplicateAllay()V"))
    private void monkeymode$trackCapeAllayDuplication(Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        // The ServerPlayer check skips client-side interaction calls.
        if (player instanceof ServerPlayer serverPlayer) {
            CapePGRequirementTracker.onAllayDuplicated(serverPlayer);
        }
    }
}
