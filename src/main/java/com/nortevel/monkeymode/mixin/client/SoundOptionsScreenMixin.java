/*
 * Appends a sound-preview section after the vanilla sound options list: a translated header
 * followed by one preview control per cape rarity. The four controls are created each time
 * addOptions runs and are laid out two per row, common beside rare and epic beside legendary. When
 * this screen is removed, the options sub-screen hook calls CapePGSoundPreviewController.stop().
 */
package com.nortevel.monkeymode.mixin.client;

import com.nortevel.monkeymode.CapePGRarity;
import com.nortevel.monkeymode.client.CapePGSoundControlWidget;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.client.gui.screens.options.SoundOptionsScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SoundOptionsScreen.class)
public abstract class SoundOptionsScreenMixin extends OptionsSubScreen {

    /**
     * One field per rarity holds the control created in addOptions; each is null until that
     * injection runs.
     */
    @Unique private CapePGSoundControlWidget monkeymode$commonPreviewButton;
    @Unique private CapePGSoundControlWidget monkeymode$rarePreviewButton;
    @Unique private CapePGSoundControlWidget monkeymode$epicPreviewButton;
    @Unique private CapePGSoundControlWidget monkeymode$legendaryPreviewButton;

    protected SoundOptionsScreenMixin(Screen lastScreen, Options options, Component title) {
        super(lastScreen, options, title);
    }

    /**
     * TAIL places the header and the preview rows after every vanilla sound option already added
     * to this.list.
     */
    @Inject(method = "addOptions", at = @At("TAIL"))
    private void monkeymode$addCapeSoundControls(CallbackInfo ci) {

        this.list.addHeader(Component.translatable("options.monkeycapeprogression.sound_previews"));

        this.monkeymode$commonPreviewButton = new CapePGSoundControlWidget(CapePGRarity.COMMON);
        this.monkeymode$rarePreviewButton = new CapePGSoundControlWidget(CapePGRarity.RARE);
        this.monkeymode$epicPreviewButton = new CapePGSoundControlWidget(CapePGRarity.EPIC);
        this.monkeymode$legendaryPreviewButton = new CapePGSoundControlWidget(CapePGRarity.LEGENDARY);

        // addSmall puts two widgets side by side in one row, so these two calls give two rows of
        // two controls.
        this.list.addSmall(this.monkeymode$commonPreviewButton, this.monkeymode$rarePreviewButton);
        this.list.addSmall(this.monkeymode$epicPreviewButton, this.monkeymode$legendaryPreviewButton);
    }
}
