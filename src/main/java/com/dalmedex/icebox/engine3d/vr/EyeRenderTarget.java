/*
 * Renders one eye of a stereo view into an offscreen texture and hands that texture's OpenGL name
 * to an OpenVRFrameCallback, which submits it to the OpenVR compositor. The constructor builds a
 * texture-backed render target with its own render pass and registers it with the viewer's
 * renderer. It then blocks until OpenVRLibrary reports the distortion mesh ready, and builds a
 * lens-distortion shape from that mesh. The left eye uses the first custom projection slot of the
 * View and the right eye uses the second, so both projections can sit on one View. Each frame,
 * updateCamera loads this eye's view and projection matrices into the pass, and the pass callback
 * publishes the texture name once rendering finishes.
 */
package com.dalmedex.icebox.engine3d.vr;

import com.sun.opengl.util.BufferUtil;

import java.nio.IntBuffer;

import javax.media.opengl.GL;
import javax.vecmath.Matrix4d;

import net.lanmerex.icebox.ice3dviewer.ShaderManager;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Basic3dViewer;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.jagatoo.opengl.enums.TestFunction;
import org.jagatoo.opengl.enums.TextureFormat;
import org.openmali.types.twodee.Rect2i;
import org.openmali.vecmath2.Colorf;
import org.xith3d.loaders.texture.TextureCreator;
import org.xith3d.render.BaseRenderPassConfig;
import org.xith3d.render.CanvasPeer;
import org.xith3d.render.ForegroundRenderPass;
import org.xith3d.render.RenderCallbackAdapter;
import org.xith3d.render.RenderPass;
import org.xith3d.render.RenderPassConfig;
import org.xith3d.render.SceneGraphOpenGLReference;
import org.xith3d.render.SceneGraphOpenGLReferences;
import org.xith3d.render.TextureRenderTarget;
import org.xith3d.render.config.FSAA;
import org.xith3d.render.config.OpenGLLayer;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.View;
import org.xith3d.scenegraph.View.ProjectionPolicy;

public class EyeRenderTarget
{
	/**
	 * Far clip distance for the eye pass; the near clip distance is set to 1, so depth covers 1 to
	 * 100000 scene units.
	 */
	private static final float MAX_DISTANCE = 100000f;
	public enum OpenVREyeEnum {LeftEye, RightEye};
	private OpenVREyeEnum eye;
	private TextureRenderTarget textureRenderTarget;
	private Basic3dViewer viewer;
	private RenderPassConfig passConfig = null;
	private RenderPass renderPass = null;
	private Shape3D distortionShape;
	private BranchGroup eyeRoot = new BranchGroup();
	private Texture2D texture ;
	/**
	 * Stays -1 until the first eye pass completes and the callback reads the texture's GL name.
	 */
	private int textureId = -1;
	private OpenVRFrameCallback frameCallback;
	private int textureWidth;
	private int textureHeight;
	private ForegroundRenderPass renderPassFishEye; 
	/**
	 * One-int scratch buffer shared by every reference that textureNameProvider creates, used to
	 * pass a texture name to glDeleteTextures.
	 */
	private static final IntBuffer tmpIntBuffer = BufferUtil.newIntBuffer( 1 );
	private static final float EYE_DISTANCE = 2.559055f;
	
	public int getTextureId()
	{
		return textureId;
	}
	
