// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarrationElementOutput: where a widget's narration goes.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
	void add(String text);
}
