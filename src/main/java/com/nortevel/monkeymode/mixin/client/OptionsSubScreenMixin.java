/*
 * Hooks the start of removed() on every options sub-screen and, only when the runtime screen is
 * the sound options screen, calls CapePGSoundPreviewController.stop(), so closing that screen goes
 * through the preview controller.
 */
package com.nortevel.monkeymode.mixin.client;

import com.nortevel.monkeymode.client.CapePGSoundPreviewController;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.client.gui.screens.options.SoundOptionsScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(OptionsSubScreen.class)
public abstract class OptionsSubScreenMixin extends Screen {

    protected OptionsSubScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "removed", at = @At("HEAD"))
    private void monkeymode$stopCapeSoundPreview(CallbackInfo ci) {
        // Casting through Object lets the instanceof test see the actual screen type; every other
        // options sub-screen skips the stop call.
        if ((OptionsSubScreen)(Object)this instanceof SoundOptionsScreen) {
            CapePGSoundPreviewController.stop();
        }
    }
}
