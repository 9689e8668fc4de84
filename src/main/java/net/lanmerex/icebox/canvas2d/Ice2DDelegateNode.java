/*
 * Paints a node through its base class and then hands the same Graphics2D to a list of direct
 * paintables.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;

import net.lanmerex.icelib.main.TransformableEntity;

public class Ice2DDelegateNode extends Ice2DPaintableNode{
	private ArrayList<Ice2DDirectPaintable> directPaintables;
	public Ice2DDelegateNode(String id, TransformableEntity entity, Matrix4f worldSpaceMatrix, ArrayList<Ice2DDirectPaintable> directPaintables){
		super(id, entity, worldSpaceMatrix);
		this.directPaintables = directPaintables;
	}
	@Override
	protected void paint(Graphics2D g2, Transform3D t3d, Matrix4f paintTran, byte hint){
		super.paint(g2, t3d, paintTran, hint);

		// These run after the base paint, in list order, and each receives this node so it can
		// read the node's state.
		for(Ice2DDirectPaintable paintable : directPaintables){
			paintable.paint(g2, t3d, this);
		}
	}
}
