// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf: a packet's bytes (a Netty buffer).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;

public class RegistryFriendlyByteBuf extends WrappedByteBuf {
	/**
	 * Takes no registry access, unlike the game's buffer.
	 */
	public RegistryFriendlyByteBuf(ByteBuf source) {
		super(source);
	}
}
