// Stand-in for Minecraft's net.minecraft.advancements.Advancement: an advancement.
package net.minecraft.advancements;

import java.util.Optional;

public record Advancement(Optional<DisplayInfo> display) {
}
