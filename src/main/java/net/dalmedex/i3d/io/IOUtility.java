package net.dalmedex.i3d.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Little-endian reading and writing of the values an I3D file is made of.
 */
public class IOUtility
{
	/**
	 * The number of bytes (1 to 4) that each index takes in the file when a shape has count
	 * indices: one byte up to 255, two up to 65535, three up to 16777215, else four.
	 */
	public static int getRequiredBytes(int count)
	{
		if (count <= 0xFF)
		{
			return 1;
		}
		if (count <= 0xFFFF)
		{
			return 2;
		}
		if (count <= 0xFFFFFF)
		{
			return 3;
		}
		return 4;
	}

	public static void writeInt(OutputStream out, int value) throws IOException
	{
		out.write(value & 0xFF);
		out.write((value >> 8) & 0xFF);
		out.write((value >> 16) & 0xFF);
		out.write((value >> 24) & 0xFF);
	}

	public static void writeLong(OutputStream out, long value) throws IOException
	{
		writeInt(out, (int) value);
		writeInt(out, (int) (value >>> 32));
	}

	public static void writeFloat(OutputStream out, float value) throws IOException
	{
		writeInt(out, Float.floatToIntBits(value));
	}

	public static void writeFloats(OutputStream out, float[] values) throws IOException
	{
		for (float value : values)
		{
			writeFloat(out, value);
		}
	}

	/**
	 * A string is its UTF-8 byte count followed by the bytes; null is written as the count -1.
	 */
	public static void writeString(OutputStream out, String value) throws IOException
	{
		if (value == null)
		{
			writeInt(out, -1);
			return;
		}
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		writeInt(out, bytes.length);
		out.write(bytes);
	}

	public static int readByte(InputStream in) throws IOException
	{
		int b = in.read();
		if (b < 0)
		{
			throw new EOFException("I3D data ends early");
		}
		return b;
	}

	public static byte[] readBytes(InputStream in, int count) throws IOException
	{
		if (count < 0)
		{
			throw new IOException("Bad I3D data: negative length " + count);
		}
		byte[] bytes = new byte[count];
		int done = 0;
		while (done < count)
		{
			int n = in.read(bytes, done, count - done);
			if (n < 0)
			{
				throw new EOFException("I3D data ends early");
			}
			done += n;
		}
		return bytes;
	}

	public static int readInt(InputStream in) throws IOException
	{
		return readIntOfBytes(in, 4);
	}

	/**
	 * Reads an unsigned little-endian value of 1 to 4 bytes (4 bytes give the full int).
	 */
	public static int readIntOfBytes(InputStream in, int bytes) throws IOException
	{
		int value = 0;
		for (int i = 0; i < bytes; i++)
		{
			value |= readByte(in) << (8 * i);
		}
		return value;
	}

	public static long readLong(InputStream in) throws IOException
	{
		long low = readInt(in) & 0xFFFFFFFFL;
		long high = readInt(in) & 0xFFFFFFFFL;
		return low | (high << 32);
	}

	public static float readFloat(InputStream in) throws IOException
	{
		return Float.intBitsToFloat(readInt(in));
	}

	public static float[] readFloats(InputStream in, int count) throws IOException
	{
		byte[] bytes = readBytes(in, count * 4);
		float[] values = new float[count];
		for (int i = 0, b = 0; i < count; i++, b += 4)
		{
			int bits = (bytes[b] & 0xFF) | ((bytes[b + 1] & 0xFF) << 8) | ((bytes[b + 2] & 0xFF) << 16) | ((bytes[b + 3] & 0xFF) << 24);
			values[i] = Float.intBitsToFloat(bits);
		}
		return values;
	}

	public static String readString(InputStream in) throws IOException
	{
		int length = readInt(in);
		if (length == -1)
		{
			return null;
		}
		return new String(readBytes(in, length), StandardCharsets.UTF_8);
	}
}
