/*
 * Checks the client side of the mod: the options file, how a synced cape shows on a player's skin,
 * the chat text built from notification payloads, and the queue of unlock toasts. Server payloads
 * are sent with ServerPlayNetworking to the session's player, and each test asserts on the client
 * right after the send. The options tests change static state, so they restore it in finally
 * blocks.
 */
package com.nortevel.monkeymode.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortevel.monkeymode.CapePGButtonAnchor;
import com.nortevel.monkeymode.CapePGChatNotificationPayload;
import com.nortevel.monkeymode.CapePGRarity;
import com.nortevel.monkeymode.CapePGStatePayload;
import com.nortevel.monkeymode.CapePGTier;
import com.nortevel.monkeymode.CapePGUnlockToastPayload;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.main.Main;
import net.minecraft.core.ClientAsset;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CapePGClientTest {
	@TempDir
	Path worldDir;

	private static CapePGTier tier(String key) {
		return CapePGTier.fromKey(key).orElseThrow();
	}

	@Test
	void optionsReadALegacyVolumeClampAndWriteTheAnchor() throws Exception {
		// Sets up the game so FabricLoader can supply a config folder; this test builds no Main.
		Main.bootstrap();
		Path file = FabricLoader.getInstance().getConfigDir().resolve("monkey-cape-progression-client.properties");
		// The old advancementSoundVolume key sets Common to 0.5 and Rare to 0.4, and the epic
		// value of 3 is clamped to 1.0.
		Files.writeString(file, "advancementSoundVolume=0.5\nepicUnlockSoundVolume=3\ninventoryButtonAnchor=bottomright\n");
		try {
			CapePGClientOptions.load();
			assertEquals(0.5F, CapePGClientOptions.unlockSoundVolume(CapePGRarity.COMMON));
			assertEquals(0.4F, CapePGClientOptions.unlockSoundVolume(CapePGRarity.RARE), 1.0E-6F);
			assertEquals(1.0F, CapePGClientOptions.unlockSoundVolume(CapePGRarity.EPIC));
			assertEquals(CapePGButtonAnchor.BOTTOM_RIGHT, CapePGClientOptions.inventoryButtonAnchor());

			// -2 is clamped to 0.0, and each setter writes the file at once, as the read below
			// shows.
			CapePGClientOptions.setUnlockSoundVolume(CapePGRarity.LEGENDARY, -2.0F);
			CapePGClientOptions.setInventoryButtonAnchor(CapePGButtonAnchor.TOP_RIGHT);
			String saved = Files.readString(file);
			assertTrue(saved.contains("inventoryButtonAnchor=topright"), saved);
			assertTrue(saved.contains("legendaryUnlockSoundVolume=0.0"), saved);
		} finally {
			// Deleting the file and reloading gives later tests the defaults; with no file, Rare
			// reads 0.8.
			Files.delete(file);
			CapePGClientOptions.load();
		}
		assertEquals(0.8F, CapePGClientOptions.unlockSoundVolume(CapePGRarity.RARE), 1.0E-6F);
	}

	@Test
	void aSyncedCapeIsPutOnThePlayersSkinAndAPreviewWins() {
		Main game = new Main(worldDir, false, line -> { });
		// A state payload for the player's own UUID puts the bob texture on the client player's
		// skin, and glint true marks that texture so hasCapeGlint sees it.
		ServerPlayNetworking.send(game.player, new CapePGStatePayload(game.player.getUUID(), "bob", true));
		ClientAsset.Texture cape = game.client.player.getSkin().cape();
		assertEquals(tier("bob").texture().id(), cape.id());
		assertTrue(CapePGClientState.hasCapeGlint(cape));

		// Inside the runnable, the previewed cape is shown instead of the synced one.
		CapePGClientState.withPreviewCape(game.player.getUUID(), tier("obsessed"),
			() -> assertEquals(tier("obsessed").texture().id(), game.client.player.getSkin().cape().id()));

		// The none key takes the cape off the skin entirely.
		ServerPlayNetworking.send(game.player, new CapePGStatePayload(game.player.getUUID(), "none", false));
		assertNull(game.client.player.getSkin().cape());
	}

	@Test
	void theChatNoticeNamesThePlayerAndTheCape() {
		Main game = new Main(worldDir, false, line -> { });
		ServerPlayNetworking.send(game.player, new CapePGChatNotificationPayload("Alex", "ender_slayer", false));
		ServerPlayNetworking.send(game.player, new CapePGChatNotificationPayload("Alex", "ender_slayer", true));
		// These are the two newest chat lines: the false flag gives "unlocked" and true gives
		// "upgraded".
		List<Component> chat = game.client.gui.getChat().messages();
		assertEquals("Alex just unlocked the Ender Slayer Cape!", chat.get(chat.size() - 2).getString());
		assertEquals("Alex just upgraded the Ender Slayer Cape!", chat.get(chat.size() - 1).getString());
	}

	@Test
	void unlockToastsShowOneAtATime() {
		Main game = new Main(worldDir, false, line -> { });
		ToastManager toasts = game.client.gui.toastManager();
		// Two toasts are queued but only the first is visible. It is still the same toast after 20
		// ticks, and after 100 more the second has taken its place.
		ServerPlayNetworking.send(game.player, new CapePGUnlockToastPayload("bob", false));
		ServerPlayNetworking.send(game.player, new CapePGUnlockToastPayload("woof", false));
		CapePGUnlockToast first = (CapePGUnlockToast) toasts.visible();
		assertNotNull(first);

		game.tick(20);
		assertSame(first, toasts.visible());
		game.tick(100);
		assertNotNull(toasts.visible());
		assertFalse(toasts.visible() == first);
	}
}
