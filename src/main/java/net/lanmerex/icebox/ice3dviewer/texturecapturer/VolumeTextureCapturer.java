/*
 * Specializes the capturer to fill one 3D texture layer by layer, viewed from straight above a
 * light region. The heights from 0 to 120 are cut into numLayers equal slabs. Each layer gets
 * numPassesPerLayer passes that render its slab into one depth slice. preRenderSetup gives each
 * shape that subclasses select a cloned appearance carrying their shader and the region bounds.
 * prePassSetup then sets each shaded shape's slab limits and selects the slice. Subclasses create
 * the volume texture and choose shapes, shader and extra uniforms through the abstract hooks.
 */
package net.lanmerex.icebox.ice3dviewer.texturecapturer;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.LightRegion;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.Utility3D;

import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.TextureBoundaryMode;
import org.jagatoo.opengl.enums.TextureFormat;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Tuple3f;
import org.xith3d.base.Xith3DEnvironment;
import org.xith3d.render.BaseRenderPassConfig;
import org.xith3d.render.RenderPass;
import org.xith3d.render.TextureRenderTarget;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.GLSLParameters;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture3D;
import org.xith3d.scenegraph.TextureImage3D;
import org.xith3d.scenegraph.Transform3D;

public abstract class VolumeTextureCapturer extends TextureCapturer
{
	/**
	 * Far clip distance returned by getDistanceInfluence. With the eye placed at height 1190 by
	 * the constructor, the view reaches down to height -10.
	 */
	public static final int VOXEL_FAR_PLANE = 1200;
	
	protected static Logger logger = Logger.getLogger(VoxelTextureCapturer.class);
	
	protected static final int VOXEL_APPEARANCE = 1;
	protected static final int LIGHT_VOLUME_APPEARANCE = 2;
	
	protected TextureImage3D currentTextureImage = null;
	/**
	 * Passes rendered for each depth slice, set from the constructor's numShadowMapLayers
	 * argument. prePassSetup uses the remainder of the pass index by this value to pick the
	 * sub-pass.
	 */
	protected int numPassesPerLayer = 1;
	
	protected LightRegion lightRegion = null;
	/**
	 * Copies of the light region corners made by setBounds. The region's x and z extents give
	 * planeWidth and planeHeight.
	 */
	protected Point3f topLeft;
	protected Point3f bottomRight;

	protected float planeWidth=0.0f;
	protected float planeHeight=0.0f;
	/**
	 * Same value as the 120 that prePassSetup divides among the layers.
	 */
	protected final float ceilingHeight = 120.0f;
	
	/**
	 * Index of the pass being set up, stored by prePassSetup.
	 */
	protected int currentPass = 0;
	
	protected int numLayers = 1;
	
	protected final static Colorf DEFAULT_BACKGROUND_COLOR = Colorf.BLACK;
	
	public static int maxMipLevels = 4;
	
	static public void setMaxMipLevels(int maxMipLevels)
	{
		VoxelTextureCapturer.maxMipLevels = maxMipLevels;
	}
	
	/**
	 * Debugger that allocates the texture's image data and shows slice 0 of it in a window.
	 */
	protected class ImageDebugOutput implements ImageDebugger
	{
		@Override
		public void initImageData(TextureImage3D textureImage)
		{
			textureImage.initImageData();
		}
		
		@Override
		public void debugImage(TextureImage3D textureImage)
		{
			BufferedImage img = textureImage.getBufferedImage(0);
			debugOutputBufferedImage(img);
		}
	}
	
	/**
	 * Debugger whose methods do nothing, so no image data is allocated or shown.
	 */
	protected class NoImageDebugOutput implements ImageDebugger
	{
		@Override
		public void initImageData(@SuppressWarnings("unused") TextureImage3D textureImage)
		{
			
		}
		
		@Override
		public void debugImage(@SuppressWarnings("unused") TextureImage3D textureImage)
		{
			
		}
	}
	
	protected interface ImageDebugger
	{
		public void initImageData(TextureImage3D textureImage);
		public void debugImage(TextureImage3D textureImage);
	}
	
	protected ImageDebugger imageDebugger = null;
	
	@Override
	public final float getFOVAngleDegrees()
	{
		return 85.0f;
	}
	
	public final Point3f getTopLeft()
	{
		return topLeft;
	}
	
	public final Point3f getBottomRight()
	{
		return bottomRight;
	}
	

	public final void setNumLayers(int numLayers)
	{
		this.numLayers = numLayers;
	}
	
	@Override
	public final int getNumTextures()
	{
		return 1;
	}
	
	/**
	 * One pass for each slice and sub-pass: 4 layers with 2 passes per layer give 8 passes.
	 */
	@Override
	public final int getNumPasses(@SuppressWarnings("unused") int renderTargetIndex)
	{
		return getNumLayers() * numPassesPerLayer;
	}
	
	public final int getNumLayers()
	{
		return numLayers;
	}

	@Override
	public final float getDistanceInfluence()
	{
		return VOXEL_FAR_PLANE;
	}

