// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence: one line of styled text.
package net.minecraft.util;

import net.minecraft.network.chat.Component;

public record FormattedCharSequence(Component text) {
}
