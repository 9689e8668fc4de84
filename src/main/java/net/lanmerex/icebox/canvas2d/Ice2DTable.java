/*
 * Contract for a table drawn in the 2D canvas: its outline path, output nodes, visibility, root
 * matrix and level of detail, plus one method for screen painting and one for output taking a
 * shape-border flag and a float matrix.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.iceoutput.core.IceOutputNode;

public interface Ice2DTable{
	public Shape getTablePath(boolean normalizeRotation);
	public List<IceOutputNode> getOutputNodes();
	public boolean isVisible();
	public Matrix4f getRootMatrix();
	public byte getLOD();
	public void paint(Graphics2D graphics2D, Transform3D localToVworld, Matrix4f localWTransformMatrix, byte plotOptions);
	public Point3f getInsertionPoint();
	public void paintForOutput(Graphics2D graphics2D, Transform3D localToVworld, boolean plotShapeBorders, float[] pMatrix);
}
