package net.dalmedex.icebox.utilities;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import net.lanmerex.icelib.filehandling.FileFilters.DXFFileFilter;

/**
 * File chooser filters for the file types ICE writes.
 */
public final class FileFilters {

    private FileFilters() {
    }

    /**
     * Accepts folders and ".iceplot" files (case ignored).
     */
    public static FileFilter getIcePlotFileFilter() {
        return new FileFilter() {
            public boolean accept(File file) {
                return file.isDirectory() || file.getName().toLowerCase().endsWith(".iceplot");
            }

            public String getDescription() {
                return "ICE plot files (*.iceplot)";
            }
        };
    }

    /**
     * Accepts folders and ".dxf" files (case ignored).
     */
    public static FileFilter getDXFFileFilter() {
        return new DXFFileFilter();
    }
}
