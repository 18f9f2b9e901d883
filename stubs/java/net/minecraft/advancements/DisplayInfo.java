// Stand-in for Minecraft's net.minecraft.advancements.DisplayInfo: an advancement's title.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

public record DisplayInfo(Component getTitle) {
}
