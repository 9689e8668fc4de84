package net.lanmerex.icelib.custom;

import java.io.File;

/** Implemented by objects whose image file can be changed at run-time.
 */
public interface CustomImageTexturable
{
	/** Set a new image file.
	 * @param file the file for this class to display.
	 */
	public void setCustomImageFile(File file);
	/** Whether a custom image file is in use.
	 * @return true if this class is using a custom-texture file. */
	public boolean isUsingCustomImageFile();
	/** Mark the object as modified or not.
	 * @param modified - whether the object has changed. */
	public void setModified(boolean modified);
}
