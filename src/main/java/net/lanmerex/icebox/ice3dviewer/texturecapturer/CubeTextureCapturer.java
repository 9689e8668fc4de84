/*
 * Captures a six-face cube map around the eye point, with one render pass per face, by aiming the
 * camera along each positive and negative axis in turn. Before the captured textures are read back
 * into images, all six are blurred with the configured kernel. The per-pass and per-face hooks do
 * nothing.
 */
package net.lanmerex.icebox.ice3dviewer.texturecapturer;

import java.awt.image.BufferedImage;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.dalmedex.icebox.utilities.ImageUtilities;

import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.Transform3D;

public abstract class CubeTextureCapturer extends TextureCapturer
{
	/**
	 * Kernel handed to the cube-map blur before readback; it stays 0 unless setBlurKernel is
	 * called.
	 */
	private int blurKernel = 0;
	
	public CubeTextureCapturer()
	{
		super();
	}

	public int getBlurKernel() {
		return blurKernel;
	}

	public void setBlurKernel(int blurKernel) {
		this.blurKernel = blurKernel;
	}
	
	@Override
	public int getNumPasses(int index)
	{
		return 1;
	}
	
	@Override
	public int getNumTextures()
	{
		return 6;
	}
	
	@Override
	public void postRenderCleanup()
	{
		
	}

	@Override
	public void prePassSetup(int pass, int z) 	{ }

	@Override
	public void postPassCleanup(int pass, int z) 	{ }

	@Override
	public void preFaceSetup(int face) 	{ }	

    @Override
    public float getFOVAngleDegrees()
    {
    	return 45.0f;
    }


	/**
	 * Looks at a point 10 units from the eye along the face's axis, in the order +x, -x, +y, -y,
	 * +z, -z for faces 0 to 5. The y faces use an x-axis up vector, because an up vector parallel
	 * to the view direction cannot orient the view.
	 */
	@Override
	protected void setupCamera(Transform3D transform,int face )
	{
	    Point3f lookAt = new Point3f(eye);
	    Vector3f up = new Vector3f(0,1,0);
        switch ( face )
        {
	        case 0:
	    	// +x;
	    	lookAt.x += 10;
	    	up.set(0,1,0);
	    	break;
	        case 1:
	    	// -x;
	    	lookAt.x -= 10;
	    	up.set(0,1,0);
	    	break;
	        case 2:
	    	// +y;
	    	lookAt.y += 10;
	    	up.set(1,0,0);
	    	break;
	        case 3:
	    	// -y;
	    	lookAt.y -= 10;
	    	up.set(-1,0,0);
	    	break;
	        case 4:
	    	// +z;
	    	lookAt.z += 10;
	    	up.set(0,1,0);
	    	break;
	        case 5:
	    	// -z;
	    	lookAt.z -= 10;
	    	up.set(0,1,0);
	    	break;
        }
        transform.lookAt(eye.x,eye.y,eye.z, lookAt.x,lookAt.y,lookAt.z, up.x,up.y,up.z);
	}	
	
	/**
	 * Blurring runs on the textures first, so the images the base class extracts already include
	 * the blur.
	 */
	@Override
	protected void extractBufferedImages()
	{
		ImageUtilities.blurCubeMapImages((Texture2D[])targetTex, blurKernel );
		super.extractBufferedImages();
	}
	
	protected BufferedImage postProcessImage(BufferedImage img)
	{
		return img;
	}	
}
