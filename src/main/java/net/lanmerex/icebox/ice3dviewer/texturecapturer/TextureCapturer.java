/*
 * Renders the scene graph under a group node into one or more offscreen textures and reads the
 * results back as BufferedImages. Subclasses supply the counts, the camera and the per-pass hooks.
 * createRenderTarget must run before render; it builds parallel arrays of textures, render
 * targets, pass configs and passes that share one index. render drives the sequence: it hides
 * selection nodes and disabled shapes, then for each target index sets the camera, attaches the
 * target, runs every pass through the control view and detaches. Afterwards it restores visibility
 * and extracts the images. While a target is attached, automatic rendering, culling, buffer
 * clearing and swapping are switched off on the shared renderer.
 */
package net.lanmerex.icebox.ice3dviewer.texturecapturer;

import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImageUtilities;

import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.TextureFormat;
import org.openmali.types.twodee.Rect2i;
import org.openmali.vecmath2.Colorf;
import org.xith3d.base.Xith3DEnvironment;
import org.xith3d.loaders.texture.TextureCreator;
import org.xith3d.render.BaseRenderPassConfig;
import org.xith3d.render.RenderPass;
import org.xith3d.render.RenderPassConfig;
import org.xith3d.render.RenderPeer;
import org.xith3d.render.TextureRenderTarget;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureImage;
import org.xith3d.scenegraph.TextureImage2D;
import org.xith3d.scenegraph.TextureImage3D;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.View;

public abstract class TextureCapturer
{
	private static Logger logger = Logger.getLogger(TextureCapturer.class);
	
	/**
	 * Output size in pixels. The defaults stand until createRenderTarget replaces them with the
	 * size of the texture it actually created, and createPassConfig uses them for the viewport.
	 */
	protected int width = 64;
	protected int height = 64;
	
	/**
	 * Parallel arrays indexed by render target index, each of length getNumTextures() once
	 * createRenderTarget has run. They are null before that, which addToRenderer,
	 * removeFromRenderer and render check for.
	 */
	protected TextureRenderTarget[] renderTarget = null;
	protected RenderPassConfig[] passConfig = null;
	protected RenderPass[] renderPass = null;
	protected Texture[] targetTex = null;
	protected GroupNode mainGroup = null;
	protected Colorf backgroundColor = null;
	protected TextureFormat format = null;
	
	/**
	 * Read-back results, one per texture, rebuilt by extractBufferedImages at the end of render.
	 * An entry stays null when the texture's level-0 image is neither 2D nor 3D.
	 */
	protected BufferedImage[] images = null;
	
	/**
	 * Camera position passed to setupCameraPositionDependentItems on every pass;
	 * VolumeTextureCapturer also places its camera here in setupCamera.
	 */
	protected Point3f eye = new Point3f(0, 50, 0);
	
	abstract public int getNumPasses(int renderTargetIndex);
	
	abstract public int getNumTextures();
	
	abstract public float getDistanceInfluence();
	
	abstract public void preRenderSetup();
	
	abstract public void preFaceSetup(int renderTargetIndex);

	abstract public void prePassSetup(int renderTargetIndex, int pass);
	
	abstract public void postPassCleanup(int renderTargetIndex, int pass);
	
	abstract public void postRenderCleanup();
	
	abstract public float getFOVAngleDegrees();
	
	abstract protected void setupCamera(Transform3D transform, int renderTargetIndex);
	
	/**
	 * Builds a perspective config whose far clip is getDistanceInfluence() and whose viewport
	 * covers the full width × height. The field of view is converted from degrees, so 85 degrees
	 * becomes about 1.48 radians. render replaces the 0.1 near clip through setNearClip on every
	 * pass.
	 */
	protected RenderPassConfig createPassConfig(@SuppressWarnings("unused") int renderTargetIndex)
	{
		RenderPassConfig renderPassConfig = new BaseRenderPassConfig(View.ProjectionPolicy.PERSPECTIVE_PROJECTION);
		
		renderPassConfig.setBackClipDistance(getDistanceInfluence());
		renderPassConfig.setFrontClipDistance(0.1f);
		
		renderPassConfig.setFieldOfView((float)Math.toRadians(getFOVAngleDegrees()));
		renderPassConfig.setViewport(new Rect2i(0, 0, width, height));
		
		return renderPassConfig;
	}
	
	public Point3f getEye()
	{
		return eye;
	}
	
