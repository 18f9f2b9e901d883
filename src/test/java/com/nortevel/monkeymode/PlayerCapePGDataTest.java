/*
 * Checks the cape state the player mixin adds to Player: its defaults, its save and load through
 * the player's extra save data, and the copy and increment methods. A Player is built with a null
 * level and cast through Object to CapePGPlayerData. playerWithState sets a non-default value for
 * every kind of field, and assertSameState checks each of them on another player.
 */
package com.nortevel.monkeymode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.junit.jupiter.api.Test;

class PlayerCapePGDataTest {
	private static Player newPlayer() {
		// Only the game profile is needed; the null level is enough for the data methods these
		// tests call.
		return new Player(null, new GameProfile(UUID.randomUUID(), "Steve"));
	}

	private static CapePGPlayerData data(Player player) {
		// The compiler can't see that Player implements CapePGPlayerData, because the mixin adds
		// the interface at run time; casting through Object gets past the compile-time check.
		return (CapePGPlayerData) (Object) player;
	}

	private static CapePGPlayerData playerWithState() {
		CapePGPlayerData data = data(newPlayer());
		data.monkeymode$setCapeOverride("green_menace");
		data.monkeymode$setCapeEnabled(false);
		data.monkeymode$setCapeUnlockNotificationsEnabled(false);
		data.monkeymode$setPlayTimeOverrideTicks(720_000L);
		data.monkeymode$setCapeUnlockTimeMillis("obsessed", 1234L);
		data.monkeymode$setCapeUpgradeUnlockTimeMillis("bob", 5678L);
		data.monkeymode$setCapeGlintEnabled("bob", false);
		// The favorite is set by display name and read back under ender_slayer, so favorites are
		// stored by key.
		data.monkeymode$setCapeFavorite("Ender Slayer", true);
		data.monkeymode$setRequirementProgress("lever_maniac", 7L);
		data.monkeymode$setUpgradeRequirementProgress("upgrade:bob:slime_bounces", 3L);
		return data;
	}

	private static void assertSameState(CapePGPlayerData copy) {
		assertEquals("green_menace", copy.monkeymode$getCapeOverride());
		assertFalse(copy.monkeymode$isCapeEnabled());
		assertFalse(copy.monkeymode$hasCapeUnlockNotificationsEnabled());
		assertEquals(720_000L, copy.monkeymode$getPlayTimeOverrideTicks());
		assertEquals(1234L, copy.monkeymode$getCapeUnlockTimeMillis("obsessed"));
		assertEquals(5678L, copy.monkeymode$getCapeUpgradeUnlockTimeMillis("bob"));
		// Setting glint to false still records a preference, so hasCapeGlintPreference is true
		// while isCapeGlintEnabled is false.
		assertTrue(copy.monkeymode$hasCapeGlintPreference("bob"));
		assertFalse(copy.monkeymode$isCapeGlintEnabled("bob"));
		assertTrue(copy.monkeymode$isCapeFavorite("ender_slayer"));
		// Only the single counter that was set is in the map.
		assertEquals(Map.of("lever_maniac", 7L), copy.monkeymode$getAllRequirementProgress());
		assertEquals(3L, copy.monkeymode$getUpgradeRequirementProgress("upgrade:bob:slime_bounces"));
	}

	@Test
	void aNewPlayerCarriesTheMixinDefaults() {
		CapePGPlayerData data = data(newPlayer());
		// Defaults: auto override, cape enabled, notifications on, -1 for no play-time override,
		// and no favorites.
		assertEquals("auto", data.monkeymode$getCapeOverride());
		assertTrue(data.monkeymode$isCapeEnabled());
		assertTrue(data.monkeymode$hasCapeUnlockNotificationsEnabled());
		assertEquals(-1L, data.monkeymode$getPlayTimeOverrideTicks());
		assertEquals(Set.of(), data.monkeymode$getFavoriteCapeKeys());
	}

	@Test
	void capeDataIsSavedAndReadWithThePlayer() {
		CapePGPlayerData original = playerWithState();
		// The data is written to a fresh output and then read into a new player whose state starts
		// at the defaults.
		ValueOutput output = new ValueOutput();
		((Player) (Object) original).addAdditionalSaveData(output);

		Player reloaded = newPlayer();
		reloaded.readAdditionalSaveData(new ValueInput(output.values()));
		assertSameState(data(reloaded));
	}

	@Test
	void copyMethodsCarryStateAndIncrementAddsToStoredProgress() {
		CapePGPlayerData source = playerWithState();
		CapePGPlayerData target = data(newPlayer());
		// Only maps and sets have copy methods, so the four single values are set by hand and
		// assertSameState can compare the whole state.
		target.monkeymode$setCapeOverride("green_menace");
		target.monkeymode$setCapeEnabled(false);
		target.monkeymode$setCapeUnlockNotificationsEnabled(false);
		target.monkeymode$setPlayTimeOverrideTicks(720_000L);
		target.monkeymode$copyCapeUnlockTimesFrom(source);
		target.monkeymode$copyCapeUpgradeUnlockTimesFrom(source);
		target.monkeymode$copyCapeGlintPreferencesFrom(source);
		target.monkeymode$copyFavoriteCapeKeysFrom(source);
		target.monkeymode$copyRequirementProgressFrom(source);
		target.monkeymode$copyUpgradeRequirementProgressFrom(source);
		assertSameState(target);

		// Increments add to the copied values: 7 + 5 = 12 and 3 + 2 = 5.
		target.monkeymode$incrementRequirementProgress("lever_maniac", 5L);
		target.monkeymode$incrementUpgradeRequirementProgress("upgrade:bob:slime_bounces", 2L);
		assertEquals(12L, target.monkeymode$getRequirementProgress("lever_maniac"));
		assertEquals(5L, target.monkeymode$getUpgradeRequirementProgress("upgrade:bob:slime_bounces"));
	}
}
