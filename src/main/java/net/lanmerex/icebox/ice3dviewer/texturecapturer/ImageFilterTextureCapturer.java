/*
 * Runs a chain of shader convolutions over a 2D or 3D texture by drawing a screen-filling quad,
 * textured with the source, into a single render target. createRenderTarget must be called first,
 * since it builds the target texture, the quad and the render pass. Each convolution pass is
 * reported as one texture, so preFaceSetup receives the pass index and loads that pass's direction
 * and weights into the shader. From the second pass on it also swaps source and target, so each
 * pass reads the previous result. For a 3D source each slice is its own render pass, selected in
 * prePassSetup.
 */
package net.lanmerex.icebox.ice3dviewer.texturecapturer;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.ice3dviewer.ShaderCode;
import net.lanmerex.icebox.ice3dviewer.ShaderManager;

import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.FaceCullMode;
import org.jagatoo.opengl.enums.TestFunction;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.base.Xith3DEnvironment;
import org.xith3d.render.BaseRenderPassConfig;
import org.xith3d.render.RenderPass;
import org.xith3d.render.TextureRenderTarget;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.Texture3D;
import org.xith3d.scenegraph.TextureImage2D;
import org.xith3d.scenegraph.TextureImage3D;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TriangleFanArray;

public class ImageFilterTextureCapturer extends TextureCapturer
{
	
	private static Logger logger = Logger.getLogger(ImageFilterTextureCapturer.class);
	
	/**
	 * Render passes per convolution: 1 for a 2D source, the slice count for a 3D source.
	 */
	private int numPasses = 0;
	/**
	 * Texture the quad samples; it is exchanged with targetTex[0] between convolution passes.
	 */
	private Texture sourceTexture = null;
	
	private Shape3D blurShape;
	private Geometry shapeGeom;
	
	private ShaderCode shaderCode = null;
	
	/**
	 * Mip levels requested in createRenderTarget; above 1, mipmaps are generated while the last
	 * slice is drawn.
	 */
	private int numMipLevels = 1;
	
	private boolean debugVolumeImages = false;
	
	// one convolution along a normalized direction with up to 7 kernel weights
	public class ConvolutionPass
	{
		private Vector3f direction;
		private int kernelSize;
		public float kernelWeights[];
		
		/**
		 * Copies and normalizes the direction, so the caller's vector is left unchanged, but keeps
		 * a reference to the weights array, so later edits to that array change the pass. A null
		 * array or more than 7 weights is rejected; an empty array gives kernelSize 0.
		 */
		public ConvolutionPass( Vector3f direction, float[]kernelWeights)
		{
			if ( kernelWeights == null )
				throw new IllegalArgumentException("kernelWeights cannot be null .");
			kernelSize = kernelWeights.length;
			if ( kernelSize > 7 )
				throw new IllegalArgumentException("Currently the maximum kernel size is 7." );
			this.kernelWeights = kernelWeights;
			this.direction = new Vector3f(direction);
			this.direction.normalize();
		}
	}
	
	/**
	 * Convolutions in the order they are applied; their count is what getNumTextures returns.
	 */
	private ArrayList<ConvolutionPass> convolutionPasses = new ArrayList<ConvolutionPass>();
	
	public ImageFilterTextureCapturer()
	{

	}
	
	public Texture getTarget() 	{ return targetTex[0]; }

	public void clearConvolutionPasses()
	{
		convolutionPasses.clear();
	}
	
	public void addConvolutionPass( Vector3f direction, float[] kernelWeights )
	{
		convolutionPasses.add( new ConvolutionPass(direction, kernelWeights) );
	}
	
	public void addConvolutionPass( ConvolutionPass convolPass)
	{
		convolutionPasses.add( convolPass);
	}	
	
