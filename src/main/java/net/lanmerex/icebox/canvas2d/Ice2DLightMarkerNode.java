/*
 * Places a GVT marker by building its paint matrix from four parts: the stack, a GVT matrix
 * derived from the paintable's gvtPlan transform and pseudo moves, an offset by the SVG file
 * height along y, and any manipulation matrix. Selection outlines are suppressed.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Graphics2D;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.icelib.utils.IceGVTStamp;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

public class Ice2DLightMarkerNode extends Ice2DLightGVTNode
{
	private static final long serialVersionUID = -2489883064812756334L;

	public Ice2DLightMarkerNode(IceGVTObject gvt, Paintable paintable, String nodeName)
	{
		super(gvt, paintable, nodeName);
	}

	// Markers paint no selection
	@Override
	protected void paintSelection(Graphics2D g, IceGVTStamp shape)
	{
	}
	
	@Override
	public void calculatePaintMatrix(Matrix4f mStack)
	{
		// Base matrix
		PAINT_MATRIX.mul(mStack);

		// GVT size scaling
		TRANSFORM_CONTAINER.setDefaultTransform(IDENTITY_MATRIX);
		TRANSFORM_CONTAINER.setDefaultWorldSpace(paintable.getTransformMatrix(Paintable.PaintingTransform.gvtPlan));
		TRANSFORM_CONTAINER.setPseudoTranslate(getPseudoTranslate());
		TRANSFORM_CONTAINER.setPseudoRotate(getPseudoRotate());
		PAINT_MATRIX.mul(Ice2DUtilities.getGVTMatrix(getGVT(), paintable, WORK_MATRIX, TRANSFORM_CONTAINER));

		WORK_MATRIX.setIdentity();
		WORK_MATRIX.setTranslation(new Vector3f(0, getGVT().getSVGFileHeight(), 0));
		PAINT_MATRIX.mul(WORK_MATRIX);
		// Clears the shared container so values set for this marker do not carry into the next
		// node that uses it.
		TRANSFORM_CONTAINER.clear();

		if (hasManipulationMatrix()) PAINT_MATRIX.mul(getManiuplationMatrix());

	}
}
