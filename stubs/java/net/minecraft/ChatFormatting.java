// Stand-in for Minecraft's net.minecraft.ChatFormatting: the chat colours and styles the mod names.
package net.minecraft;

public enum ChatFormatting {
	WHITE, AQUA, LIGHT_PURPLE, GOLD, GRAY, DARK_GRAY, RED, BOLD
}
