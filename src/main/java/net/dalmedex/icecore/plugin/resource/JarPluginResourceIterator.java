/*
 * Reads a jar sequentially through one JarInputStream and yields only non-directory entries whose
 * names end in .class.
 */
package net.dalmedex.icecore.plugin.resource;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.apache.log4j.Logger;

public class JarPluginResourceIterator implements ResourceIterator
{
    private JarInputStream jarIs;
    private JarEntry current;

    private static final Logger LOG = Logger.getLogger(JarPluginResourceIterator.class);

    public JarPluginResourceIterator(final File jar) throws IOException
    {
        this.jarIs = new JarInputStream(new FileInputStream(jar));
    }

    public boolean moveNext() throws IOException
    {
        do
        {
            // Entries that are directories or not class files are skipped; a null entry means the
            // jar is exhausted.
            this.current = this.jarIs.getNextJarEntry();
        }
        while (((this.current != null) &&
                (this.current.isDirectory() || !this.current.getName().endsWith(CLASSFILE_EXTENSION))));
        return this.current != null;
    }

    public DataInputStream current() throws IOException
    {
        if (current == null)
        {
            throw new EOFException("All contents of jar read");
        }
        // The returned stream reads from the shared jar stream, which limits reads to the current
        // entry. It is not closed per entry; close releases the whole jar.
        return new DataInputStream(new BufferedInputStream(this.jarIs));
    }

    public void close()
    {
        if (this.jarIs != null)
        {
            try
            {
                this.jarIs.close();
            }
            catch (final IOException e)
            {
                LOG.warn("Error closing ICEplugin jar resource", e);
            }
        }
    }
}