	/**
	 * Sets clamp-to-edge on all three axes of the volume texture before each pass. The cast
	 * requires createVolumeTexture to have stored a Texture3D.
	 */
	protected void setCurrentMap(int pass)
	{
		targetTex[0].setBoundaryModeS(TextureBoundaryMode.CLAMP_TO_EDGE);
		targetTex[0].setBoundaryModeT(TextureBoundaryMode.CLAMP_TO_EDGE);
		((Texture3D)targetTex[0]).setBoundaryModeR(TextureBoundaryMode.CLAMP_TO_EDGE);
	}
	
	@Override
	public final void preFaceSetup(@SuppressWarnings("unused") int renderTargetIndex)
	{
	}

	
	/**
	 * With clear true, the target is cleared to black before rendering. With false, the background
	 * is dropped and the buffer clear is disabled, so passes draw over what is already in the
	 * slice.
	 */
	protected final void setClearRenderTarget(boolean clear)
	{
		if(clear == true)
		{
			renderTarget[0].setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
			ControlView3D.getControlView3D().getXith3DEnvironment().getCanvas().getPeer().getRenderPeer().setDisableClearBuffer(false);
		}
		else
		{
			renderTarget[0].setBackgroundColor(null);
			ControlView3D.getControlView3D().getXith3DEnvironment().getCanvas().getPeer().getRenderPeer().setDisableClearBuffer(true);
		}
	}
	
	@Override
	public final void postPassCleanup(@SuppressWarnings("unused") int renderTargetIndex, @SuppressWarnings("unused") int pass)
	{
	}
	
	/**
	 * Builds the window on the Swing event thread; closing it disposes the frame.
	 */
	protected final void debugOutputBufferedImage(final BufferedImage img)
	{
		if(img != null)
		{
			GuiUtilities.runInEventDispatchThread(new Runnable()
			{
				@Override
				public void run()
				{
					JFrame fenster = null;
					
					fenster = new JFrame("targetTex");
					fenster.setSize(1280, 1024);
					fenster.setVisible(true);
					fenster.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
					
					fenster.getContentPane().add(new JLabel(new ImageIcon(img)));
				}
			});
		}
	}
	
	/**
	 * Needs lightRegion to be set, which the constructor does before calling it. For example,
	 * corners (0,0,0) and (40,0,30) give a planeWidth of 40 and a planeHeight of 30.
	 */
	public final void setBounds()
	{
		topLeft = new Point3f(lightRegion.getTopLeft());
		bottomRight = new Point3f(lightRegion.getBottomRight());
		
		planeWidth = bottomRight.x - topLeft.x;
		planeHeight = bottomRight.z - topLeft.z;
	}
	
	@Override
	public final void removeFromRenderer(Xith3DEnvironment xith3dEnv, int renderTargetIndex)
	{
		super.removeFromRenderer(xith3dEnv, renderTargetIndex);
	}

	/**
	 * Fills the transform with a camera at eye looking along -y; with up along -z, image right is
	 * world +x.
	 */
	@Override
	protected final void setupCamera(Transform3D renderPassTransform, @SuppressWarnings("unused") int renderTargetIndex)
	{
		// Look straight down, with -z as the up direction
		Point3f lookAlong = new Point3f(0,-1,0);
		Point3f upVector = new Point3f(0,0,-1);
		
		renderPassTransform.lookAlong(eye.x, eye.y, eye.z,
				lookAlong.x, lookAlong.y, lookAlong.z, 
				upVector.x, 
				upVector.y,
				upVector.z);
	}
	
	@Override
	protected final void extractBufferedImages()
	{
			
	}
	
	/**
	 * Each shape is processed only if getAppearanceKey does not return -1, getGLSLContext returns
	 * a context and the shape is visible. For such a shape, the appearance is cloned, given the
	 * context, and registered after the current appearance is saved. The region bounds go into
	 * that context's uniforms, and then the subclass adds its own through
	 * preRenderForEachShapeCallback.
	 */
	@Override
	public void preRenderSetup()
	{
		Utility3D.forEachShape(mainGroup, new Utility3D.ShapeCallback()
		{
			@Override
			public void function(Shape3D shape)
			{
				Appearance appearance = shape.getAppearance();
				if (appearance != null)
				{
					GLSLContext context = null;
					
					int key = getAppearanceKey(shape);
					// getGLSLContext is asked only for accepted shapes, so a -1 key skips both the
					// lookup and the appearance swap.
					if(key != -1)
						context = getGLSLContext();
					
					if ((key != -1) &&
							context != null &&
							shape.isVisible())
					{
						Appearance newAppear = appearance.cloneNodeComponent(false);
						newAppear.setShaderProgramContext(context);
						shape.saveCurrentAppearance();
						// register the shader appearance under the flagged key
						shape.addAppearance(key | 0x800, newAppear);
						Appearance currentAppearance = newAppear;
						
						GLSLParameters unifomParameters = context.getUniformParameters();

						unifomParameters.setUniformVar("topLeft", new Tuple3f(topLeft.x, topLeft.y, topLeft.z));
						unifomParameters.setUniformVar("planeWidth", planeWidth);
						unifomParameters.setUniformVar("planeHeight", planeHeight);
						
						preRenderForEachShapeCallback(shape, currentAppearance, unifomParameters);
					}
				}
			}
		});
	}

