// Stand-in for Minecraft's net.minecraft.client.input.InputWithModifiers: an input with its modifier keys.
package net.minecraft.client.input;

public interface InputWithModifiers {
	int modifiers();
}
