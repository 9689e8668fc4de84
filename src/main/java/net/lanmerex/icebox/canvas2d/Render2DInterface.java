/*
 * Rendering view contract: render quality, stamp and screen transforms, the snapping solution,
 * repaint, and the inherited no-clone stamp setter.
 */
package net.lanmerex.icebox.canvas2d;

import javax.media.j3d.Transform3D;

import net.lanmerex.icelib.main.Solution;

public interface Render2DInterface extends StampableSolutionInterface
{
	public Object getCurrentRenderQuality();
	public Transform3D getStampRenderTransform();
	public Transform3D getScreenScale();
	// get the solution that stampables snap to
	public Solution getSnappableSolution();
	
	public void repaint();
}