	/**
	 * Splits the pass into layer and sub-pass: with 2 passes per layer, pass 5 is sub-pass 1 of
	 * layer 2. The layer picks the 3D texture slice to render into and a height slab 120/numLayers
	 * high; with 4 layers, layer 2 spans heights 60 to 90.
	 */
	@Override
	public void prePassSetup(@SuppressWarnings("unused") int renderTargetIndex, int pass)
	{
		currentPass = pass;
		int passOffset = currentPass % numPassesPerLayer;
		int layer = currentPass / numPassesPerLayer;
		
		renderTarget[0].setZOffset(layer);
		
		setCurrentMap(passOffset);
		renderTarget[0].setTexture(targetTex[0]);

		float fraction = 120.f / (float)getNumLayers();
		
		final float min = fraction * layer;
		final float max = fraction * (layer + 1);
		
		//render each shaded shape
		ControlView3D.getControlView3D().getSceneGraphShaderManager().incrementUpdateStatus();
		Utility3D.forEachShape(mainGroup, new Utility3D.ShapeCallback()
		{
			@Override
			public void function(Shape3D shape)
			{
				Appearance currentAppearance = shape.getAppearance();
				if (currentAppearance != null)
				{
					GLSLContext shaderContext = null;
					
					shaderContext = currentAppearance.getShaderProgramContext();
					// Shapes whose current appearance has no shader context, or that are hidden,
					// keep their uniforms unchanged.
					if (shaderContext != null && shape.isVisible())
					{
						GLSLParameters unifomParameters = shaderContext.getUniformParameters();
						
						unifomParameters.setUniformVar("minheight", min);
						unifomParameters.setUniformVar("maxheight", max);
						
						prePassForEachShapeCallback(layer, shape, currentAppearance, unifomParameters);
					}
				}
			}
		});
	}
	
	/**
	 * Builds the single target around the volume texture instead of a TextureCreator texture.
	 * mainGroup and format come from the constructor, and the viewport uses the constructor's
	 * width and height. createVolumeTexture has to fill targetTex[0] before the render target is
	 * built from it.
	 */
	public final void createRenderTarget(Colorf backgroundColor)
	{
		if(false)
		{
			imageDebugger = new ImageDebugOutput();
		}
		else
		{
			imageDebugger = new NoImageDebugOutput();
		}
		
		this.backgroundColor = backgroundColor;
		
		int numTextures = getNumTextures();
		
		targetTex = new Texture[numTextures];
		renderTarget = new TextureRenderTarget[numTextures];
	
		passConfig = new BaseRenderPassConfig[numTextures];
		renderPass = new RenderPass[numTextures];
	
		createVolumeTexture();
		
		logger.info("VoxelTextureCapturer: creating TextureRenderTarget " + width + "x" + height);
		renderTarget[0] = new TextureRenderTarget(mainGroup, targetTex[0], backgroundColor);
		renderTarget[0].setBackgroundRenderingEnabled(true);
		renderTarget[0].setPixelReadbackEnabled(true);
		
		passConfig[0] = createPassConfig(0);
		
		renderPass[0] = createRenderPass(0, passConfig[0]);

		// Hands the texture image to the debugger once the target exists; with NoImageDebugOutput
		// this does nothing.
		imageDebugger.initImageData(currentTextureImage);
	}
	
	protected abstract int getAppearanceKey(Shape3D shape);
	
	protected abstract GLSLContext getGLSLContext();
	
	protected abstract void createVolumeTexture();
	
	protected abstract void preRenderForEachShapeCallback(Shape3D shape, Appearance shaderAppearance, GLSLParameters unifomParameters);
	
	protected abstract void prePassForEachShapeCallback(int layer, Shape3D shape, Appearance shaderAppearance, GLSLParameters unifomParameters);

	@Override
	public abstract void debugOutputAllImages();

	/**
	 * Stores the sizes and the layer and pass counts, then derives the bounds from the light
	 * region and centres the eye above it. lightRegion must be non-null because setBounds reads
	 * it.
	 */
	public VolumeTextureCapturer(int width, int height, int numLayers, GroupNode mainGroup, LightRegion lightRegion, int numShadowMapLayers, TextureFormat format)
	{
		this.width = width;
		this.height = height;
		
		this.mainGroup = mainGroup;
		this.setNumLayers(numLayers);
		
		this.lightRegion = lightRegion;
		
		this.numPassesPerLayer = numShadowMapLayers;
		
		this.format = format;
		
		setBounds();

		// For corners at x 0..40 and z 0..30, the eye is at (20, 1190, 15).
		Point3f eyePosition = new Point3f((topLeft.x + bottomRight.x) / 2, 1190.0f,  (topLeft.z + bottomRight.z) / 2);
		
		setEye(new Point3f(eyePosition.x, eyePosition.y, eyePosition.z));
	}

	/**
	 * Shows the results through the subclass's debugOutputAllImages once all passes are done.
	 */
	@Override
	public void postRenderCleanup()
	{
		debugOutputAllImages();
	}
}
