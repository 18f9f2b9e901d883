/*
 * Hooks horse taming so that the cape requirement tracker hears about each successful taming done
 * by a server-side player. Attempts that return false, and any taming by a player who is not a
 * ServerPlayer, are ignored.
 */
package com.nortevel.monkeymode.mixin;

import com.nortevel.monkeymode.CapePGRequirementTracker;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractHorse.class)
abstract class AbstractHorseMixin {
    /**
     * Injecting at RETURN allows the code to read the result, and it runs after the tame has been
     * applied.
     */
    @Inject(method = "tameWithName", at = @At("RETURN"))
    private void monkeymode$trackCapeHorseTaming(Player player, CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValue() && player instanceof ServerPlayer serverPlayer) {
            // The cast through Object is the mixin idiom for treating this as the target horse at
            // runtime.
            CapePGRequirementTracker.onHorseTamed(serverPlayer, (LivingEntity)(Object)this);
        }
    }
}
