// Stand-in for Minecraft's net.minecraft.world.scores.PlayerTeam: a scoreboard team's name and prefix.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public record PlayerTeam(String getName, Component getPlayerPrefix) {
}
