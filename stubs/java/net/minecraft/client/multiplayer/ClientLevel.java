// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client's copy of the level.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
	public ClientLevel() {
		super(Level.OVERWORLD);
	}

	@Override
	public boolean isClientSide() {
		return true;
	}
}
