/*
 * Sets the icecad.useDotNetIceCad entry in every .properties file in two relative folders to the
 * flag given at construction. For each file, replaceString writes the edited text to a sibling
 * .tmp file. A second replaceString call copies the temp file back unchanged, because an empty
 * pattern replaced by an empty string leaves the text as it is. The temp file is then deleted.
 */
package net.dalmedex.icecore.icecad.ice.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class IceCadConfigure {

    private static final String ICECAD_USE_DOT_NET_ICE_CAD = "icecad.useDotNetIceCad";
    private static final String CONFIG_BACKUP = "Config_Backup";
    private static final String PROPERTY_FILES = "Property_Files";

    private static final String ENCODING = "UTF-8";

	private static Logger logger = Logger.getLogger(IceCadConfigure.class);
    private boolean newCadEnabled;

    public IceCadConfigure(boolean newCadEnabled) {
        this.newCadEnabled = newCadEnabled;
    }


    /**
     * The suffix test is case-sensitive, so a name ending in .PROPERTIES is skipped.
     */
    class PropertyFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(".properties");
        }
    }

    protected void configurePropertyFolder(String prefix)
    {
        File rootDirectory = new File(prefix);
        PropertyFileFilter filter = new PropertyFileFilter();
        // listFiles returns null when the folder is missing, so the folder must exist before this
        // runs.
        File[] list = rootDirectory.listFiles(filter);

        for (File file : list) {
            String propFile = file.getAbsolutePath();
            // Example: C:\app\a.properties gives C:\app\a.tmp; every occurrence of ".properties"
            // in the path is replaced.
            String tmpFile = propFile.replace(".properties", ".tmp");

            // ".*" does not cross line ends, so only the rest of that line is replaced:
            // "icecad.useDotNetIceCad=false" becomes "...=true". A file without the key is still
            // copied through unchanged.
            if (!IceCadConfigure.replaceString(propFile,
                    ICECAD_USE_DOT_NET_ICE_CAD + "=.*",
                    ICECAD_USE_DOT_NET_ICE_CAD + "=" + newCadEnabled,
                    tmpFile)) {
                // If the first pass fails, the original file is left as it was and only the temp
                // file is discarded.
                new File(tmpFile).delete();
                continue;
            }
            IceCadConfigure.replaceString(tmpFile, "", "", propFile);
            new File(tmpFile).delete();
        }

    }

    /**
     * Reads the whole file as UTF-8, applies String.replaceAll, and writes the result to
     * writeFile, which may be the same path only in the copy-back step. It returns true only if no
     * IOException occurred. In newString, "$" and "\" have special meaning to replaceAll.
     */
    public static boolean replaceString(String readFile,
                                  String pattern, String newString, String writeFile) {
        boolean r=false;
        try {
            FileInputStream is = new FileInputStream(readFile);
            FileOutputStream os = new FileOutputStream(writeFile);

            String reader=IOUtils.toString(is, ENCODING);
            String target=reader.replaceAll(pattern, newString);

            IOUtils.write(target, os, ENCODING);

            is.close();
            os.close();
            r=true;
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return r;
    }


    /**
     * Updates the main property folder first, then its copy under the backup folder.
     */
    public void configurePropertyFiles() {
        configurePropertyFolder(PROPERTY_FILES);
        configurePropertyFolder(CONFIG_BACKUP + File.separator + PROPERTY_FILES);
    }
}
