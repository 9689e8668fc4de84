package net.lanmerex.icebox.canvas2d;

import java.awt.Graphics2D;

import javax.media.j3d.Transform3D;

/**
 * Implemented by nodes that can paint into a caller-supplied Graphics2D.
 */
public interface Ice2DExternalContextPaintable {
	/**
	 * This is called on paintable nodes which do not use the default context
	 */
	public void paintToExternalContext(Graphics2D graphics,Transform3D vpcTransform3D,float[] aspectRatio);
}
