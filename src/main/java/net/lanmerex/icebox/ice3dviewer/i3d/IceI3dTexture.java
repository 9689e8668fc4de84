/*
 * Holds a texture's source file and its loaded image, stored independently; both stay null until
 * set.
 */
package net.lanmerex.icebox.ice3dviewer.i3d;

import java.awt.image.BufferedImage;
import java.io.File;

import net.dalmedex.i3d.model.I3dExportableTexture;

public class IceI3dTexture implements I3dExportableTexture {

	private File file = null;
	private BufferedImage image = null;
	
	@Override
	public File getFile() {
		return file;
	}
	
	public void setFile(File file) {
		this.file = file;
	}
	
	public BufferedImage getTextureImage() {
		return image;
	}
	
	public void setBufferedImage(BufferedImage img) {
		image = img;
	}
}
