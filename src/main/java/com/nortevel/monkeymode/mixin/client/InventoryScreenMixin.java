/*
 * Adds a cape-progression icon button to the player inventory screen that sends the "menu" command
 * when pressed. The button is built at the end of the screen's init and placed right away. It is
 * placed again on every container tick, so it follows the anchor corner chosen in the client
 * options and stays within the screen. A second button slot is reserved when the "stats" mod is
 * loaded.
 */
package com.nortevel.monkeymode.mixin.client;

import com.nortevel.monkeymode.CapePGButtonAnchor;
import com.nortevel.monkeymode.client.CapePGClientOptions;
import com.nortevel.monkeymode.client.CapeProgressionInventoryIconButton;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.InventoryMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(InventoryScreen.class)
abstract class InventoryScreenMixin extends AbstractContainerScreen<InventoryMenu> {
    /**
     * Stays null until init runs, so the position update returns early before then.
     */
    @Unique
    private CapeProgressionInventoryIconButton monkeymode$capeMenuButton;

    protected InventoryScreenMixin(InventoryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void monkeymode$addCapeMenuButton(CallbackInfo ci) {
        monkeymode$capeMenuButton = addRenderableWidget(new CapeProgressionInventoryIconButton(0, 0, () -> {
            Minecraft minecraft = this.minecraft;
            // With no player or connection there is nowhere to send the command, so the press does
            // nothing.
            if (minecraft == null || minecraft.player == null || minecraft.player.connection == null) {
                return;
            }

            minecraft.player.connection.sendCommand("menu");
        }));
        monkeymode$updateCapeButtonPosition();
    }

    @Inject(method = "containerTick", at = @At("TAIL"))
    private void monkeymode$syncCapeMenuButton(CallbackInfo ci) {
        // Placing the button again each tick uses the anchor and screen size that apply at that
        // moment.
        monkeymode$updateCapeButtonPosition();
    }

    @Unique
    private void monkeymode$updateCapeButtonPosition() {
        if (monkeymode$capeMenuButton == null) {
            return;
        }

        CapePGButtonAnchor anchor = CapePGClientOptions.inventoryButtonAnchor();
        int buttonWidth = monkeymode$capeMenuButton.getWidth();
        int buttonHeight = monkeymode$capeMenuButton.getHeight();
        // The stats mod adds its own button to the same stack, so reserve room for it.
        boolean statsLoaded = FabricLoader.getInstance().isModLoaded("stats");
        int outerGap = 4;
        int stackGap = 4;
        int totalButtons = statsLoaded ? 2 : 1;
        int slotIndex = 0;
        // Height of the whole stack: with a 20-pixel button and stats loaded, 2*20 + 1*4 = 44.
        int stackHeight = (totalButtons * buttonHeight) + ((totalButtons - 1) * stackGap);
        boolean rightAligned = anchor == CapePGButtonAnchor.TOP_RIGHT || anchor == CapePGButtonAnchor.BOTTOM_RIGHT;
        boolean bottomAligned = anchor == CapePGButtonAnchor.BOTTOM_LEFT || anchor == CapePGButtonAnchor.BOTTOM_RIGHT;
        // A right anchor puts the button 4 pixels past the panel's right edge. A left anchor makes
        // it end 4 pixels before the left edge.
        int x = rightAligned
            ? leftPos + imageWidth + outerGap
            : leftPos - buttonWidth - outerGap;
        int stackTop = bottomAligned
            ? topPos + imageHeight - stackHeight
            : topPos;
        // Slot 0 is the top of the stack, so with a bottom anchor and stats loaded the lower slot
        // stays free.
        int y = stackTop + (slotIndex * (buttonHeight + stackGap));

        // Clamping keeps the button at least 4 pixels inside every screen edge.
        monkeymode$capeMenuButton.setX(Mth.clamp(x, 4, width - buttonWidth - 4));
        monkeymode$capeMenuButton.setY(Mth.clamp(y, 4, height - buttonHeight - 4));
    }
}
