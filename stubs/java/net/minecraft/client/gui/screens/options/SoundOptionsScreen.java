// Stand-in for Minecraft's net.minecraft.client.gui.screens.options.SoundOptionsScreen: the sound options screen.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SoundOptionsScreen extends OptionsSubScreen {
	public SoundOptionsScreen(Screen lastScreen, Options options) {
		super(lastScreen, options, Component.literal("Music & Sounds"));
	}

	/**
	 * Minecraft adds volume sliders here; this stub adds none.
	 */
	@Override
	protected void addOptions() {
	}
}
