package net.dalmedex.icebox.dataimport.sif;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

import net.dalmedex.common.io.NativeBufferFactory;

import org.apache.log4j.Logger;

/**
 * Base of the brokers that read SIF based data files: UTF-8 text made of "KEY=value" lines,
 * looked up through an index of byte offsets. While open, the data file is read through
 * {@link #inChannel} into {@link #inputBuffer}.
 */
public abstract class SIFBasedDataFileBroker
        implements DataSourceBroker
{
    private static Logger logger = Logger.getLogger(SIFBasedDataFileBroker.class);

    private static final int INPUT_BUFFER_SIZE = 64 * 1024;

    /** The open data file, null while closed. */
    protected RandomAccessFile in;
    protected FileChannel inChannel;
    protected ByteBuffer inputBuffer;

    /**
     * The data file this broker reads.
     */
    protected abstract File getDatabaseFile();

    /**
     * Opens the data file; does nothing when it is open already.
     */
    public void open()
            throws IOException
    {
        if (in == null)
        {
            in = new RandomAccessFile(getDatabaseFile(), "r");
            inChannel = in.getChannel();
            inputBuffer = NativeBufferFactory.getInstance().createByteBuffer(NativeBufferFactory.FILE_IO, INPUT_BUFFER_SIZE);
            inputBuffer.limit(0);
        }
    }

    public void close()
    {
        try
        {
            if (in != null)
            {
                in.close();
            }
        }
        catch (IOException ex)
        {
            logger.debug("Encountered IOException while closing " + getDatabaseFile(), ex);
        }
        in = null;
        inChannel = null;
        inputBuffer = null;
    }

    /**
     * Moves the channel to the position and empties the buffer, so the next read starts there.
     */
    protected void seek(FileChannel channel, ByteBuffer buffer, long position)
            throws IOException
    {
        channel.position(position);
        buffer.clear();
        buffer.limit(0);
    }

    /**
     * Reads the next line through the buffer, without its line end, or null at the end of the
     * file.
     */
    protected String readLine(FileChannel channel, ByteBuffer buffer)
            throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream(128);
        boolean readAny = false;
        while (true)
        {
            if (!buffer.hasRemaining())
            {
                buffer.clear();
                int read = channel.read(buffer);
                buffer.flip();
                if (read <= 0)
                {
                    break;
                }
            }
            byte b = buffer.get();
            readAny = true;
            if (b == '\n')
            {
                return decode(line);
            }
            line.write(b);
        }
        return readAny ? decode(line) : null;
    }

    /**
     * Reads the next line from the file's pointer, without its line end, or null at the end of
     * the file.
     */
    protected String readLine(RandomAccessFile file)
            throws IOException
    {
        if (file.getFilePointer() >= file.length())
        {
            return null;
        }
        ByteArrayOutputStream line = new ByteArrayOutputStream(128);
        while (file.getFilePointer() < file.length())
        {
            byte b = file.readByte();
            if (b == '\n')
            {
                break;
            }
            line.write(b);
        }
        return decode(line);
    }

    /**
     * Reads an index name: a 4-byte length, then that many bytes of UTF-8. The name is cut short
     * when the buffer runs out.
     */
    protected String readString(ByteBuffer buffer)
    {
        int length = buffer.getInt();
        if (length <= 0)
        {
            return "";
        }
        byte[] bytes = new byte[Math.min(length, buffer.remaining())];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static String decode(ByteArrayOutputStream line)
    {
        String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }
}
