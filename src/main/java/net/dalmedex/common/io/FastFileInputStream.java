/*
 * Reads a file through its FileChannel, using a caller-supplied ByteBuffer as the read buffer. The
 * bytes between the buffer's position and limit are the unread ones. The constructor empties the
 * buffer, and fill refills it from the channel when it runs dry. read, skip and available consume
 * or count those buffered bytes before going to the channel. Once the channel reports end of file,
 * endOfFile makes later fills return false without reading again.
 */
package net.dalmedex.common.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * An input stream over a file that reads through its channel into a (native) buffer supplied by
 * the caller, so large files are read in few system calls.
 */
public class FastFileInputStream extends InputStream
{
	private final FileInputStream in;
	private final FileChannel channel;
	private final ByteBuffer buffer;
	private boolean endOfFile = false;

	public FastFileInputStream(File file, ByteBuffer buffer) throws IOException
	{
		if (buffer == null || buffer.capacity() == 0)
		{
			throw new IllegalArgumentException("A buffer with room is needed");
		}
		this.in = new FileInputStream(file);
		this.channel = in.getChannel();
		this.buffer = buffer;
		this.buffer.clear();
		// A limit of 0 leaves nothing remaining, so the first read calls fill.
		this.buffer.limit(0);
	}

	public FastFileInputStream(String fileName, ByteBuffer buffer) throws IOException
	{
		this(new File(fileName), buffer);
	}

	private boolean fill() throws IOException
	{
		if (endOfFile)
		{
			return false;
		}
		buffer.clear();
		int read = 0;
		// Repeats until the channel gives at least one byte or -1 at end of file.
		while (read == 0)
		{
			read = channel.read(buffer);
		}
		// Flips on the end-of-file path too; with nothing read this leaves limit 0, so nothing
		// remains.
		buffer.flip();
		if (read < 0)
		{
			endOfFile = true;
			return false;
		}
		return true;
	}

	@Override
	public int read() throws IOException
	{
		if (!buffer.hasRemaining() && !fill())
		{
			return -1;
		}
		return buffer.get() & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (len == 0)
		{
			return 0;
		}
		if (!buffer.hasRemaining() && !fill())
		{
			return -1;
		}
		// Returns at most what is buffered, so a call may give fewer than len bytes before the
		// end; e.g. 10 buffered and len 100 gives 10.
		int count = Math.min(len, buffer.remaining());
		buffer.get(b, off, count);
		return count;
	}

	@Override
	public long skip(long n) throws IOException
	{
		if (n <= 0)
		{
			return 0;
		}
		// Skips buffered bytes first, then moves the channel directly, capped at the file size;
		// e.g. 5 buffered, n 20, 100 left in the file: 5 + 15 = 20 skipped.
		long fromBuffer = Math.min(n, buffer.remaining());
		buffer.position(buffer.position() + (int) fromBuffer);
		long rest = n - fromBuffer;
		if (rest > 0)
		{
			long position = channel.position();
			long target = Math.min(channel.size(), position + rest);
			channel.position(target);
			rest = target - position;
			return fromBuffer + rest;
		}
		return fromBuffer;
	}

	@Override
	public int available() throws IOException
	{
		long inFile = channel.size() - channel.position();
		return (int) Math.min(Integer.MAX_VALUE, buffer.remaining() + inFile);
	}

	@Override
	public void close() throws IOException
	{
		// Closing the FileInputStream also closes its channel; the caller's buffer is left as it
		// is.
		in.close();
	}
}
