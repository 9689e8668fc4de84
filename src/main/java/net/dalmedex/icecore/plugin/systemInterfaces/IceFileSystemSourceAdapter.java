package net.dalmedex.icecore.plugin.systemInterfaces;

import com.dalmedex.icebox.icecore.ui.filechooser.sources.FileSystemSource;

import java.util.List;

/**
 * This interface is used to add {@link FileSystemSource} items to the file chooser.
 *
 * 
 */
public interface IceFileSystemSourceAdapter
{
    /**
     * This method should return a list of FileSystemSource that will be added to the file chooser.
     *
     *
     * @return a list of FileSystemSource for the file chooser
     */
    public List<FileSystemSource> createFileSystemSources();
}
