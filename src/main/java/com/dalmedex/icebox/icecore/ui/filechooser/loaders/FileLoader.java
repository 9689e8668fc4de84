package com.dalmedex.icebox.icecore.ui.filechooser.loaders;

import java.io.File;

/**
 * The FileLoader class is the point of indirection between the fetching
 * of a file using a file source and the opening of this file in a view.
 */
public interface FileLoader {

	/**
	 * This method is called to obtain the file to open. It is expected
	 * that the implementation of this method will return the <code>File</code>
	 * instance representing the loaded file.
	 * 
	 * @return the <code>File</code> instance to open
	 */
	public File load();

}
