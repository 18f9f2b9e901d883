// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureStart: a generated structure (the stand-in world generates none).
package net.minecraft.world.level.levelgen.structure;

public final class StructureStart {
	public static final StructureStart INVALID_START = new StructureStart(false);

	private final boolean valid;

	public StructureStart(boolean valid) {
		this.valid = valid;
	}

	public boolean isValid() {
		return valid;
	}
}
