// Stand-in for Minecraft's net.minecraft.client.Minecraft: the game client: its window, options, font, overlay, player, level, screen and sounds.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
	private static Minecraft instance;

	public final Options options = new Options();
	public final Font font = new Font();
	public final Gui gui = new Gui();
	public LocalPlayer player;
	public ClientLevel level;
	public Screen screen;
	private final Window window;
	private final SoundManager soundManager = new SoundManager();
	private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();

	public Minecraft(Window window) {
		this.window = window;
		instance = this;
		resizeGui();
	}

	public static Minecraft getInstance() {
		return instance;
	}

	public Window getWindow() {
		return window;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}

	public EntityRenderDispatcher getEntityRenderDispatcher() {
		return entityRenderDispatcher;
	}

	/** Shows a screen (null: back to the game); the old one is removed first. */
	public void setScreen(Screen next) {
		if (screen != null) {
			screen.removed();
		}
		screen = next;
		if (next != null) {
			next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
		}
	}

	public void setScreenAndShow(Screen next) {
		setScreen(next);
	}

	/** The GUI scale option changed: the window's scale follows and the screen is laid out again. */
	public void resizeGui() {
		window.setGuiScale(window.calculateScale(options.guiScale().get(), false));
		if (screen != null) {
			screen.resize(window.getGuiScaledWidth(), window.getGuiScaledHeight());
		}
	}

	public void execute(Runnable task) {
		task.run();
	}

	/** One client tick (50 ms): the screen ticks, toasts move on, then the end-of-tick event fires. */
	public void tick() {
		if (screen != null) {
			screen.tick();
		}
		gui.toastManager().tick(50L);
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
	}
}
