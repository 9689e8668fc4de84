/*
 * Filters files by a list of name suffixes plus a flag for folders. It implements both the Swing
 * and the java.io filter types, so the same object works in a file chooser and in directory
 * listing calls.
 */
package net.lanmerex.icelib.filehandling.FileFilters;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

public class GenericMultiFileFilter extends FileFilter implements java.io.FileFilter
{
    protected ArrayList<String> extensions = new ArrayList<String>();
    protected String description = new String();
    protected boolean dirsAccepted = false;

    /**
     * Copies the given list, so later changes by the caller do not reach the filter; entries must
     * already be lowercase, since only the file name is lowercased before matching.
     */
    public GenericMultiFileFilter(ArrayList<String> lowerCaseExtensions, String descriptionString, boolean dirsAccepted)
    {
        this.extensions = new ArrayList<String> (lowerCaseExtensions);
        this.description = descriptionString;
        this.dirsAccepted = dirsAccepted;
    }

    public ArrayList<String> getExtensions()
    {
        return new ArrayList<String> (extensions);
    }

    public String getDescription()
    {
        return description;
    }

    public boolean isDirsAccepted()
    {
        return dirsAccepted;
    }

    public boolean accept(File file)
    {
        // Folders skip the suffix check and pass only when dirsAccepted is set; with an empty
        // extension list, no file passes.
        if (file.isDirectory())
        {
            return dirsAccepted;
        }
        for (String ext : extensions)
        {
            if (file.getName().toLowerCase().endsWith(ext))
            {
                return true;
            }
        }
        return false;
    }
}
