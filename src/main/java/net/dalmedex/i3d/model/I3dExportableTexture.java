package net.dalmedex.i3d.model;

import java.io.File;

/**
 * A texture image of the model, known by its file; the file name is what the I3D file stores.
 */
public interface I3dExportableTexture
{
	public File getFile();

	public void setFile(File file);
}
