/*
 * Handles server messages for the cape menu, unlock toasts and unlock chat lines, each run on the
 * client thread. A menu payload updates the tracked CapePGMenuScreen or opens a new one. A close
 * payload drops the tracked screen and closes it. clearOpenScreen lets a screen release the
 * tracked reference, so the next payload opens a fresh one. Unlock toasts are queued and shown one
 * at a time, retried at the end of every client tick, so they never overlap an unlock or
 * advancement toast. Chat notifications carry a clickable cape name that runs /menu with the tier
 * key.
 */
package com.nortevel.monkeymode.client;

import com.nortevel.monkeymode.CapePGChatNotificationPayload;
import com.nortevel.monkeymode.CapePGCloseMenuPayload;
import com.nortevel.monkeymode.CapePGMenuPayload;
import com.nortevel.monkeymode.CapePGTier;
import com.nortevel.monkeymode.CapePGUnlockToastPayload;

import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.AdvancementToast;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;

public final class CapePGMenuClient {
    /**
     * FIFO of toasts waiting to be shown. It is only touched from execute callbacks and the client
     * tick, both on the client thread.
     */
    private static final Deque<PendingUnlockToast> PENDING_UNLOCK_TOASTS = new ArrayDeque<>();
    /**
     * The menu screen this class opened, or null when there is none.
     */
    private static CapePGMenuScreen openMenuScreen;

    private CapePGMenuClient() {
    }

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(CapePGMenuPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                // An already open menu is updated in place instead of being replaced by a new
                // screen.
                if (openMenuScreen != null) {
                    openMenuScreen.applyPayload(payload);
                } else {
                    openMenuScreen = new CapePGMenuScreen(payload);
                    context.client().setScreenAndShow(openMenuScreen);
                }
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(CapePGCloseMenuPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                // Acts only when the flag is set and a tracked screen exists, so a screen this
                // class did not open is left alone.
                if (payload.close() && openMenuScreen != null) {
                    openMenuScreen = null;
                    context.client().setScreenAndShow(null);
                }
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(CapePGUnlockToastPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                CapePGTier tier = CapePGTier.fromKey(payload.capeKey()).orElse(CapePGTier.NONE);
                // Unknown or invisible tiers produce no toast at all.
                if (!tier.isVisibleMonkeyCape()) {
                    return;
                }
                PENDING_UNLOCK_TOASTS.addLast(new PendingUnlockToast(tier, payload.upgraded()));
                // Tries straight away; if a toast is blocking, the tick handler retries later.
                maybeShowNextUnlockToast(context.client());
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(CapePGChatNotificationPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                // Before the GUI exists the notification is dropped, not queued.
                if (context.client().gui == null) {
                    return;
                }

                // Unlike the toast path, an unknown key still produces a chat line, using the NONE
                // tier.
                CapePGTier tier = CapePGTier.fromKey(payload.capeKey()).orElse(CapePGTier.NONE);
                context.client().gui.chatListener().handleSystemMessage(
                        buildUnlockChatComponent(payload.playerName(), tier, payload.upgraded()),
                        false
                );
            });
        });
        // Each tick shows at most one queued toast and lets the menu screen restore the GUI scale.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            maybeShowNextUnlockToast(client);
            CapePGMenuScreen.tickGuiScaleRestore(client);
        });
    }

    /**
     * Compared by identity, so an older screen closing cannot clear a newer one.
     */
    static void clearOpenScreen(CapePGMenuScreen screen) {
        if (openMenuScreen == screen) {
            openMenuScreen = null;
        }
    }

    private static void maybeShowNextUnlockToast(Minecraft client) {
        // While there is no player, for example during loading, toasts stay queued rather than
        // being dropped.
        if (client == null || client.player == null || PENDING_UNLOCK_TOASTS.isEmpty()) {
            return;
        }

        // Wait until no unlock or advancement toast is showing.
        if (client.gui.toastManager().getToast(CapePGUnlockToast.class, CapePGUnlockToast.TOKEN) != null) {
            return;
        }

        if (client.gui.toastManager().getToast(AdvancementToast.class, Toast.NO_TOKEN) != null) {
            return;
        }

        // Removes one entry per call, so the queue drains one toast at a time as each visible
        // toast ends.
        PendingUnlockToast nextToast = PENDING_UNLOCK_TOASTS.pollFirst();
        if (nextToast != null) {
            client.gui.toastManager().addToast(new CapePGUnlockToast(nextToast.tier(), nextToast.upgraded()));
        }
    }

    /**
     * Gives the player name, then " just upgraded the " or " just unlocked the ", then the cape
     * link, then " Cape!".
     */
    private static Component buildUnlockChatComponent(String playerName, CapePGTier tier, boolean upgraded) {
        Component capeLink = buildStandardCapeLink(tier, upgraded);
        return Component.literal(playerName)
                .withStyle(ChatFormatting.WHITE)
                .append(Component.literal(upgraded ? " just upgraded the " : " just unlocked the "))
                .append(capeLink)
                .append(Component.literal(" Cape!"));
    }

    /**
     * The cape name is coloured by rarity and bold. Clicking it runs "/menu " followed by the tier
     * key, and hovering shows the requirement.
     */
    private static Component buildStandardCapeLink(CapePGTier tier, boolean upgraded) {
        return Component.literal(tier.displayName())
                .withStyle(style -> style
                        .withColor(tier.rarity().textColor())
                        .withBold(true)
                        .withUnderlined(false)
                        .withClickEvent(new ClickEvent.RunCommand("/menu " + tier.key()))
                        .withHoverEvent(new HoverEvent.ShowText(buildCapeHoverText(tier, upgraded))));
    }

    private static Component buildCapeHoverText(CapePGTier tier, boolean upgraded) {
        // The upgrade label is used only when the event was an upgrade and the tier has an upgrade
        // stage; every other case gets the unlock label.
        String label = upgraded && tier.hasUpgradeStage() ? "Upgrade requirement" : "Unlock requirement";
        return Component.empty()
                .append(Component.literal(label + ": ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(tier.displayUnlockHint(upgraded)).withStyle(ChatFormatting.WHITE))
                .append(Component.literal("\nClick to open this cape in Cape Progression.").withStyle(ChatFormatting.DARK_GRAY));
    }

    private record PendingUnlockToast(CapePGTier tier, boolean upgraded) {
    }
}
