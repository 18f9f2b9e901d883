// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: a status effect.
package net.minecraft.world.effect;

public final class MobEffect {
}
