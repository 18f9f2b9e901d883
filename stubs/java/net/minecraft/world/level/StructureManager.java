// Stand-in for Minecraft's net.minecraft.world.level.StructureManager: finds structures in the world (the stand-in world has none).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class StructureManager {
	public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) {
		return StructureStart.INVALID_START;
	}
}
