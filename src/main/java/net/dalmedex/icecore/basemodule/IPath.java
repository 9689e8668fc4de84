package net.dalmedex.icecore.basemodule;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Preview;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icecad.Render3D;

/**
 * A path defined by world-space points that can be previewed, snapped and edited.
 */
public interface IPath {
	
	/**
	 * The signature requires a concrete ArrayList, so implementers must return that type.
	 */
	public ArrayList<String> getSnapIds();
	
	/** Preview of path
	 * @param previewRender2D
	 * @param previewRender3D
	 * @param frame
	 */
	public Preview getPreviewer(Render2D previewRender2D, Render3D previewRender3D,
            List<Point3f> frame);
	
	/** Assign world coordinates to the path
	 * @param points
	 */
	public void setWorldPath(final List<Point3f> points);
	
	/** Return a clone of world points
	 * @param worldPoints
	 */
	public List<Point3f> clonePath(List<Point3f> worldPoints);

	
	/** Handle pre-edit
	 */
	public void handlePreEdit();
	
	/** Add extra points for orthogonality
	 * @param snap
	 */
	public void addExtraPointsForOrtho(List<Point3f> snap);

}
