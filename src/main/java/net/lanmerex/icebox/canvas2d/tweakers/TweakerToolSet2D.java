/*
 * Tweaker tool set that can draw on the 2D canvas. It declares a priority for hover hit tests, and
 * handles drags given as screen points until the drag finishes.
 */
package net.lanmerex.icebox.canvas2d.tweakers;

import com.dalmedex.icebox.icecore.tweaker.TweakerData;
import com.dalmedex.icebox.icecore.tweaker.TweakerToolSet;

import java.awt.Graphics2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

public interface TweakerToolSet2D<T extends TweakerData> extends TweakerToolSet<T> 
{
	public void draw2D(Graphics2D g2d, Transform3D t3d);

	public int getPriority();

	public boolean isMouseOver(Point3f screenPoint);

	public void mouseDragged2D(Point3f screenPoint);

	public void dragFinished2D(Point3f screenPoint);
}
