/*
 * Renders shapes under the main group into a 3D voxel texture, layer by layer, with two passes per
 * layer. getAppearanceKey picks which shapes are drawn and hides the rest. prePassSetup sets the
 * tilt bias, clearing and mip generation for each pass, and the render callback flips face winding
 * on the second pass. The per-shape callbacks feed the shader its uniforms, and postRenderCleanup
 * must run afterwards to show hidden shapes again and restore saved appearances.
 */
package net.lanmerex.icebox.ice3dviewer.texturecapturer;

import javax.media.opengl.GL;

import net.lanmerex.icebox.ice3dviewer.LightRegion;
import net.lanmerex.icebox.ice3dviewer.ShaderManager;
import net.lanmerex.icelib.main.AccessoryEntity;
import net.lanmerex.icelib.main.FixedHeightArea;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.baseclasses.ceiling.BasicCeiling;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloor;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloorLayer;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

import org.jagatoo.opengl.enums.TextureFilter;
import org.jagatoo.opengl.enums.TextureFormat;
import org.openmali.vecmath2.Matrix4f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.render.RenderCallbackAdapter;
import org.xith3d.render.RenderPass;
import org.xith3d.render.RenderPassConfig;
import org.xith3d.render.config.OpenGLLayer;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.GLSLParameters;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture3D;
import org.xith3d.scenegraph.TextureImage3D;
import org.xith3d.scenegraph.Transform3D;

public class VoxelTextureCapturer extends VolumeTextureCapturer
{
	// consider making this user controlled
	private static final float MIN_TRANSPARENCY = 0.20f;

	/**
	 * Set by createVoxelTiltBias before each pass, then sent as voxel_tilt_bias for every shape
	 * drawn in that pass.
	 */
	private Vector3f voxelTiltVec = new Vector3f();

	private static final TextureFormat DEFAULT_FORMAT = TextureFormat.R;
	/**
	 * The first pass of a layer clears the target and draws with counter-clockwise front faces and
	 * a +z tilt. The second pass keeps that result and draws with clockwise front faces and a -z
	 * tilt.
	 */
	private static final int DEFAULT_NUM_PASSES_PER_LAYER = 2;

	public VoxelTextureCapturer( final int width, final int height, final int numLayers, final GroupNode mainGroup,
			final LightRegion lightRegion )
	{
		super( width, height, numLayers, mainGroup, lightRegion, DEFAULT_NUM_PASSES_PER_LAYER, DEFAULT_FORMAT );
		createRenderTarget( DEFAULT_BACKGROUND_COLOR );
	}

	@Override
	protected GLSLContext getGLSLContext()
	{
		GLSLContext context = new GLSLContext( ShaderManager.getInstance().getNewOrExistingShaderProgram(
				VoxelShaderCode.class ) );
		return context;
	}

	// returns -1 if we don't want this shape to be rendered
	// returns 1 if we want the shape rendered
	@Override
	protected int getAppearanceKey( final Shape3D shape3D )
	{
		// A shape is drawn only if it has an entity and a shader context and is not a light, too
		// transparent, or a floor. Rejected entity shapes are also hidden, while shapes with no
		// entity return -1 but keep their visibility.
		int key = -1;
		Paintable paintable = Utility3D
				.getEntityFromNode( shape3D );
		if( paintable != null )
		{
			final Appearance appearance = shape3D.getAppearance();
			final GLSLContext glslContext = appearance
					.getShaderProgramContext();

			boolean isLight = false;
			if( paintable instanceof AccessoryEntity )
			{
				isLight = ( ( ( AccessoryEntity ) paintable ).isLight() );
			}

			boolean isCeiling = paintable instanceof BasicCeiling
					|| paintable instanceof FixedHeightArea;

			boolean isFloor = paintable instanceof BasicFloorLayer
					|| paintable.getParentEntity() instanceof BasicFloor;
			// An entity that matches both the ceiling test and the floor test counts as a ceiling,
			// so it can still be drawn.
			isFloor = isFloor && !isCeiling;
			boolean isTransparent = false;
			if( appearance.getTransparencyAttributes() != null )
			{
				isTransparent = appearance.getTransparencyAttributes()
						.getTransparency() > MIN_TRANSPARENCY;
			}

			final boolean isVisibleShape = glslContext != null
					&& !isLight && !isTransparent && !isFloor;
			if( isVisibleShape )
			{
				key = 1;
			}
			else
			{
				shape3D.setVisible( false );
			}

		}
		return key;
	}

	@Override
	protected void createVolumeTexture()
	{
		currentTextureImage = new TextureImage3D( format
				.getDefaultTextureImageFormat(), width, height, numLayers );
		// Point filtering keeps each voxel value distinct instead of blending neighbours when the
		// texture is sampled.
		targetTex[ 0 ] = new Texture3D( format );
		targetTex[ 0 ].setFilter( TextureFilter.POINT );
		targetTex[ 0 ].setImage( 0, currentTextureImage );
		setupMipLevelsForVoxelTexture();
	}

