package net.dalmedex.finalrender;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The channel the scene is sent to the final renderer through: messages are text commands and
 * binary arrays appended to one another. The renderer process itself cannot be had here, so what
 * is written collects in tmpWriteStream.
 */
public class FinalRenderPipe
{
	/** Where the messages for the renderer are written. */
	public final ByteArrayOutputStream tmpWriteStream = new ByteArrayOutputStream();

	/**
	 * data (may be null) followed by the UTF-8 bytes of text.
	 */
	public static byte[] appendBytes(byte[] data, String text)
	{
		return appendBytes(data, text.getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] appendBytes(byte[] data, byte[] more)
	{
		if (data == null)
		{
			return more.clone();
		}
		byte[] result = new byte[data.length + more.length];
		System.arraycopy(data, 0, result, 0, data.length);
		System.arraycopy(more, 0, result, data.length, more.length);
		return result;
	}

	/**
	 * The count followed by the values, little-endian, then '?'.
	 */
	public static byte[] arrayToBytes(float[] values)
	{
		return arrayToBytes(values, true);
	}

	/**
	 * @param withCount whether the value count goes first
	 */
	public static byte[] arrayToBytes(float[] values, boolean withCount)
	{
		ByteBuffer buffer = ByteBuffer.allocate((withCount ? 4 : 0) + values.length * 4 + 1).order(ByteOrder.LITTLE_ENDIAN);
		if (withCount)
		{
			buffer.putInt(values.length);
		}
		for (float value : values)
		{
			buffer.putFloat(value);
		}
		buffer.put((byte) '?');
		return buffer.array();
	}

	public static byte[] arrayToBytes(int[] values)
	{
		ByteBuffer buffer = ByteBuffer.allocate(4 + values.length * 4 + 1).order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(values.length);
		for (int value : values)
		{
			buffer.putInt(value);
		}
		buffer.put((byte) '?');
		return buffer.array();
	}

	/**
	 * The strings separated by '*', then '?'.
	 */
	public static byte[] arrayToBytes(String[] values)
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < values.length; i++)
		{
			if (i > 0)
			{
				text.append('*');
			}
			text.append(values[i]);
		}
		text.append('?');
		return text.toString().getBytes(StandardCharsets.UTF_8);
	}
}