	public void setEye(Point3f eye)
	{
		this.eye = eye;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	public GroupNode getMainGroup()
	{
		return mainGroup;
	}
	
	public void setMainGroup(GroupNode mainGroup)
	{
		this.mainGroup = mainGroup;
	}
	
	public Colorf getBackgroundColor()
	{
		return backgroundColor;
	}
	
	public TextureFormat getFormat()
	{
		return format;
	}
	
	/**
	 * Must be called before render. Each texture is created at the requested size with the
	 * background colour, and each gets its own render target, pass config and pass at the same
	 * index.
	 */
	public void createRenderTarget(int texWidth, int texHeight, GroupNode mainGroup, Colorf backgroundColor, TextureFormat format)
	{
		this.mainGroup = mainGroup;
		this.backgroundColor = backgroundColor;
		this.format = format;
		
		int numTextures = getNumTextures();
		
		targetTex = new Texture2D[numTextures];
		renderTarget = new TextureRenderTarget[numTextures];
	
		passConfig = new BaseRenderPassConfig[numTextures];
		renderPass = new RenderPass[numTextures];
		
		for(int i = 0; i < numTextures; i++)
		{
			targetTex[i] = TextureCreator.createTexture(format, texWidth, texHeight, backgroundColor);
			
			// Read back from the created texture rather than taken from the requested size, so the
			// viewport that createPassConfig builds just below matches texture i exactly.
			width = targetTex[i].getWidth();
			height = targetTex[i].getHeight();
	
			logger.info("TextureCapturer: creating TextureRenderTarget " + targetTex[i].getWidth() + "x" + targetTex[i].getHeight());
			renderTarget[i] = new TextureRenderTarget(mainGroup, targetTex[i], backgroundColor);
			// Pixel readback is enabled so the rendered pixels can reach the texture image that
			// extractBufferedImages and debugOutputImage read afterwards.
			renderTarget[i].setBackgroundRenderingEnabled(true);
			renderTarget[i].setPixelReadbackEnabled(true);
			
			passConfig[i] = createPassConfig(i);
			
			renderPass[i] = createRenderPass(i, passConfig[i]);
		}
	}
	
	protected RenderPass createRenderPass(@SuppressWarnings("unused") int renderTargetIndex, RenderPassConfig renderPassConfig)
	{
		return new RenderPass(renderPassConfig);
	}
	
	/**
	 * Overrides the front clip distance on every pass config, replacing the 0.1 set in
	 * createPassConfig. passConfig is null until createRenderTarget has run.
	 */
	public void setNearClip(float nearClip)
	{
		for (int i = 0; i < passConfig.length; i++)
			passConfig[i].setFrontClipDistance(nearClip);
	}
	
	/**
	 * Attaches one target and its pass to the renderer, first storing the camera transform filled
	 * by setupCamera. Culling, buffer clearing and buffer swapping are disabled and automatic
	 * rendering is stopped, so frames come from explicit controlView.render calls.
	 * removeFromRenderer undoes each of these and is meant to follow for the same index.
	 */
	public void addToRenderer(Xith3DEnvironment xith3dEnv, int renderTargetIndex, Transform3D renderPassTransform)
	{
		if(renderTarget != null && passConfig != null && targetTex != null)
		{
			passConfig[renderTargetIndex].setViewTransform(renderPassTransform);
			// Free the OpenGL resources assigned to the target texture:
			targetTex[renderTargetIndex].freeOpenGLResources(xith3dEnv.getCanvas());
			
			ControlView3D.setCullingEnabledOnRenderPasses(xith3dEnv.getRenderer(), false);
			
			RenderPeer rp = ControlView3D.getControlView3D().getCanvas().getPeer().getRenderPeer();
			rp.setDisableClearBuffer(true);
			rp.setForceNoSwap(true);
			
			// Tell the renderer to not render anything anymore automatically:
			xith3dEnv.getRenderer().enableRendering(false);
	
			xith3dEnv.getRenderer().addRenderTarget(renderTarget[renderTargetIndex], renderPass[renderTargetIndex]);
		}
	}
	
	/**
	 * Reverses addToRenderer for the given index: it detaches the target, re-enables culling and
	 * automatic rendering, and turns clearing and swapping back on.
	 */
	public void removeFromRenderer(Xith3DEnvironment xith3dEnv, int renderTargetIndex)
	{
		if(renderTarget != null)
		{
			xith3dEnv.getRenderer().removeRenderTarget(renderTarget[renderTargetIndex]);
		
			ControlView3D.setCullingEnabledOnRenderPasses(xith3dEnv.getRenderer(), true);
			
			// Let the renderer render automatically again:
			xith3dEnv.getRenderer().enableRendering(true);
			RenderPeer rp = ControlView3D.getControlView3D().getCanvas().getPeer().getRenderPeer();
			rp.setDisableClearBuffer(false);
			rp.setForceNoSwap(false);
		}
	}
	
	/**
	 * Takes mip level 0 of each texture and converts it: 2D images go through
	 * getBufferedImage(true) and 3D images through slice 0. Each result then passes through
	 * postProcessImage. images is reset to null first, so it stays null when no target exists.
	 */
	protected void extractBufferedImages()
	{
		images = null;
		if(targetTex != null)
		{
			images = new BufferedImage[getNumTextures()];
			for(int i = 0; i < getNumTextures(); i++)
			{
				TextureImage texImg = targetTex[i].getImage(0);
				
				if (texImg instanceof TextureImage2D)
				{
					TextureImage2D texImage2D = (TextureImage2D)texImg;
					if (texImage2D != null)
					{
						images[i] = texImage2D.getBufferedImage(true);
						images[i] = postProcessImage(images[i]);
					}
				}
				if (texImg instanceof TextureImage3D)
				{
					TextureImage3D texImage3D = (TextureImage3D)texImg;
					if (texImage3D != null)
					{
						images[i] = texImage3D.getBufferedImage(0);
						images[i] = postProcessImage(images[i]);
					}
				}
			}
		}
	}
	
	/**
	 * Hook for subclasses to alter each extracted image; the default returns it unchanged.
	 */
	protected BufferedImage postProcessImage(BufferedImage in)
	{
		return in;
	}
	
	public BufferedImage[] getBufferedImages()
	{
		return images;
	}
	
	/**
	 * Opens a 300×300 window showing level 0 of one target texture, with transparency drawn as a
	 * checker pattern. It reads the texture directly rather than the images array, so it does not
	 * depend on extraction.
	 */
	public void debugOutputImage(int index)
	{
		TextureImage texImg = targetTex[index].getImage(0);
		if(texImg != null)
		{
			BufferedImage img = null;
			
			if (texImg instanceof TextureImage2D)
			{
				img = ((TextureImage2D)texImg).getBufferedImage(true);
			}
			if (texImg instanceof TextureImage3D)
			{
				img = ((TextureImage3D)texImg).getBufferedImage(0);
			}
			
			if(img != null)
			{
				JFrame fenster = new JFrame("targetTex " + index);
				fenster.setSize(300, 300);
				fenster.add(new JLabel(new ImageIcon(ImageUtilities.scaleImageWithCheckeredAlpha(img, img.getWidth(), img.getHeight()) )));
				fenster.setVisible(true);
			}
		}
	}
	
	/**
	 * Shows every non-null extracted image in one window laid out as a near-square grid. The
	 * window is created on the first non-null image and titled with that image's index.
	 */
	public void debugOutputAllImages()
	{
		if (images != null)
		{
			JFrame fenster = null;
	
			int max = images.length;
			for(int i = 0; i < max; i++)
			{
				if (images[i] != null)
				{
					if (fenster == null)
					{
						fenster = new JFrame("targetTex " + i);
						fenster.setSize(1280, 1024);
						fenster.setVisible(true);
						
						// Columns are ceil(sqrt(n)) and rows are n / columns rounded up: for 5
						// images that gives 3 columns and 2 rows.
						int gridX = (int)Math.ceil(Math.sqrt(max));
						int gridY = max / gridX;
						if (max % gridX != 0)
							gridY++;
						
						fenster.setLayout(new GridLayout(gridY, gridX));
					}
					
					fenster.getContentPane().add(new JLabel(new ImageIcon(ImageUtilities.scaleImageWithCheckeredAlpha(images[i], images[i].getWidth(), images[i].getHeight()) )));
				}
			}
		}
	}
	
	/**
	 * Runs the whole capture and does nothing until createRenderTarget has set renderTarget. Each
	 * hide step here is paired with a restore after the loops, and each addToRenderer with a
	 * removeFromRenderer for the same index.
	 */
	public void render(ArrayList<Shape3D> disabledShapes, ControlView3D controlView, Xith3DEnvironment xith3dEnv, float zClipFront)
	{
		if (renderTarget != null)
		{
			Utility3D.traverseSetSelectionNodesVisible(mainGroup, false);
		
			preRenderSetup();
			
			if (disabledShapes != null)
			{
				for (int i = 0; i < disabledShapes.size(); i++)
				{
					disabledShapes.get(i).setVisible(false);
				}
			}
			
			// One transform is reused for all targets; setupCamera fills it before addToRenderer
			// stores it in that target's pass config.
			Transform3D renderPassTransform = new Transform3D();
			
			for(int renderTargetIndex = 0; renderTargetIndex < getNumTextures(); renderTargetIndex++)
			{
				preFaceSetup(renderTargetIndex);
				
				setupCamera(renderPassTransform, renderTargetIndex);
				
				addToRenderer(xith3dEnv, renderTargetIndex, renderPassTransform);
				for (int pass = 0; pass < getNumPasses(renderTargetIndex); pass++)
				{
					prePassSetup(renderTargetIndex, pass);
					
					
					// Applied after prePassSetup, so the caller's near clip takes precedence over
					// any front clip a subclass sets there.
					setNearClip(zClipFront);
					
					// Camera-dependent scene items are updated for eye right before the explicit
					// render call draws this pass into the attached target.
					controlView.setupCameraPositionDependentItems(eye, true, true);
	
					controlView.render();
					
					postPassCleanup(renderTargetIndex, pass);
				}
				removeFromRenderer(xith3dEnv, renderTargetIndex);
			}
			
			if (disabledShapes != null)
			{
				for (int i = 0; i < disabledShapes.size(); i++)
				{
					disabledShapes.get(i).setVisible(true);
				}
			}
			
			// Read back after all targets are detached and shapes restored, and before
			// postRenderCleanup, so the cleanup hook can use images.
			extractBufferedImages();
			
			postRenderCleanup();
			
			Utility3D.traverseSetSelectionNodesVisible(mainGroup, true);
		}
	}
}
