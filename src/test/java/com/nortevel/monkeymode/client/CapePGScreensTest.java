/*
 * Drives the cape menu, the inventory and pause buttons, the unlock toast and the sound options
 * screen through the session's text commands: click, type, key, scroll and open. Widgets are found
 * among the open screen's children, by class or by the start of their label, and clicked at their
 * centre. painted renders the screen into an image and returns the text it drew, which is how
 * requirement and header text is checked. Player state is read from CapePGPlayerData to see that
 * menu actions reached the server.
 */
package com.nortevel.monkeymode.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortevel.monkeymode.CapePGCategory;
import com.nortevel.monkeymode.CapePGCloseMenuPayload;
import com.nortevel.monkeymode.CapePGPlayerData;
import com.nortevel.monkeymode.CapePGRarity;
import com.nortevel.monkeymode.CapePGTier;
import com.nortevel.monkeymode.CapePGUnlockToastPayload;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.SpriteIconButton;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CapePGScreensTest {
	@TempDir
	Path worldDir;

	private final List<String> out = new ArrayList<>();

	private Main start() {
		return new Main(worldDir, false, out::add);
	}

	private static CapePGPlayerData data(Main game) {
		return (CapePGPlayerData) game.player;
	}

	/**
	 * Reads the children of the current screen, so it throws NullPointerException when no screen
	 * is open.
	 */
	private static <T> List<T> widgets(Main game, Class<T> type) {
		return game.client.screen.children().stream().filter(type::isInstance).map(type::cast).toList();
	}

	private static AbstractWidget widget(Main game, String label) {
		// Only active widgets count, and the first match in child order wins. The added space
		// makes the label a whole-word prefix, so "All" matches "All" or "All ..." but not
		// "Allay".
		return widgets(game, AbstractWidget.class).stream().filter(widget -> widget.active && (widget.getMessage().getString() + " ").startsWith(label + " ")).findFirst()
			.orElseThrow(() -> new AssertionError("no widget " + label));
	}

	private static void click(Main game, AbstractWidget widget) {
		// Clicks the centre point, using integer division for half the width and height.
		game.handle("click " + (widget.getX() + widget.getWidth() / 2) + " " + (widget.getY() + widget.getHeight() / 2));
	}

	/** Finds the cape through the search box and clicks its tile. */
	private static void clickCape(Main game, String name) {
		// Thirty backspaces clear up to 30 characters of earlier search text before the name is
		// typed.
		click(game, widget(game, "Search capes"));
		for (int letter = 0; letter < 30; letter++) {
			game.handle("key BACKSPACE");
		}
		game.handle("type " + name);
		click(game, widget(game, name));
	}

	private static List<String> tiles(Main game) {
		return widgets(game, CapePGTileButton.class).stream().map(tile -> tile.getMessage().getString()).toList();
	}

	private static List<String> painted(Main game) {
		// Renders into a 1920x1080 image at scale 1, with the mouse at -1,-1 so it is outside the
		// screen.
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(new BufferedImage(1920, 1080, BufferedImage.TYPE_INT_ARGB), 1);
		game.client.screen.extractRenderState(graphics, -1, -1, 0.0F);
		return graphics.texts();
	}

	private static List<String> names(java.util.function.Predicate<CapePGTier> filter) {
		// Expected tile names are the visible tiers that pass the filter, sorted ignoring case;
		// they are compared with sorted(tiles), so tile order does not matter.
		return CapePGTier.visibleTiers().stream().filter(filter).map(CapePGTier::displayName).sorted(String.CASE_INSENSITIVE_ORDER).toList();
	}

	private static List<String> sorted(List<String> names) {
		return names.stream().sorted(String.CASE_INSENSITIVE_ORDER).toList();
	}

	@Test
	void theMenuListsTheCapesAndItsFiltersNarrowTheGrid() {
		Main game = start();
		data(game).monkeymode$setCapeUnlockTimeMillis("woof", 1L);
		data(game).monkeymode$setCapeFavorite("bob", true);
		game.handle("/menu none");
		// The grid holds one tile per visible tier plus one more, the Default tile, which the
		// Legendary filter also keeps.
		assertEquals(CapePGTier.visibleTiers().size() + 1, tiles(game).size());

		click(game, widget(game, "Mobs"));
		assertEquals(names(tier -> tier.category() == CapePGCategory.MOBS), sorted(tiles(game)));
		click(game, widget(game, "All"));

		click(game, widget(game, "Search capes"));
		game.handle("type ender");
		assertEquals(names(tier -> CapePGTier.normalize(tier.displayName()).contains("ender")), sorted(tiles(game)));
		// Five backspaces delete "ender".
		for (int letter = 0; letter < 5; letter++) {
			game.handle("key BACKSPACE");
		}

		// The rarity button opens a choice. Picking Legendary leaves the legendary tiers plus
		// Default, and the button's label turns into Rarity: Legendary, which is clicked to pick
		// All again.
		click(game, widget(game, "Rarity: All"));
		click(game, widget(game, "Legendary"));
		List<String> legendary = new ArrayList<>(names(tier -> tier.rarity() == CapePGRarity.LEGENDARY));
		legendary.add("Default");
		assertEquals(sorted(legendary), sorted(tiles(game)));
		click(game, widget(game, "Rarity: Legendary"));
		click(game, widget(game, "All"));

		// Favorites is a toggle: when on, only Bob is left, and the second click turns it off.
		click(game, widget(game, "Favorites"));
		assertEquals(List.of("Bob"), tiles(game));
		click(game, widget(game, "Favorites"));

		// The Show button cycles from Both to Unlocked to Locked. With only woof unlocked,
		// Unlocked leaves Default and Woof.
		click(game, widget(game, "Show: Both"));
		assertEquals(List.of("Default", "Woof"), tiles(game));
		click(game, widget(game, "Show: Unlocked"));
		click(game, widget(game, "Show: Locked"));

		// Scrolling down by 3 over the second tile moves the tiles up, so its y becomes smaller.
		AbstractWidget first = widgets(game, CapePGTileButton.class).get(1);
		int top = first.getY();
		game.handle("scroll " + first.getX() + " " + (first.getY() + 4) + " -3");
		assertTrue(widgets(game, CapePGTileButton.class).get(1).getY() < top);
	}

	@Test
	void menuButtonsSendTheirActionsAndShowTheServersAnswer() {
		Main game = start();
		// woof and bob are unlocked, and bob's upgrade as well, so both can be selected.
		data(game).monkeymode$setCapeUnlockTimeMillis("woof", 1L);
		data(game).monkeymode$setCapeUnlockTimeMillis("bob", 1L);
		data(game).monkeymode$setCapeUpgradeUnlockTimeMillis("bob", 1L);
		game.handle("/menu none");

		// Clicking a tile selects the cape on the server and draws its requirement text.
		clickCape(game, "Woof");
		assertEquals("woof", data(game).monkeymode$getCapeOverride());
		assertTrue(((CapePGMenuScreen) game.client.screen).isActiveCape(CapePGTier.fromKey("woof").orElseThrow()));
		assertTrue(painted(game).contains("Tame a wolf"), painted(game).toString());

		// Favorite marks the selected cape, and Notifications turns the player's unlock
		// notifications off.
		click(game, widget(game, "Favorite"));
		assertTrue(data(game).monkeymode$isCapeFavorite("woof"));
		click(game, widget(game, "Notifications"));
		assertFalse(data(game).monkeymode$hasCapeUnlockNotificationsEnabled());

		clickCape(game, "Bob");
		// Glint starts on for bob, and clicking turns it off on the server.
		click(game, widget(game, "Glint: On"));
		assertFalse(data(game).monkeymode$isCapeGlintEnabled("bob"));

		// With no bosses killed, Kreeper's requirement reads 0 of 4.
		game.handle("/menu kreeper");
		assertTrue(painted(game).contains("Kill 0 / 4 Bosses"), painted(game).toString());
		click(game, widget(game, "Checklist"));
		assertTrue(((CapePGMenuScreen) game.client.screen).isChecklistOverlayOpen());
		// Escape closes only the checklist overlay and leaves the menu open, so Close is still
		// there to click.
		game.handle("key ESCAPE");
		assertFalse(((CapePGMenuScreen) game.client.screen).isChecklistOverlayOpen());
		click(game, widget(game, "Close"));
		assertNull(game.client.screen);

		game.handle("/menu");
		// The server can also close an open menu with a close payload.
		ServerPlayNetworking.send(game.player, new CapePGCloseMenuPayload(true));
		assertNull(game.client.screen);
	}

	@Test
	void anUnlockToastDrawsTheCapeAndPlaysItsRaritysSoundAtItsVolume() {
		Main game = start();
		game.tick(400);
		// A Rare volume of 0.5 shows as 50% in the sound line, and finally puts back 0.8, the
		// value read with no options file.
		CapePGClientOptions.setUnlockSoundVolume(CapePGRarity.RARE, 0.5F);
		try {
			out.clear();
			ServerPlayNetworking.send(game.player, new CapePGUnlockToastPayload("goldblood", false));
			game.tick(1);
			// The toast's parts are joined with " | ": title, cape name, the requirement wrapped
			// over two lines, then rarity.
			assertTrue(out.contains("[toast] Cape Unlocked! | Goldblood Cape | Kill 100 piglins or | zombified piglins | Rare"), out.toString());
			assertTrue(out.contains("[sound] monkeycapeprogression:rare at 50%"), out.toString());
		} finally {
			CapePGClientOptions.setUnlockSoundVolume(CapePGRarity.RARE, 0.8F);
		}
	}

	@Test
	void theInventoryAndPauseButtonsSitInPlaceAndOpenTheMenu() {
		Main game = start();
		// Bottom right places the button 4 pixels right of the centred 176x166 inventory panel,
		// with its bottom level with the panel's bottom.
		game.handle("/button bottomright");
		game.handle("open inventory");
		CapeProgressionInventoryIconButton button = widgets(game, CapeProgressionInventoryIconButton.class).get(0);
		int screenWidth = game.client.screen.width;
		int screenHeight = game.client.screen.height;
		assertEquals((screenWidth - 176) / 2 + 176 + 4, button.getX());
		assertEquals((screenHeight - 166) / 2 + 166 - button.getHeight(), button.getY());
		click(game, button);
		assertInstanceOf(CapePGMenuScreen.class, game.client.screen);
		game.handle("/button topleft");

		game.handle("open pause");
		AbstractWidget capeButton = widget(game, "Open Cape Progression");
		AbstractWidget iconRowLeft = widgets(game, SpriteIconButton.class).stream().filter(widget -> widget.getWidth() == 20 && widget != capeButton)
			.min(Comparator.comparingInt(AbstractWidget::getX)).orElseThrow();
		assertEquals(iconRowLeft.getX() - 24, capeButton.getX());
		assertEquals(iconRowLeft.getY(), capeButton.getY());
		click(game, capeButton);
		assertInstanceOf(CapePGMenuScreen.class, game.client.screen);
	}

	@Test
	void soundOptionsShowTheRarityControlsWhosePreviewStopsOnClose() {
		Main game = start();
		game.handle("open sound");
		assertTrue(painted(game).contains("Cape Unlock Sounds"), painted(game).toString());
		List<CapePGSoundControlWidget> controls = widgets(game, CapePGSoundControlWidget.class);
		// There is one control per rarity, and index 2 is Epic.
		assertEquals(4, controls.size());
		painted(game);

		CapePGSoundControlWidget epic = controls.get(2);
		int y = epic.getY() + epic.getHeight() / 2;
		int sliderMiddle = epic.getX() + epic.getWidth() / 2;
		// Pressing in the middle of the slider, dragging to its left edge and releasing sets Epic
		// to 0.
		game.client.screen.mouseClicked(new MouseButtonEvent(sliderMiddle, y, new MouseButtonInfo(0, 0)), false);
		game.client.screen.mouseDragged(new MouseButtonEvent(epic.getX(), y, new MouseButtonInfo(0, 0)), epic.getX() - sliderMiddle, 0);
		game.client.screen.mouseReleased(new MouseButtonEvent(epic.getX(), y, new MouseButtonInfo(0, 0)));
		assertEquals(0.0F, CapePGClientOptions.unlockSoundVolume(CapePGRarity.EPIC));
		// Epic is put back to 1.0 before the preview clicks.
		CapePGClientOptions.setUnlockSoundVolume(CapePGRarity.EPIC, 1.0F);

		// The point 15 pixels in from the right edge is the preview button. One click starts the
		// Epic preview and a second stops it; a third starts it again, and Escape then closes the
		// screen and stops it.
		game.handle("click " + (epic.getRight() - 15) + " " + y);
		assertTrue(CapePGSoundPreviewController.isPlaying(CapePGRarity.EPIC));
		game.handle("click " + (epic.getRight() - 15) + " " + y);
		assertFalse(CapePGSoundPreviewController.isPlaying(CapePGRarity.EPIC));
		game.handle("click " + (epic.getRight() - 15) + " " + y);
		game.handle("key ESCAPE");
		assertFalse(CapePGSoundPreviewController.isPlaying(CapePGRarity.EPIC));
	}
}
