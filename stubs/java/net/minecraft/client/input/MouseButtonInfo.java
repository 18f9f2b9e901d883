// Stand-in for Minecraft's net.minecraft.client.input.MouseButtonInfo: which mouse button, with its modifier keys.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
