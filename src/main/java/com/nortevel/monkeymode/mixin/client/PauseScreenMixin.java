/*
 * Adds a square icon button to the in-game pause menu that sends the "menu" command to the server.
 * The button is placed to the left of the menu's existing row of icon buttons. After vanilla init
 * finishes, the button is built, registered as a renderable widget, and then positioned by
 * scanning the screen's children for the row holding the most 20x20 widgets. Buttons whose labels
 * match the launcher list are left out of that scan. The button shifts one extra slot left when a
 * mod with id "stats" is loaded.
 */
package com.nortevel.monkeymode.mixin.client;

import com.nortevel.monkeymode.CapePGMod;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.SpriteIconButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
abstract class PauseScreenMixin extends Screen {
    @Unique
    private static final int MONKEYMODE$BUTTON_SIZE = 20;

    @Unique
    private static final int MONKEYMODE$BUTTON_GAP = 4;

    @Unique
    private SpriteIconButton monkeymode$pauseMenuButton;

    protected PauseScreenMixin(Component title) {
        super(title);
    }

    /**
     * Injected at TAIL so all vanilla widgets already exist when the row scan runs.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void monkeymode$addPauseMenuButton(CallbackInfo ci) {
        PauseScreen pauseScreen = (PauseScreen)(Object)this;
        // No button is added when the pause screen hides its menu or there is no client player.
        if (!pauseScreen.showsPauseMenu() || this.minecraft == null || this.minecraft.player == null) {
            return;
        }

        this.monkeymode$pauseMenuButton = this.addRenderableWidget(SpriteIconButton.builder(
                Component.literal("Open Cape Progression"),
                button -> this.monkeymode$openCapeMenu(),
                true
        ).size(MONKEYMODE$BUTTON_SIZE, MONKEYMODE$BUTTON_SIZE)
                .sprite(Identifier.fromNamespaceAndPath(CapePGMod.MOD_ID, "pause_menu/cape"), 15, 15)
                .tooltip(Component.literal("Open Cape Progression"))
                .build());

        this.monkeymode$positionPauseMenuButton();
    }

    @Unique
    private void monkeymode$openCapeMenu() {
        Minecraft minecraft = this.minecraft;
        // Checked again at click time, so the command is sent only while a player and its
        // connection exist.
        if (minecraft == null || minecraft.player == null || minecraft.player.connection == null) {
            return;
        }

        minecraft.player.connection.sendCommand("menu");
    }

    @Unique
    private void monkeymode$positionPauseMenuButton() {
        if (this.monkeymode$pauseMenuButton == null) {
            return;
        }

        // Fallback used when no 20x20 row is found: y 98 and a left edge that centres a 92-pixel
        // span; for example, width 320 gives x (320 - 92) / 2 = 114.
        int iconRowY = 98;
        int iconRowLeft = (this.width - 92) / 2;
        int bestRowCount = 0;
        for (GuiEventListener child : this.children()) {
            // Only other 20x20 widgets count; the new button and launcher-labelled buttons are
            // excluded so they cannot skew which row is chosen.
            if (!(child instanceof AbstractWidget widget) || child == this.monkeymode$pauseMenuButton || monkeymode$isModLauncher(widget)) {
                continue;
            }

            if (widget.getWidth() != MONKEYMODE$BUTTON_SIZE || widget.getHeight() != MONKEYMODE$BUTTON_SIZE) {
                continue;
            }

            // Count the icon-sized buttons on this widget's row and find the row's left edge
            int rowCount = 0;
            int rowLeft = Integer.MAX_VALUE;
            for (GuiEventListener rowChild : this.children()) {
                if (!(rowChild instanceof AbstractWidget rowWidget) || rowChild == this.monkeymode$pauseMenuButton || monkeymode$isModLauncher(rowWidget)) {
                    continue;
                }

                if (rowWidget.getWidth() != MONKEYMODE$BUTTON_SIZE
                        || rowWidget.getHeight() != MONKEYMODE$BUTTON_SIZE
                        || rowWidget.getY() != widget.getY()) {
                    continue;
                }

                rowCount++;
                rowLeft = Math.min(rowLeft, rowWidget.getX());
            }

            // Keep the row holding the most icon buttons
            if (rowCount > bestRowCount) {
                // Strict greater-than means a tie keeps the row found first in children order.
                bestRowCount = rowCount;
                iconRowY = widget.getY();
                iconRowLeft = rowLeft;
            }
        }

        boolean statsLoaded = FabricLoader.getInstance().isModLoaded("stats");
        // One slot is the button size plus the gap, 24 pixels, and the stats mod doubles it to 48.
        // For example, a row left edge of 114 puts the button at 90 normally, or at 66 with the
        // stats mod.
        final int slotOffset = statsLoaded ? (MONKEYMODE$BUTTON_SIZE + MONKEYMODE$BUTTON_GAP) * 2 : MONKEYMODE$BUTTON_SIZE + MONKEYMODE$BUTTON_GAP;

        this.monkeymode$pauseMenuButton.setX(iconRowLeft - slotOffset);
        this.monkeymode$pauseMenuButton.setY(iconRowY);
    }


    /**
     * Matches on exact message text only, so any widget labelled with one of these four strings,
     * including this mixin's own button, is treated as a launcher.
     */
    @Unique
    private static boolean monkeymode$isModLauncher(AbstractWidget widget) {
        String label = widget.getMessage().getString();
        return label.equals("C") || label.equals("S") || label.equals("Open Cape Progression") || label.equals("Open Stats Menu");
    }
}