	public EyeRenderTarget(OpenVREyeEnum eye, Basic3dViewer viewer, int textureWidth, int textureHeight, OpenVRFrameCallback frameCallback)
	{
		this.eye = eye;
		this.viewer = viewer;
		this.frameCallback = frameCallback;
		this.textureWidth = textureWidth;
		this.textureHeight = textureHeight;
		
		Colorf background = Colorf.BLACK;
		texture = TextureCreator.createTexture( TextureFormat.RGB, textureWidth, textureHeight, background );
		// Renders the viewer's scene root into the texture with 4x FSAA, clearing to the same
		// black used to fill the texture.
		textureRenderTarget = new TextureRenderTarget( viewer.getRoot(), texture, background, false, false, FSAA.ON_4X );
		textureRenderTarget.setBackgroundRenderingEnabled(false);
		
		
		passConfig = new BaseRenderPassConfig(
				eye == OpenVREyeEnum.LeftEye ?
						ProjectionPolicy.CUSTOM_PROJECTION :
						ProjectionPolicy.CUSTOM_PROJECTION2 );
		

		// The left eye writes the primary projection and the right eye writes projection2, each
		// matching the policy chosen for its pass.
		if(eye == OpenVREyeEnum.LeftEye){
			passConfig.setProjectionPolicy( ProjectionPolicy.CUSTOM_PROJECTION );
			Matrix4d matrix4d = new Matrix4d( OpenVRLibrary.getProjectionMatrix(OpenVREyeEnum.LeftEye) );
			viewer.getView().setProjection( new Transform3D( MathLibraryConversions.toXithMatrix4f( matrix4d ) ) );	
		} 
		else 
		{
			passConfig.setProjectionPolicy( ProjectionPolicy.CUSTOM_PROJECTION2 );
			Matrix4d matrix4d = new Matrix4d( OpenVRLibrary.getProjectionMatrix(OpenVREyeEnum.RightEye) );
			viewer.getView().setProjection2( new Transform3D( MathLibraryConversions.toXithMatrix4f( matrix4d ) ) );	
		}
		
		// The viewport covers the whole texture, so the eye image fills it exactly.
		passConfig.setViewport(	new Rect2i( 0, 0,  this.textureWidth, this.textureHeight  ) );
		passConfig.setBackClipDistance( MAX_DISTANCE );
		passConfig.setFrontClipDistance( 1f );
		
		
		renderPass = new RenderPass( passConfig );
		renderPass.addRenderCallback( new EyeRenderCallback() );
		renderPass.setName( String.format( "%s Eye Render Target", eye.toString() ) );
		renderPass.setFrustumCullingEnabled( false );
		
		// Adds the target and pass to the renderer before the mesh wait below; if the callback
		// fires first, it sets only the texture id and never touches the distortion shape.
		viewer.getXith3DEnvironment().getRenderer().addRenderTarget( textureRenderTarget, renderPass );

		// wait until the distortion mesh is available
		while(!OpenVRLibrary.isDistortionMeshCalculated()){
			// Polls every 100 ms, ignoring interrupts, because createDistortionShape reads the
			// mesh data and needs it to be complete.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
			}
		}

		
		createDistortionShape();
	}
	
	
	public void addDistortionPass(){
		
		// A parallel (orthographic) foreground pass that draws eyeRoot after the main scene.
		renderPassFishEye = ForegroundRenderPass.createParallel(eyeRoot, 1280, 720, false);
		
		// The clip range spans -1000 to 1000, so flat geometry at z = 0 is not clipped.
		renderPassFishEye.getConfig().setFrontClipDistance( -1000 );
		renderPassFishEye.getConfig().setBackClipDistance( 1000 );
		
		renderPassFishEye.setName( String.format( "%s Eye FishEye", eye.toString() ) );
		
		renderPassFishEye.setBranchGroup( eyeRoot );
		
		viewer.getXith3DEnvironment().addRenderPass( renderPassFishEye );
	}
	
	public OpenVREyeEnum getEye()
	{
		return eye;
	}
	
	/*
	 * Creates the shape for the distortion pass
	 */
	public void createDistortionShape()
	{
		 // Holds both eyes' vertices, 8 floats each: position xy, then red, green and blue texture
		 // coordinates. The left eye occupies the first half and the right eye the second; indices
		 // are split the same way.
		 float[] data = OpenVRLibrary.getDistortionData();
		 
		 int[] indices = OpenVRLibrary.getDistortionIndices();
		 // Vertices per eye. For example, 1600 floats give 1600/8 = 200 vertices, 100 per eye, and
		 // the right eye's data starts at float 800.
		 int size = data.length/8/2;
		 float[] lensCoords = new float[size * 2];
		 float[] coordinates = new float[size * 3];
		 float[] rData = new float[size * 2];
		 float[] gData = new float[size * 2];
		 float[] bData = new float[size * 2];
		 int[] index = new int[indices.length/2];

		 
		 int indexOffset = 0;
		 int dataOffset = 0;
		 
		 if(eye == OpenVREyeEnum.LeftEye){
			 indexOffset = 0;
			 dataOffset = 0;
		 }
		 else
		 {
			 indexOffset = indices.length/2;
			 dataOffset = data.length/2;
		 }
		 
		 int l = 0;
		 // Loops over one half of data, 8 floats per vertex, splitting each vertex into four
		 // 2-float arrays; dataOffset picks the half.
		 for(int k = 0; k < data.length/2; k+=8,l+=2)
		 {
			 lensCoords[l + 0] = data[k + 0 + dataOffset]; 
			 lensCoords[l + 1] = data[k + 1 + dataOffset]; 
			 
			 rData[l + 0] = data[k + 2 + dataOffset];
			 rData[l + 1] = data[k + 3 + dataOffset];
			 
			 gData[l + 0] = data[k + 4 + dataOffset];
			 gData[l + 1] = data[k + 5 + dataOffset];
			 
			 bData[l + 0] = data[k + 6 + dataOffset];
			 bData[l + 1] = data[k + 7 + dataOffset];
			 
			 
		 }
		 
		 
		 l = 0;
		 // Widens each 2D lens position to xyz with z = 0. The vertex shader uses the position as
		 // gl_Position unchanged, so these are clip-space coordinates.
		 for(int k = 0; k < lensCoords.length; k+=2,l+=3)
		 {
			 coordinates[l + 0] = lensCoords[k + 0];
			 coordinates[l + 1] = lensCoords[k + 1];
			 coordinates[l + 2] = 0;
		 }
		 
		 for(int i = 0; i < indices.length/2; i++)
		 {
			 index[i] = indices[i + indexOffset]; 
			 // Indices at or above size are shifted down by size so they point into this eye's own
			 // arrays. With size 100, index 150 becomes 50.
			 if(index[i] >= size){
				 index[i] = index[i] - size;
			 }
			 
		 }
		 
		 IndexedTriangleArray array = new IndexedTriangleArray( size, index.length );
		 array.setCoordinates( 0, coordinates );
		 array.setIndex( index );
		 // Attribute slots 0 to 3 match the shader's layout locations: position, then red, green
		 // and blue coordinates.
		 array.setVertexAttributes( 0, 0, lensCoords, 2  );
		 array.setVertexAttributes( 1, 0, rData, 2  );
		 array.setVertexAttributes( 2, 0, gData, 2  );
		 array.setVertexAttributes( 3, 0, bData, 2  );
		 Shape3D shape3D = new Shape3D( array );
		 // The eye texture is the image the distortion shader samples.
		 Appearance app = new Appearance( texture );
		 RenderingAttributes ra = new RenderingAttributes();
		 ra.setDepthTestFunction( TestFunction.ALWAYS  );
		 addShaders(app);
		 shape3D.setAppearance( app );
		 
		 distortionShape = shape3D;
	}
	
	private void addShaders( Appearance appearance )
	{
		
		// Reuses one shader program per class name through ShaderManager, so both eyes share the
		// distortion program.
		appearance.setShaderProgramContext( new GLSLContext( ShaderManager.getInstance().getNewOrExistingShaderProgram( OpenVRDistortionShader.class.getName(), OpenVRDistortionShader.class ) ) );
	}
	

	/*
	 * Applies this eye's view matrix and projection to the render pass
	 */
	public void updateCamera(View mainView, Transform3D mainCameraTransform)
	{
		Matrix4d viewMatrix;
		
		// Reads the current head-relative view matrix for this eye from OpenVRLibrary on every
		// call, so call this once per frame before rendering.
		if(eye == OpenVREyeEnum.LeftEye)
			viewMatrix = OpenVRLibrary.getLeftViewMatrix();
		else
			viewMatrix = OpenVRLibrary.getRightViewMatrix();
		
		Transform3D viewTransform = new Transform3D();
		viewTransform.set( MathLibraryConversions.toXithMatrix4f( viewMatrix ) );
		// Stores a copy, so later changes to viewTransform do not reach the pass.
		passConfig.setViewTransform( new Transform3D( viewTransform ));
		
		// Writes the projection into the View passed in rather than the viewer's View, using the
		// same slot rule as the constructor.
		if(eye == OpenVREyeEnum.LeftEye){
			passConfig.setProjectionPolicy( ProjectionPolicy.CUSTOM_PROJECTION );
			Matrix4d matrix4d = new Matrix4d( OpenVRLibrary.getProjectionMatrix(OpenVREyeEnum.LeftEye) );
			mainView.setProjection( new Transform3D( MathLibraryConversions.toXithMatrix4f( matrix4d ) ) );	
		} 
		else 
		{
			passConfig.setProjectionPolicy( ProjectionPolicy.CUSTOM_PROJECTION2 );
			Matrix4d matrix4d = new Matrix4d( OpenVRLibrary.getProjectionMatrix(OpenVREyeEnum.RightEye) );
			mainView.setProjection2( new Transform3D( MathLibraryConversions.toXithMatrix4f( matrix4d ) ) );	
		}
	}
	
	public Shape3D getDistortionShape()
	{
		return distortionShape;
	}
	
	/**
	 * Supplies GL references for the eye texture so that destroying the texture deletes its GL
	 * name through glDeleteTextures.
	 */
	private static SceneGraphOpenGLReferences.Provider textureNameProvider =
			new SceneGraphOpenGLReferences.Provider()
			{
				public SceneGraphOpenGLReference newReference(
						CanvasPeer peer,
						SceneGraphOpenGLReferences references,
						int contextID )
				{
					return ( new SceneGraphOpenGLReference( peer, references, contextID )
					{
						@Override
						public void prepareObjectForDestroy()
						{
							// Detaches this reference for its canvas and queues it on the canvas
							// peer, which later calls destroyObject with the texture name.
							final SceneGraphOpenGLReference ref = this.getReferences().removeReference( this.getContext().getCanvasID() );
							
							( (org.xith3d.render.jsr231.CanvasPeerImplBase)this.getContext() ).addDestroyableObject( ref );
						}
						
						@Override
						public void destroyObject( int context, int name )
						{
							final GL gl = ( (org.xith3d.render.jsr231.CanvasPeerImplBase)this.getContext() ).getGL();
							
							tmpIntBuffer.clear();
							tmpIntBuffer.put( name ).rewind();
							
							gl.glDeleteTextures( 1, tmpIntBuffer );
						}
					} );
				}
			};
	
	/**
	 * Runs once per eye render pass.
	 */
	private class EyeRenderCallback extends RenderCallbackAdapter
	{
		@Override
		public void afterRenderPassIsSetUp( final RenderPass renderPass, final OpenGLLayer layer, final Object userData )
		{
		

		}
		
		@Override
		public void afterRenderPassCompleted( final RenderPass renderPass, final OpenGLLayer layer, final Object userData )
		{
			// The GL name can only be read after the pass has created the texture for the viewer's
			// canvas. The frame callback then uses it when the frame is done.
			textureId = texture.getOpenGLReferences().getReference( viewer.getCanvas().getPeer(), textureNameProvider ).getName();
			frameCallback.setTextureId(eye, textureId);
		}
	}
}
