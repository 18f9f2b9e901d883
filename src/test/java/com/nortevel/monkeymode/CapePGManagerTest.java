/*
 * Drives a game session through commands, network sends and ticks, and checks the cape commands,
 * menu actions, unlock broadcasts and persistence that follow. Each test builds a Main over the
 * temporary world folder. Every line the session emits, such as chat, toasts, suggestions and
 * payloads sent to other players, lands in the shared out list, so assertions read that list or
 * its newest entry. Cape state is read back by casting the session's player to CapePGPlayerData.
 * Clearing out before an action limits a check to the lines that action produced.
 */
package com.nortevel.monkeymode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortevel.monkeymode.client.CapePGClientOptions;
import com.nortevel.monkeymode.client.CapePGMenuScreen;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.main.Main;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CapePGManagerTest {
	/**
	 * JUnit gives each test a fresh empty folder, so worlds and saved tracker files never carry
	 * over from one test to the next.
	 */
	@TempDir
	Path worldDir;

	/**
	 * Holds every output line in emit order; lastLine relies on the newest line being at the end.
	 */
	private final List<String> out = new ArrayList<>();

	/**
	 * creative picks the game mode, and /settimeplayed is accepted only when it is true.
	 */
	private Main start(boolean creative) {
		return new Main(worldDir, creative, out::add);
	}

	/**
	 * The cast works because the server player also implements CapePGPlayerData, which exposes its
	 * stored cape state.
	 */
	private CapePGPlayerData data(Main game) {
		return (CapePGPlayerData) game.player;
	}

	/**
	 * Throws IndexOutOfBoundsException when nothing has been emitted, so call it only after an
	 * action that writes a line.
	 */
	private String lastLine() {
		return out.get(out.size() - 1);
	}

	@Test
	void menuOpensForTheModdedClientOnly() {
		Main game = start(false);
		game.handle("/menu");
		assertInstanceOf(CapePGMenuScreen.class, game.client.screen);
		// An unknown cape argument leaves the menu alone and only answers in chat.
		game.handle("/menu nosuchcape");
		assertTrue(out.contains("[chat] I couldn't find that cape."), out.toString());

		// The second argument marks whether the joining client has the mod; Bob joins without it
		// and is told to install it.
		ServerPlayer bob = game.join("Bob", false);
		// Run from Bob's own command source so the reply goes to Bob's chat rather than the
		// host's.
		game.server.getCommands().performPrefixedCommand(new CommandSourceStack(game.server, bob), "/menu");
		assertEquals("[Bob chat] Install Cape Progression on your client to open this menu.", lastLine());
	}

	@Test
	void buttonMovesTheInventoryButtonAndMuteToggles() {
		Main game = start(false);
		game.handle("/button bottomright");
		// The anchor is a client option, so it is read from CapePGClientOptions, not from the
		// player data.
		assertEquals(CapePGButtonAnchor.BOTTOM_RIGHT, CapePGClientOptions.inventoryButtonAnchor());
		// Client options are static and outlive this test, so the top-left anchor is put back.
		game.handle("/button topleft");
		// Each /mute flips the setting: the first call turns notifications off, and the second
		// turns them back on and reports it.
		game.handle("/mute");
		assertEquals(false, data(game).monkeymode$hasCapeUnlockNotificationsEnabled());
		game.handle("/mute");
		assertEquals("[chat] Cape unlock notifications unmuted.", lastLine());
	}

	@Test
	void setTimePlayedUnlocksPlayTimeCapesInCreativeOnly() {
		Main survival = start(false);
		// In survival the command is not registered for the player, so the dispatcher gives its
		// generic unknown-command reply.
		survival.handle("/settimeplayed 12");
		assertTrue(lastLine().startsWith("[chat] Unknown or incomplete command"), lastLine());

		out.clear();
		// A separate subfolder gives the creative session its own world instead of reusing the
		// survival one.
		Main game = new Main(worldDir.resolve("creative"), true, out::add);
		// 12 hours passes the 10-hour Obsessed threshold but stays far below Insane's 500 hours,
		// which is why insane still reads 0 below.
		game.handle("/settimeplayed 12");
		assertTrue(out.contains("[chat] Player just unlocked the Obsessed Cape!"), out.toString());
		// The toast does not appear at once, so the loop ticks one step at a time until it does.
		// The 2000-tick bound makes a missing toast fail the next assertion instead of looping
		// forever.
		for (int tick = 0; tick < 2000 && out.stream().noneMatch(line -> line.startsWith("[toast] Cape Unlocked! | Obsessed Cape")); tick++) {
			game.tick(1);
		}
		assertTrue(out.stream().anyMatch(line -> line.startsWith("[toast] Cape Unlocked! | Obsessed Cape")), out.toString());
		assertEquals(0L, data(game).monkeymode$getCapeUnlockTimeMillis("insane"));
		// The hours argument has a lower bound of 0, so -1 is refused with the parser's message.
		game.handle("/settimeplayed -1");
		assertTrue(lastLine().contains("must not be less than 0"), lastLine());
		// reset puts the override back to -1, the value a new player starts with, and Obsessed,
		// earned only through the override, is locked again.
		game.handle("/settimeplayed reset");
		assertEquals(-1L, data(game).monkeymode$getPlayTimeOverrideTicks());
		assertEquals(0L, data(game).monkeymode$getCapeUnlockTimeMillis("obsessed"));
	}

	@Test
	void unlockAndLockCapesByRarity() {
		Main game = start(true);
		// The rarity comes first and the cape name may be typed with spaces. The unlock is stored
		// as a positive time.
		game.handle("/unlockcape epic ender slayer");
		assertTrue(data(game).monkeymode$getCapeUnlockTimeMillis("ender_slayer") > 0L);
		// The name must match within the given rarity, so Ender Slayer is not found under common.
		game.handle("/unlockcape common ender slayer");
		assertEquals("[chat] I couldn't find a Common cape with that name.", lastLine());
		game.handle("/unlockcape epic ender slayer");
		assertEquals("[chat] Ender Slayer is already unlocked.", lastLine());
		// suggest asks for completions of the partial command; all legendary matches for "the"
		// come back on one comma-separated line.
		game.handle("suggest /unlockcape legendary the");
		assertEquals("[suggest] The Egg Keeper, The Pink Legend, The Wanderer", lastLine());

		// The selection is set directly so the test can see that locking the selected cape sets
		// the override back to AUTO_OVERRIDE.
		data(game).monkeymode$setCapeOverride("ender_slayer");
		// The underscored key works as well as the spaced name.
		game.handle("/lockcape epic ender_slayer");
		assertEquals(0L, data(game).monkeymode$getCapeUnlockTimeMillis("ender_slayer"));
		assertEquals(CapePGManager.AUTO_OVERRIDE, data(game).monkeymode$getCapeOverride());
		game.handle("/lockcape epic ender_slayer");
		assertEquals("[chat] Ender Slayer is already locked.", lastLine());

		// Obsessed comes from the play-time override here, and locking it leaves the client player
		// with no cape at all.
		game.handle("/settimeplayed 12");
		game.handle("/lockcape epic obsessed");
		assertNull(game.client.player.getSkin().cape());
	}

	@Test
	void selectingACapeSyncsItToEveryPlayerButALockedOneChangesNothing() {
		Main game = start(false);
		// Alex joins with the mod so the broadcast of the new selection shows up as a payload
		// line.
		game.join("Alex", true);
		// Selecting works only for an unlocked cape, so woof is given an unlock time first.
		data(game).monkeymode$setCapeUnlockTimeMillis("woof", 1L);
		out.clear();
		// The select action is sent from the client, and the server applies it to the player's
		// override.
		ClientPlayNetworking.send(CapePGMenuActionPayload.select(CapePGTier.fromKey("woof").orElseThrow()));
		assertEquals("woof", data(game).monkeymode$getCapeOverride());
		assertTrue(out.contains("[Alex] CapePGStatePayload[playerId=" + game.player.getUUID() + ", capeKey=woof, glintEnabled=false]"), out.toString());
		// The host's own client player wears the selected cape's texture as well.
		assertEquals(CapePGTier.fromKey("woof").orElseThrow().texture().id(), game.client.player.getSkin().cape().id());

		// bob has no unlock time for this player, so the select is ignored and woof stays.
		ClientPlayNetworking.send(CapePGMenuActionPayload.select(CapePGTier.fromKey("bob").orElseThrow()));
		assertEquals("woof", data(game).monkeymode$getCapeOverride());
	}

	@Test
	void joiningPlayersGetCapeStatesAndVanillaPlayersGetChatNotices() {
		Main game = start(true);
		// Creative mode lets /settimeplayed run; 12 hours unlocks Obsessed, which is the cape
		// state then sent to a joining player.
		game.handle("/settimeplayed 12");
		out.clear();
		game.join("Alex", true);
		assertTrue(out.contains("[Alex] CapePGStatePayload[playerId=" + game.player.getUUID() + ", capeKey=obsessed, glintEnabled=true]"), out.toString());
		// Bob lacks the mod and gets the unlock as finished chat text, while Alex gets a
		// notification payload with the player name and cape key.
		game.join("Bob", false);
		game.handle("/unlockcape epic ender slayer");
		assertTrue(out.stream().anyMatch(line -> line.startsWith("[Bob chat] Player just unlocked the Ender Slayer Cape!")), out.toString());
		assertTrue(out.contains("[Alex] CapePGChatNotificationPayload[playerName=Player, capeKey=ender_slayer, upgraded=false]"), out.toString());
	}

	@Test
	void respawnAndRestartKeepCapeData() throws Exception {
		Main game = start(true);
		game.handle("/unlockcape epic ender slayer");
		data(game).monkeymode$setCapeFavorite("ender_slayer", true);
		// respawn and restart are session commands; the cape data must survive both the respawn
		// and a save and reload of the world.
		game.handle("respawn");
		assertTrue(data(game).monkeymode$getCapeUnlockTimeMillis("ender_slayer") > 0L);
		assertTrue(data(game).monkeymode$isCapeFavorite("ender_slayer"));

		game.handle("restart");
		assertTrue(data(game).monkeymode$getCapeUnlockTimeMillis("ender_slayer") > 0L);
		assertTrue(data(game).monkeymode$isCapeFavorite("ender_slayer"));
		// The restart also writes the tracker file under the world's stats folder.
		assertTrue(Files.exists(worldDir.resolve("stats").resolve("cape_requirement_tracker.json")));
		assertNull(game.client.screen);
	}
}
