/*
 * Lets an object paint itself onto the Graphics2D used for a node.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Graphics2D;

import javax.media.j3d.Transform3D;

public  interface Ice2DDirectPaintable{

	void paint(Graphics2D g2, Transform3D t3d, Ice2DPaintableNode paintableNode);

}
