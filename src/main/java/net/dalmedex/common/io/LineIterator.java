/*
 * Reads one line ahead, so hasNext only checks whether the look-ahead line is null. The
 * constructor and each next call advance, and advance closes the reader once readLine returns
 * null, so reaching the end frees the file without a close call. A read error during next is
 * logged and ends the iteration, but the line already read is still returned.
 */
package net.dalmedex.common.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

/**
 * Iterates over the lines of a text file (UTF-8), reading ahead one line. The file is closed when
 * the last line has been returned.
 */
public class LineIterator implements Iterator<String>
{
	private static Logger logger = Logger.getLogger(LineIterator.class);

	private static final int DEFAULT_BUFFER_SIZE = 8192;

	private BufferedReader reader;
	private String next;

	public LineIterator(File file) throws IOException
	{
		this(file, DEFAULT_BUFFER_SIZE);
	}

	public LineIterator(File file, int bufferSize) throws IOException
	{
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8),
				bufferSize > 0 ? bufferSize : DEFAULT_BUFFER_SIZE);
		// An empty file is closed here at once, and hasNext starts false; an IOException from this
		// first read goes to the caller.
		advance();
	}

	private void advance() throws IOException
	{
		next = reader.readLine();
		if (next == null)
		{
			close();
		}
	}

	public boolean hasNext()
	{
		return next != null;
	}

	public String next()
	{
		if (next == null)
		{
			throw new NoSuchElementException();
		}
		String line = next;
		try
		{
			advance();
		}
		catch (IOException e)
		{
			logger.error("Could not read the next line", e);
			next = null;
			close();
		}
		return line;
	}

	public void remove()
	{
		throw new UnsupportedOperationException("Lines can not be removed from a file");
	}

	/**
	 * Closes the file; hasNext returns false from then on.
	 */
	public void close()
	{
		// Clearing next first makes hasNext false even when the reader is already gone; a null
		// reader makes repeated calls do nothing.
		next = null;
		if (reader != null)
		{
			try
			{
				reader.close();
			}
			catch (IOException e)
			{
				logger.debug("Could not close the file", e);
			}
			reader = null;
		}
	}
}
