/*
 * Holds a singleton FileChannel on the ICEcad DWG temp file. lock opens the file read-write and
 * calls tryLock, unlock closes the channel, and isLocked reports whether a channel is held. lock
 * and unlock do nothing unless IceCadIceApp.USE_ICE_CAD_DWG_FILE_LOCKING is set. The channel
 * exists only between a successful lock and the next unlock.
 */
package net.dalmedex.icecore.icecad.ice.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;

import org.apache.log4j.Logger;

public class IceCadFileLock
{
    private FileChannel lock;
    private static IceCadFileLock instance;
    private static final Logger LOG = Logger.getLogger(IceCadFileLock.class);

    private IceCadFileLock()
    {
    }

    /**
     * @return singleton instance
     */
    public static final IceCadFileLock getInstance()
    {
        if (instance == null)
        {
            instance = new IceCadFileLock();
        }
        return instance;
    }

    /**
     * Lock the default file
     */
    public void lock()
    {
        if (IceCadIceApp.USE_ICE_CAD_DWG_FILE_LOCKING)
        {
            LOG.info("Acquiring lock on ICEcad DWG");
            // A second lock call while a channel is held only logs and keeps the existing channel.
            if (lock == null)
            {
                // If the file does not exist yet, no channel is opened and isLocked stays false.
                if (IceCadFileUtilities.getIceCadFile().exists())
                {
                    try
                    {
                        RandomAccessFile file = new RandomAccessFile(IceCadFileUtilities.getIceCadFile(), "rw");
                        lock = file.getChannel();
                        // The FileLock result is not kept; any lock obtained lasts as long as the
                        // channel stays open.
                        lock.tryLock();
                        LOG.info("Lock acquired on ICEcad DWG");
                    }
                    catch (IOException e)
                    {
                        LOG.warn("Error locking ICEcad DWG", e);
                    }
                }
            }
            else
            {
                LOG.info("Lock already taken on ICEcad DWG");
            }
        }
    }

    public void unlock()
    {
        if (IceCadIceApp.USE_ICE_CAD_DWG_FILE_LOCKING)
        {
            LOG.info("Releasing lock on ICEcad DWG");
            if (lock != null)
            {
                try
                {
                    // Closing the channel also releases any lock taken through it.
                    lock.close();
                }
                catch (IOException e)
                {
                    LOG.warn("Error releasing lock on ICEcad DWG", e);
                }
                finally
                {
                    // Reset in finally so a later lock call can reopen the file even if closing
                    // failed.
                    lock = null;
                }
                LOG.info("Lock on ICEcad DWG released");
            }
            else
            {
                LOG.info("No current lock on ICEcad DWG");
            }

        }
    }

    /**
     * True means only that a channel is held; tryLock can return null when another process holds
     * the file.
     */
    public boolean isLocked()
    {
        return lock != null;
    }
}
