/*
 * Walks a directory tree depth-first and yields a stream for each .class file it finds. Each level
 * lists its directory once in the constructor, splitting the entries into subdirectories and class
 * files. moveNext drains a nested iterator for each subdirectory before turning to this level's
 * own class files. Order within a level follows HashSet iteration and is not fixed. current opens
 * the stream, and the next moveNext or close closes it.
 */
package net.dalmedex.icecore.plugin.resource;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

import org.apache.log4j.Logger;

public class ExplodedPluginResourceIterator implements ResourceIterator
{
    private final Set<File> classFiles = new HashSet<File>();
    private final Set<File> childDirs = new HashSet<File>();
    private final Iterator<File> classFileIterator;
    private final Iterator<File> childDirIterator;
    /**
     * Iterator for the subdirectory being drained; null once this level serves its own class
     * files.
     */
    private ExplodedPluginResourceIterator nested;
    private DataInputStream currentIs;

    private static final Logger LOG = Logger.getLogger(ExplodedPluginResourceIterator.class);

    public ExplodedPluginResourceIterator(final File path) throws IOException
    {
        if (path == null)
        {
            throw new IllegalArgumentException("ExplodedPluginResourceIterator::ctor was given a null path");
        }

        if (!path.exists())
        {
            throw new IllegalArgumentException(String.format("ExplodedPluginResourceIterator::ctor was given a non-existant path: \"%s\"", path.toString()));
        }

        // The directory is listed only once, here, so files added later are not seen.
        for (File contained : path.listFiles())
        {
            if (contained.isDirectory())
            {
                childDirs.add(contained);
            }
            else if (isClassFile(contained))
            {
                classFiles.add(contained);
            }
            else
            {
                LOG.info("skipping non-class file: " + contained);
            }
        }

        classFileIterator = classFiles.iterator();
        childDirIterator = childDirs.iterator();
    }

    private boolean isClassFile(final File file)
    {
        boolean isClass = false;
        if (file.isFile() && file.getName().endsWith(CLASSFILE_EXTENSION))
        {
            isClass = true;
        }
        return isClass;
    }

    /**
     * At this level it only reports whether a class file remains; current() is what advances
     * classFileIterator, so current must be called exactly once after each true result to keep the
     * two in step.
     */
    public boolean moveNext() throws IOException
    {
        // Closes the stream handed out by the previous current call, here and in any nested
        // iterator.
        close();
        boolean hasMore = false;
        if (nested != null)
        {
            hasMore = nested.moveNext();
        }

        while (!hasMore && childDirIterator.hasNext())
        {
            File nextChild = childDirIterator.next();
            nested = new ExplodedPluginResourceIterator(nextChild);
            hasMore = nested.moveNext();
        }

        // Clearing nested here makes current read from this level's own files.
        if (!hasMore)
        {
            nested = null;
            hasMore = classFileIterator.hasNext();
        }

        return hasMore;
    }

    public DataInputStream current() throws IOException
    {
        DataInputStream value = null;
        if (nested != null)
        {
            value = nested.current();
        }
        else
        {
            try
            {
                // Opening the stream also moves past this file; reaching the end surfaces as an
                // IOException rather than NoSuchElementException.
                File cf = classFileIterator.next();
                currentIs = new DataInputStream(new BufferedInputStream(new FileInputStream(cf)));
                value = currentIs;
            }
            catch (NoSuchElementException nsee)
            {
                throw new IOException("Already reached end of exploded resource", nsee);
            }
        }

        return value;
    }

    public void close()
    {
        if (nested != null)
        {
            nested.close();
        }

        if (currentIs != null)
        {
            try
            {
                currentIs.close();
                currentIs = null;
            }
            catch (IOException e)
            {
                LOG.warn("Error closing resource input stream", e);
            }
        }
    }
}
