/*
 * Reports taming of tamable animals to the cape requirement tracker once tame has finished. It
 * reports only when the taming player is a ServerPlayer and the animal is really tame afterwards.
 */
package com.nortevel.monkeymode.mixin;

import com.nortevel.monkeymode.CapePGRequirementTracker;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TamableAnimal.class)
abstract class TamableAnimalMixin {
    /**
     * TAIL runs after tame's body, so isTame reflects the finished state.
     */
    @Inject(method = "tame", at = @At("TAIL"))
    private void monkeymode$trackCapeTaming(Player player, CallbackInfo ci) {
        // Checking isTame afterwards ensures that only an animal left tame by the call is
        // reported.
        if (player instanceof ServerPlayer serverPlayer && ((TamableAnimal)(Object)this).isTame()) {
            CapePGRequirementTracker.onTamableTamed(serverPlayer, (LivingEntity)(Object)this);
        }
    }
}
