/*
 * Replaces each value AbstractClientPlayer.getSkin returns with the result of
 * CapePGClientState.applyMonkeyCape for the player's UUID and that skin.
 */
package com.nortevel.monkeymode.mixin.client;

import com.nortevel.monkeymode.client.CapePGClientState;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractClientPlayer.class)
abstract class AbstractClientPlayerMixin {
    @Inject(method = "getSkin", at = @At("RETURN"), cancellable = true)
    private void monkeymode$applyMonkeyCape(CallbackInfoReturnable<PlayerSkin> cir) {
        // The cast through Object is needed because, at compile time, this class is not an
        // AbstractClientPlayer.
        cir.setReturnValue(CapePGClientState.applyMonkeyCape(((AbstractClientPlayer)(Object)this).getUUID(), cir.getReturnValue()));
    }
}
