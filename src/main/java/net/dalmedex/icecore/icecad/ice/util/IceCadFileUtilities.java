/*
 * Places the ICEcad DWG temp file in a folder under java.io.tmpdir named with a random UUID,
 * created on first use and fixed for the life of the class. Every call returns the same folder.
 * deleteIceCadFile removes only the DWG file and skips that while a legacy file is loading.
 * deleteIceCadFolderOnExit releases IceCadFileLock first, then deletes the folder's files and the
 * folder.
 */
package net.dalmedex.icecore.icecad.ice.util;

import java.io.File;
import java.security.AccessController;
import java.util.UUID;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;

import org.apache.log4j.Logger;

import sun.security.action.GetPropertyAction;

public class IceCadFileUtilities
{
    private static final String ICE_CAD_FILENAME = "ICEcad.dwg";
    private static UUID uuid;
    private static final Logger LOG = Logger.getLogger(IceCadFileUtilities.class);

    public static String getIceCadFolder()
    {
        if (uuid == null)
        {
            uuid = UUID.randomUUID();
        }

        // Example: tmpdir /tmp gives /tmp/ICEcad-<uuid>; the separator is always "/".
        return AccessController.doPrivileged(new GetPropertyAction("java.io.tmpdir")) + "/ICEcad-" + uuid.toString();
    }

    public static File getIceCadFile()
    {
        return new File(new File(getIceCadFolder()), ICE_CAD_FILENAME);
    }

    public static void deleteIceCadFile() {
        LOG.info("Deleting ICEcad temp file");
        // A legacy load still needs the file, so deletion is skipped and logged.
        if (IceCadIceApp.getInstance() != null && IceCadIceApp.getInstance().isLoadingLegacyFile()) {
            LOG.info("Leaving ICEcad temp file in place for legacy load");
            return;
        }
        File iceCadFile = getIceCadFile();
        if (iceCadFile.exists()) {
            if (!iceCadFile.delete()) {
                LOG.warn("Could not delete ICEcad file");
            } else {
                LOG.info("ICEcad temp file deleted");
            }
        } else {
            LOG.info("ICEcad temp file didn't exist");
        }
    }

    public static void deleteIceCadFolderOnExit()
    {
        // The channel held by IceCadFileLock is closed before its file is deleted.
        IceCadFileLock.getInstance().unlock();
        File iceCadFolder = new File(getIceCadFolder());
        if (iceCadFolder.exists())
        {
            // Only direct children are deleted; File.delete does not remove a folder that still
            // has contents.
            for (File file : iceCadFolder.listFiles())
            {
                file.delete();
            }
            iceCadFolder.delete();
        }
    }
}
