package net.dalmedex.utils.export;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import net.dalmedex.i3d.I3dOptionsHeader;
import net.dalmedex.i3d.I3dProgressBarInterface;
import net.dalmedex.i3d.io.I3dTextureType;
import net.dalmedex.i3d.model.I3dExportable;
import net.dalmedex.i3d.model.I3dExportableTexture;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;
import net.dalmedex.utils.RenderStylePropertiesHost;

/**
 * The program that hosts an i3d export: it supplies the scene root, its textures, animations and
 * options, and the window and progress feedback of the export.
 */
public interface I3dExporterHost
{
	public List<Animation> getAllAnimations();

	public I3dOptionsHeader getDataHeadder();

	public I3dExportable getRoot();

	public void explodeI3dGeometryFromRoot();

	public void reIndexI3dGeometryFromRoot();

	public ArrayList<I3dExportableTexture> getTextureList();

	public JFrame getFrame();

	public float getTextureCompressionQuality();

	public I3dTextureType getTextureType();

	public void notifyProgressAfterStart(I3dProgressBarInterface progressBar);

	public void prepareTextureFileForUpload(I3dExportableTexture text, String textFilename, boolean acquired);

	public RenderStylePropertiesHost getRenderStylePropertesHost();

	public I3dExportableTexture getUserBackgroundImage();
}
