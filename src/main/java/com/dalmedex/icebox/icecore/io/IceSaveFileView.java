package com.dalmedex.icebox.icecore.io;

import java.io.File;

/**
 * An object designed to provide a save file UI. Save in quotes because it could
 * just be used to create a new file.
 */
public interface IceSaveFileView {

	/**
	 * This method should provide the user with a place to select where to save
	 * a file and should involve some UI component though the particular type of
	 * view is up to the implementation.
	 *
	 * @param currentFile a file name for the save content to start with. This
	 * can be used to either provide a directory or a full path.
	 * @param fileExtension the extension of the file to save.
	 *
	 * @return the selected file, or null if none was selected
	 */
	File saveFile(String currentFile, String fileExtension);
}
