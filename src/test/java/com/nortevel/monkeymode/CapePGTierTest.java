/*
 * Checks cape lookup in CapePGTier against the cape keys that the requirement tracker sources
 * really switch on, along with the aliases for no cape and the play-time ladder. The first test
 * reads CapePGRequirementTracker* source files by a relative path, so it must run with the project
 * root as the working directory.
 */
package com.nortevel.monkeymode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

class CapePGTierTest {
	/**
	 * Matches either a case "key" label or a later , "key" -> entry of a multi-key case, with the
	 * key captured in group 1 or group 2.
	 */
	private static final Pattern CASE_KEY = Pattern.compile("case \"([a-z0-9_]+)\"|, \"([a-z0-9_]+)\" ->");

	@Test
	void everyCapeNamedInTheProgressSwitchesResolvesByKeyAndName() throws IOException {
		Set<String> keys = new TreeSet<>();
		try (Stream<Path> files = Files.list(Path.of("src/main/java/com/nortevel/monkeymode"))) {
			for (Path file : files.filter(path -> path.getFileName().toString().startsWith("CapePGRequirementTracker")).toList()) {
				// Each piece after a switch on tier.key() is cut at its first default -> so only
				// that switch's labels are scanned. Piece 0 is the text before the first switch
				// and is skipped.
				String[] switches = Files.readString(file).split("switch \\(tier\\.key\\(\\)\\)");
				for (int index = 1; index < switches.length; index++) {
					Matcher cases = CASE_KEY.matcher(switches[index].substring(0, switches[index].indexOf("default ->")));
					while (cases.find()) {
						keys.add(cases.group(1) != null ? cases.group(1) : cases.group(2));
					}
				}
			}
		}
		keys.remove("this_changes_everything"); // shown only with the optionalhardcore mod
		// The lower bound makes a pattern that stops matching fail the test rather than pass with
		// no keys checked.
		assertTrue(keys.size() > 100, "found " + keys.size());
		for (String key : keys) {
			CapePGTier tier = CapePGTier.fromKey(key).orElseThrow(() -> new AssertionError("no cape " + key));
			assertEquals(key, tier.key());
			assertTrue(tier.isVisibleMonkeyCape(), key);
			// A lookup by display name must give the same tier as a lookup by key.
			assertEquals(tier, CapePGTier.fromKey(tier.displayName()).orElseThrow());
		}
		assertFalse(CapePGTier.fromKey("this_changes_everything").isPresent());
		// Each spelling, including capitals, quotes and a space, resolves to NONE.
		for (String alias : List.of("none", "off", "Disabled", "\"hide\"", "no cape", "default")) {
			assertEquals(CapePGTier.NONE, CapePGTier.fromKey(alias).orElseThrow(), alias);
		}
		assertTrue(CapePGTier.fromKey("ender_slayer").orElseThrow().hasUpgradeStage());
	}

	@Test
	void highestUnlockedPicksTheHighestPlayTimeCapeReached() {
		CapePGTier first = CapePGTier.fromKey("obsessed").orElseThrow();
		// One tick below 10 hours gives NONE, exactly 10 hours gives Obsessed, and 500 hours gives
		// Insane.
		assertEquals(CapePGTier.NONE, CapePGTier.highestUnlocked(10 * CapePGTier.TICKS_PER_HOUR - 1));
		assertEquals(first, CapePGTier.highestUnlocked(10 * CapePGTier.TICKS_PER_HOUR));
		assertEquals(CapePGTier.fromKey("insane").orElseThrow(), CapePGTier.highestUnlocked(500 * CapePGTier.TICKS_PER_HOUR));
	}
}
