// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure: a kind of structure (the world registry keys it).
package net.minecraft.world.level.levelgen.structure;

public final class Structure {
}
