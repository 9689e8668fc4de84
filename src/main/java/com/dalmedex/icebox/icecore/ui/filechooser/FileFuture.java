/*
 * Delays getting a file until it is needed: each get() call runs the stored loader again and
 * returns its result.
 */
package com.dalmedex.icebox.icecore.ui.filechooser;

import com.dalmedex.icebox.icecore.ui.filechooser.loaders.FileLoader;

import java.io.File;

public class FileFuture
{
    private FileLoader fileLoader;
    
    public FileFuture(FileLoader fileLoader)
    {
        this.fileLoader = fileLoader;
    }
    
    public File get()
    {
        return fileLoader.load();
    }
}