	/**
	 * Places the eye at (0,0,-10) and gives the target, render target, pass config and render pass
	 * arrays one element each. The target copies the source's type, format, boundary modes and
	 * filter but takes the given width and height.
	 */
	public void createRenderTarget(int width, int height, int numMipLevels, Colorf backColor, Texture tex, ShaderCode shader )
	{
		this.setEye( new Point3f(0,0,-10 ));
		mainGroup = null;
		this.backgroundColor = backColor;
		this.sourceTexture = tex;
		this.shaderCode = shader;
		this.numMipLevels = numMipLevels;
		
		targetTex = new Texture[1];
		
		renderTarget = new TextureRenderTarget[1];
		passConfig = new BaseRenderPassConfig[1];
		renderPass = new RenderPass[1];
		
		this.width = width;
		this.height = height;
		numPasses = 1;
		
		if ( tex instanceof Texture3D )
		{				
			Texture3D tex3D = (Texture3D) tex;
			// prePassSetup is then called once per slice.
			numPasses = tex3D.getDepth();  // numberSlices
			targetTex[0] = new Texture3D(tex.getFormat() );
			
			TextureImage3D img0 = new TextureImage3D(tex.getImage(0).getFormat(), width, height, numPasses);
			if ( debugVolumeImages )
				img0.initImageData();
			targetTex[0].setImage(0, img0 );
			int w = width;
			int h = height;
			int d = numPasses;
			// Each level halves every dimension, clamped at 1, and the loop stops after a 1x1x1
			// level, so fewer than numMipLevels levels may be made. For example, 64x64x8 gives
			// 32x32x4, 16x16x2, 8x8x1, 4x4x1 and so on.
			for (int m=1;m<numMipLevels;m++)
			{
		        w = Math.max(1,w/2);
		        h = Math.max(1,h/2);
		        d = Math.max(1,d/2);
				img0 = new TextureImage3D(tex.getImage(0).getFormat(), w, h, d);
				targetTex[0].setImage(m, img0 );		
				if ( (w==1)&&(h==1)&&(d==1))
					break;
			}
			
			((Texture3D)targetTex[0]).setBoundaryModeR(((Texture3D)tex).getBoundaryModeR() );
		}
		else
		{
			targetTex[0] = new Texture2D(tex.getFormat() );
			TextureImage2D img = new TextureImage2D(tex.getImage(0).getFormat(), width, height,null);
			if ( debugVolumeImages )
				img.initImageData(true, false );
			targetTex[0].setImage(0, img );
			
			int w = width;
			int h = height;
			// Same halving without a depth; 4x2 produces 2x1 and then 1x1, where it stops.
			for (int m=1;m<numMipLevels;m++)
			{
		        w = Math.max(1,w/2);
		        h = Math.max(1,h/2);
				img = new TextureImage2D(tex.getImage(0).getFormat(), w, h,null);
				targetTex[0].setImage(m, img );
				if (( w==1)&&(h==1))
					break;
			}			
		}
	    targetTex[0].setBoundaryModeS(tex.getBoundaryModeS() );
		targetTex[0].setBoundaryModeT(tex.getBoundaryModeT() );
		targetTex[0].setFilter( tex.getFilter() );		
		
		blurShape = createBlurShape();
        final Group blurGroup = new Group();
        blurGroup.addChild( blurShape);
        
        logger.info( "BlurTextureCapturer: creating TextureRenderTarget " + width + "x" + height);
        renderTarget[0] = new TextureRenderTarget(blurGroup,targetTex[0],backgroundColor );
        renderTarget[0].setBackgroundRenderingEnabled(true);
        renderTarget[0].setPixelReadbackEnabled(true);
        passConfig[0] = createPassConfig(0);
        renderPass[0] = createRenderPass(0, passConfig[0]);
	}

	/**
	 * Builds a quad spanning -1 to 1 in x and y with texture coordinates 0 to 1, so the whole
	 * source maps onto the whole target. A depth test that always passes and no face culling keep
	 * the quad drawn whatever its depth or winding.
	 */
	private Shape3D createBlurShape()
	{
        // create a screen-sized quad to render to
        shapeGeom = new TriangleFanArray( 4 );

        float halfWidth = 1.0f;
        float halfHeight = 1.0f;

        float texWidth = 1.0f;
        float texHeight = 1.0f;

        shapeGeom.setCoordinate( 0, -halfWidth, -halfHeight, 0.0f );
        shapeGeom.setCoordinate( 1,  halfWidth, -halfHeight, 0.0f );
        shapeGeom.setCoordinate( 2,  halfWidth,  halfHeight, 0.0f );
        shapeGeom.setCoordinate( 3, -halfWidth,  halfHeight, 0.0f );

        shapeGeom.setTextureCoordinate( 0, 0, 0, 0 );
        shapeGeom.setTextureCoordinate( 0, 1, texWidth, 0 );
        shapeGeom.setTextureCoordinate( 0, 2, texWidth, texHeight );
        shapeGeom.setTextureCoordinate( 0, 3, 0, texHeight );

        Appearance blurAppearance = new Appearance();
        blurAppearance.setTexture( sourceTexture );
        org.xith3d.scenegraph.RenderingAttributes blurRA = new RenderingAttributes();
        blurRA.setDepthTestFunction( TestFunction.ALWAYS );
        PolygonAttributes blurPA = new PolygonAttributes();
        blurPA.setFaceCullMode( FaceCullMode.NONE );
        blurAppearance.setRenderingAttributes( blurRA );
        blurAppearance.setPolygonAttributes( blurPA );

        // The shader program is requested with the ShaderCode's class name as key, and sampler
        // tex3D is set to texture unit 0.
        GLSLContext blurShader = new GLSLContext(ShaderManager.getInstance().getNewOrExistingShaderProgram( shaderCode.getClass().getName(), shaderCode ));
        blurAppearance.setShaderProgramContext( blurShader );
        blurShader.getUniformParameters().setUniformVar("tex3D", new int[]{ 0 } );
        
        return( new Shape3D(shapeGeom,blurAppearance) );
	}
	
