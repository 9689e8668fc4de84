/*
 * Supplies an i3D exporter with its inputs: the root node, the texture list, a fixed options
 * header and the window to parent dialogs on. The options header is built once in the constructor,
 * and the same object is returned on each getDataHeadder call, so changes a caller makes to it
 * stay with this host. Many of the other callbacks return constants, return null or do nothing.
 */
package net.lanmerex.icebox.ice3dviewer.i3d;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icecad.Render3D;
import net.dalmedex.i3d.I3dOptionsHeader;
import net.dalmedex.i3d.I3dOptionsHeader.Option;
import net.dalmedex.i3d.I3dProgressBarInterface;
import net.dalmedex.i3d.io.I3dTextureType;
import net.dalmedex.i3d.model.I3dExportable;
import net.dalmedex.i3d.model.I3dExportableTexture;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;
import net.dalmedex.utils.RenderStylePropertiesHost;
import net.dalmedex.utils.export.I3dExporterHost;

public class ICEI3dExporterHost implements I3dExporterHost {

	IceI3dExportable root;
	
	private ArrayList<I3dExportableTexture> textureList;
	
	private I3dOptionsHeader options;
	
	
	public ICEI3dExporterHost(IceI3dExportable root, ArrayList<IceI3dTexture> textures)
	{
		this.root = root;
		// When textures is null the list stays null, so getTextureList returns null rather than an
		// empty list.
		if (textures != null)
		{
			textureList = new ArrayList<I3dExportableTexture>();
			for (IceI3dTexture texture:textures)
			{
				textureList.add(texture);
			}
		}
		options = createDefaultDataHeader();
	}
	
	
	
	
	
	@Override
	public List<Animation> getAllAnimations()
	{
		// Returns null rather than an empty list, so a caller must handle null.
		return null;
	}
	

	@Override
	public I3dOptionsHeader getDataHeadder() {
		return options;
	}

	/**
	 * A subclass can override this to change the defaults. It is called from the constructor, so
	 * an override runs before the subclass's own field initializers.
	 */
	protected I3dOptionsHeader createDefaultDataHeader()
	{
		I3dOptionsHeader dataHeader = new I3dOptionsHeader();
		dataHeader.setOption(Option.explodedGeometry, false);
		dataHeader.setOption(Option.namedShapes, true);
		dataHeader.setOption(Option.storeNormals, false);
		dataHeader.setOption(Option.vertexShading, false);
		dataHeader.setOption(Option.textures, true);
		dataHeader.setOption(Option.cameras, false);
		dataHeader.setOption(Option.compressed, true);
		dataHeader.setOption(Option.doubleSidedRendering, false);
		dataHeader.setOption(Option.bookmarks, false);
		dataHeader.setOption(Option.pathtype, false);
		dataHeader.setOption(Option.geometryTextures, true);
		dataHeader.setOption(Option.betterMaterials, true);
		dataHeader.setOption(Option.betterReferences, true);
		return dataHeader;
	}




	@Override
	public I3dExportable getRoot() {
		return root;
	}




	@Override
	public void explodeI3dGeometryFromRoot() {
	}




	@Override
	public void reIndexI3dGeometryFromRoot()
	{
		
	}
	
	@Override
	public ArrayList<I3dExportableTexture> getTextureList()
	{
		return textureList;
	}
	
	
	
	@Override
	public JFrame getFrame()
	{
		// Prefers the open Render3D window as the parent frame and otherwise falls back to the
		// main application frame.
		if (Render3D.isOpen())
		{
			JFrame renderFrame=Render3D.getInstance();;
			
			return renderFrame;
			}
			
			return IceBoxApp.getAAppFrame();
	}




	@Override
	public float getTextureCompressionQuality()
	{
		return 0.9f;
	}




	@Override
	public I3dTextureType getTextureType()
	{
		return I3dTextureType.TEXTURE_TYPE_LOSSLESS;
	}




	@Override
	public void notifyProgressAfterStart(I3dProgressBarInterface progressBar)
	{ 	}




	@Override
	public void prepareTextureFileForUpload(I3dExportableTexture text, String textFilename, boolean acquired)
	{	}




	@Override
	public RenderStylePropertiesHost getRenderStylePropertesHost()
	{
		// A new properties host is made on each call, so nothing carries over between calls.
		return new ICERenderStylePropertiesHost();
	}




	@Override
	public I3dExportableTexture getUserBackgroundImage() {
		return null;
	}
	
	public boolean shouldWriteBackgroundFiles()
	{
		return false;
	}


}
