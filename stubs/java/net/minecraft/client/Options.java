// Stand-in for Minecraft's net.minecraft.client.Options: the game's options (the GUI scale; 0 is automatic).
package net.minecraft.client;

public class Options {
	private final OptionInstance<Integer> guiScale = new OptionInstance<>(0);

	public OptionInstance<Integer> guiScale() {
		return guiScale;
	}
}