	@Override
	public int getNumPasses(int index) 		
	{ 
		return this.numPasses; 
	}
	
	@Override
	public int getNumTextures() 	{ return convolutionPasses.size();  }
	
	@Override
	public float getDistanceInfluence()
	{
		return 1.0f;
	}
	
	@Override
	public void preRenderSetup()
	{

	}

	/**
	 * Dividing the unit direction by the target size turns it into a per-texel step; direction
	 * (1,0,0) with width 256 gives a u offset of 1/256, about 0.0039. For a 2D source the w
	 * component is divided by 1.
	 */
	@Override
	public void preFaceSetup(int face) 	
	{
		GLSLContext blurShader = blurShape.getAppearance().getShaderProgramContext();        
        ConvolutionPass pass = convolutionPasses.get(face);
        Vector3f uvw = new Vector3f(pass.direction);
         
        // convert to texel based offset.
        uvw.x( uvw.x() / (float)this.width);
        uvw.y( uvw.y() / (float)this.height);
        uvw.z( uvw.z() / (float)this.numPasses);        
        blurShader.getUniformParameters().setUniformVar("uvwOffset", uvw );
        blurShader.getUniformParameters().setUniformVar("kernelSize", pass.kernelSize );
        blurShader.getUniformParameters().setUniformVar("kernelWeights", pass.kernelWeights );        
        
        // The first pass reads the original source; each later pass swaps first, so it reads what
        // the previous pass wrote.
        if(face > 0) 
        	swapTextures();
	}
	
	/**
	 * Exchanges the two textures and updates both the render target and the quad's appearance.
	 * From the second convolution on, the texture passed to createRenderTarget is therefore also
	 * rendered into.
	 */
	private void swapTextures()
	{
		Texture temp = sourceTexture;
        sourceTexture = targetTex[0];
        targetTex[0] = temp;
        
        renderTarget[0].setTexture(targetTex[0]);
        blurShape.getAppearance().setTexture(sourceTexture);
	}
	
    /**
     * blurShape exists only after createRenderTarget has run.
     */
    public void setSourceTexture(Texture sourceTex)
    {
        sourceTexture = sourceTex;
        blurShape.getAppearance().setTexture(sourceTexture);
    }
    
    /**
     * Only one render target exists, so the face index is ignored and 0 is used.
     */
    @Override
    public void addToRenderer(Xith3DEnvironment env, int face, Transform3D transform)
    {
    	super.addToRenderer(env, 0, transform );
    }
    
    public void removeFromRenderer(Xith3DEnvironment env, int face)
    {
    	super.removeFromRenderer(env,0);
    }

	@Override
	protected void extractBufferedImages()
	{
		// results stay in the target texture; no images are read back
	}
	
	@Override
	public void prePassSetup(int pass, int z) 
	{ 
		renderTarget[0].setZOffset(z);
        GLSLContext blurShader = blurShape.getAppearance().getShaderProgramContext(); 
        
        // Centre of slice z in normalized depth; slice 0 of 4 gives 0.5 / 4 = 0.125.
        blurShader.getUniformParameters().setUniformVar("wOffset", ((float)z + 0.5f) / (float)this.numPasses  );       
        // Mipmaps are generated only on the last slice, once the whole volume has been written.
        renderTarget[0].setGenerateMipMapsEnabled(  (numMipLevels > 1) && (z==numPasses-1) );
	}

	@Override
	public void postPassCleanup(int pass, int z) 
	{
		
	}

	@Override
	public void postRenderCleanup() 
	{
		if ( debugVolumeImages )
		{
			debugOutputBufferedImage( ((TextureImage3D)targetTex[0].getImage(0)).getBufferedImage(0) );
		}		
		
		// preFaceSetup swaps N-1 times for N passes. One more swap when N is even makes the total
		// even, so sourceTexture and targetTex[0] end as they were after createRenderTarget, just
		// as they already do when N is odd.
		if ( (getNumTextures() % 2) == 0 )
        	swapTextures();
	}
	
	private void debugOutputBufferedImage( BufferedImage img )
	{
		// debug: show the image in a window
		if ( img != null )
		{
			Object d = null;
			JFrame frm = new JFrame("filtered Image");
			frm.setSize(1280,1024);
			
			frm.setVisible(true);
			frm.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frm.getContentPane().add( new JLabel( new ImageIcon(img) ) );
		}
	}	
	
    public float getFOVAngleDegrees()
    {
    	return 80.0f;
    }

	/**
	 * Looks from the eye along -y with -z as up, whatever the face.
	 */
	@Override
	protected void setupCamera(Transform3D transform,int face )
	{
		Point3f viewDir = new Point3f(0,-1,0);
		Point3f upVec = new Point3f(0,0,-1);
	     
		transform.lookAlong(eye.x, eye.y, eye.z, viewDir.x,viewDir.y,viewDir.z, upVec.x,upVec.y,upVec.z );		
	}	
}
