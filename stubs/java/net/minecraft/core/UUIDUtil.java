// Stand-in for Minecraft's net.minecraft.core.UUIDUtil: the UUID codec (two longs).
package net.minecraft.core;

import io.netty.buffer.ByteBuf;
import java.util.UUID;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
	public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of((buffer, id) -> {
		buffer.writeLong(id.getMostSignificantBits());
		buffer.writeLong(id.getLeastSignificantBits());
	}, buffer -> new UUID(buffer.readLong(), buffer.readLong()));

	private UUIDUtil() {
	}
}
