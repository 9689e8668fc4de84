package net.dalmedex.common.io;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.log4j.Logger;

/**
 * Hands out direct (native) byte buffers for the given use, in big-endian order as the data files
 * are written. Each call gives a new buffer, so buffers may be held while others are made.
 */
public final class NativeBufferFactory
{
	private static Logger logger = Logger.getLogger(NativeBufferFactory.class);

	/** Buffers for reading and writing files. */
	public static final int FILE_IO = 0;

	private static NativeBufferFactory instance;
	private static boolean jagatooInitialized = false;

	private NativeBufferFactory()
	{
	}

	public static synchronized NativeBufferFactory getInstance()
	{
		if (instance == null)
		{
			instance = new NativeBufferFactory();
		}
		return instance;
	}

	/**
	 * Prepares the factory before the 3D libraries allocate their buffers. It may be called more
	 * than once.
	 */
	public static synchronized void initalizeJagatoo()
	{
		if (!jagatooInitialized)
		{
			getInstance();
			jagatooInitialized = true;
			logger.debug("Native buffer factory ready (native order " + ByteOrder.nativeOrder() + ")");
		}
	}

	/**
	 * A new direct buffer of the given capacity for the given use, positioned at 0 with its limit at
	 * the capacity.
	 */
	public ByteBuffer createByteBuffer(int use, int size)
	{
		if (size < 0)
		{
			throw new IllegalArgumentException("Negative buffer size " + size);
		}
		if (use != FILE_IO)
		{
			logger.debug("Buffer for unknown use " + use);
		}
		return ByteBuffer.allocateDirect(size).order(ByteOrder.BIG_ENDIAN);
	}
}