	private void setupMipLevelsForVoxelTexture()
	{
		int w = width;
		int h = height;
		int l = numLayers;
		// Each level halves all three sizes with integer division; for example, 64x64x16 gives
		// 32x32x8 at level 1 and 16x16x4 at level 2.
		for( int currentMipLevel = 1; currentMipLevel < maxMipLevels; currentMipLevel++ )
		{
			w = w / 2;
			h = h / 2;
			l = l / 2;
			final TextureImage3D textureImage = new TextureImage3D(
					format.getDefaultTextureImageFormat(), w, h, l );
			targetTex[ 0 ]
					.setImage( currentMipLevel, textureImage );
		}
	}

	@Override
	protected void prePassForEachShapeCallback( final int appearanceKey,
			final Shape3D shape, final Appearance appearance,
			final GLSLParameters params )
	{
		params.setUniformVar( "voxel_tilt_bias", voxelTiltVec );
	}

	@Override
	public void debugOutputAllImages()
	{
		imageDebugger.debugImage( currentTextureImage );
	}

	@Override
	public void prePassSetup( final int currentLayer, final int currentPass )
	{
		createVoxelTiltBias( currentLayer, currentPass );
		super.prePassSetup( currentLayer, currentPass );
		// createVoxelTiltBias has already set this flag and the clear flag. Both are set again
		// after the superclass setup so these are the values in force, and mip maps are built only
		// on the layer's last pass, after both passes have drawn.
		renderTarget[ 0 ]
				.setGenerateMipMapsEnabled( currentPass == getNumPasses( currentLayer ) - 1 );
		setClearRenderTarget( currentPass %
				numPassesPerLayer == 0 );
	}

	public Texture3D getVoxelMap()
	{
		return ( Texture3D ) targetTex[ 0 ];
	}

	private void createVoxelTiltBias( final int currentLayer,
			final int currentPass )
	{
		// The larger plane-to-texture ratio is scaled by layers over 120; for example, a ratio of
		// 0.5 with 60 layers gives 0.25. The same 120 is the height sent as lightRegionSize.
		float tilt =
				Math.max( planeWidth / width, planeHeight / height )
						* 1f / 120f * getNumLayers();
		renderTarget[ 0 ]
				.setGenerateMipMapsEnabled( currentPass == getNumPasses( currentLayer ) - 1 );
		if( currentPass % numPassesPerLayer == 0 )
		{
			setClearRenderTarget( true );
			voxelTiltVec.set( tilt, 0, tilt );
		}
		else
		{
			setClearRenderTarget( false );
			voxelTiltVec.set( tilt, 0, -tilt );
		}
	}

	@Override
	public void postRenderCleanup()
	{
		super.postRenderCleanup();
		// Makes every shape under the main group visible, which undoes the hiding done in
		// getAppearanceKey.
		Utility3D.forEachShape( mainGroup, new Utility3D.ShapeCallback()
		{
			@Override
			public void function( final Shape3D shape3D )
			{
				shape3D.setVisible( true );
				if( shape3D.hasSavedAppearance() )
				{
					shape3D.restoreSavedAppearance();
					shape3D.clearCachedAppearancesWithMask( 0x0800 );
				}
			}
		} );
	}

	@Override
	protected RenderPass createRenderPass( int layerIndex, RenderPassConfig rpc )
	{
		RenderPass pass = new RenderPass( rpc );
		pass.addRenderCallback( new VoxelRenderCallback() );
		return pass;
	}

	private class VoxelRenderCallback extends RenderCallbackAdapter
	{
		@Override
		public void afterRenderPassIsSetUp( final RenderPass rp,
				final OpenGLLayer currentLayer, final Object context )
		{
			final GL gl = ( GL ) context;
			// set the face culling order
			if( currentPass % numPassesPerLayer == 0 )
			{
				gl.glFrontFace( GL.GL_CCW );
			}
			else
			{
				gl.glFrontFace( GL.GL_CW );
			}
		}

		@Override
		public void afterRenderPassCompleted( final RenderPass rp,
				final OpenGLLayer currentLayer, final Object context )
		{
			final GL gl = ( GL ) context;
			// set the face culling order
			gl.glFrontFace( GL.GL_CCW );
		}
	}

	@Override
	protected void preRenderForEachShapeCallback( Shape3D shape,
			Appearance appearance, GLSLParameters params )
	{
		final Transform3D transform3D = shape.getWorldTransform();
		final Matrix4f m4 = new Matrix4f();
		transform3D.get( m4 );
		params.setUniformVar( "world", m4 );
		params.setUniformVar( "lightRegionSize", new Vector3f( planeWidth,
				120, planeHeight ) );
	}

}
