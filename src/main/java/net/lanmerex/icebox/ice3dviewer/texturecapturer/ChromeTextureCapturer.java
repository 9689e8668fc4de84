/*
 * A cube capturer that reports a distance influence of 400. After the base class blurs and reads
 * back the six faces, it mirrors faces 0, 1, 4 and 5 horizontally and faces 2 and 3 vertically.
 */
package net.lanmerex.icebox.ice3dviewer.texturecapturer;

import net.dalmedex.icebox.utilities.ImageUtilities;

public class ChromeTextureCapturer extends CubeTextureCapturer
{
	public ChromeTextureCapturer()
	{
		super();
	}
	
    public float getDistanceInfluence()
    {
    	return 400f;
    }

	@Override
	public void preRenderSetup() {
	}

	@Override
	public void postRenderCleanup() {
		super.postRenderCleanup();
	}
	
    public float getFOVAngleDegrees()
    {
    	return 45.0f;
    }	

	@Override
	protected void extractBufferedImages()
	{
		super.extractBufferedImages();
		// Returns early when no textures or images exist, because the flips below index images 0
		// to 5 directly.
		if ( (targetTex == null)||(images == null) )
				return;
		ImageUtilities.flipHorizontal(images[4]);
		ImageUtilities.flipHorizontal(images[5]);
		ImageUtilities.flipHorizontal(images[0]);
		ImageUtilities.flipHorizontal(images[1]);
		ImageUtilities.flipVertical(images[3]);
		ImageUtilities.flipVertical(images[2]);
	}
}
