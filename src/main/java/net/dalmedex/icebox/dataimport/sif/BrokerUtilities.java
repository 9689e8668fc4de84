package net.dalmedex.icebox.dataimport.sif;

import java.io.File;

public final class BrokerUtilities
{


    /**
     * This static method will return the catalog file resource that the code is looking for.
     * <p>
     * If scanLocal is set and the file exists in a "catalogData" directory in the CWD, that file is returned;
     * otherwise the file is resolved under the given base directory and folder.
     * @param baseDir the base directory (catalog root).
     * @param folderName the name of the catalog folder (same an catalog name, actually)
     * @param fileName the name of the meat of the file (same an catalog name, actually)
     * @param fileExtension the extension name to use after our lovely "."
     * @param scanLocal if true, this will first scan for the file in a "catalogData" directory in the CWD
     * @return the catalog file to use
     */
    public static File getCatalogFile(File baseDir, String folderName, String fileName, String fileExtension,
            boolean scanLocal)
    {
        File catalogFile = null;

        if (scanLocal)
        {
            // The local candidate is resolved against the current working directory, not baseDir,
            // and it is kept only if that file exists.
            catalogFile = new File("catalogData", fileName + fileExtension);
        }

        // The fallback is baseDir/folderName/fileName+fileExtension. It is returned even when it
        // does not exist, so this method never returns null and callers must check existence
        // themselves.
        if (catalogFile == null || !catalogFile.exists())
        {
            catalogFile =
                    new File(baseDir.getAbsolutePath() + File.separator + folderName, fileName + fileExtension);
        }

        return catalogFile;
    }

}
