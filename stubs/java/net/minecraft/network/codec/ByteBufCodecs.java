// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs: the basic codecs: booleans, var-longs and length-limited UTF-8 strings.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.nio.charset.StandardCharsets;

public final class ByteBufCodecs {
	public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
	public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(ByteBufCodecs::writeVarLong, ByteBufCodecs::readVarLong);

	private ByteBufCodecs() {
	}

	/** A UTF-8 string of at most maxLength characters, after its byte length as a var-int; longer strings are refused. */
	public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
		return StreamCodec.of((buffer, value) -> {
			if (value.length() > maxLength) {
				throw new EncoderException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
			}
			byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
			writeVarLong(buffer, bytes.length);
			buffer.writeBytes(bytes);
		}, buffer -> {
			// The length is read as a var-long cast to int, and a negative length gets no error of
			// its own as it does in Minecraft.
			int length = (int) readVarLong(buffer);
			if (length > maxLength * 3) {
				throw new DecoderException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
			}
			String value = buffer.readCharSequence(length, StandardCharsets.UTF_8).toString();
			if (value.length() > maxLength) {
				throw new DecoderException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
			}
			return value;
		});
	}

	private static void writeVarLong(ByteBuf buffer, long value) {
		while ((value & ~0x7FL) != 0L) {
			buffer.writeByte((int) (value & 0x7FL) | 0x80);
			value >>>= 7;
		}
		buffer.writeByte((int) value);
	}

	private static long readVarLong(ByteBuf buffer) {
		long value = 0L;
		for (int shift = 0; shift < 70; shift += 7) {
			byte next = buffer.readByte();
			value |= (long) (next & 0x7F) << shift;
			if ((next & 0x80) == 0) {
				return value;
			}
		}
		throw new DecoderException("VarLong too big");
	}
}
