/*
 * Simplified previewer that treats every side and the panels as a single segment spanning the
 * whole iline length, and draws it without labels. Because of this, calculateDifference is always
 * zero, so only previewAdjustment shifts the drawing, and isOneWorksurfaceOrOverheadPreview's
 * segment-count checks always pass.
 */
package net.lanmerex.icelib.main;

import java.awt.Graphics2D;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.dalmedex.icecore.basemodule.interfaces.ILineSide;

public class ILineRoughPreviewer extends ILinePreviewer{
	
	public ILineRoughPreviewer(ILine iline, Graphics2D g, Transform3D viewTransform, Point3f startPointSideA,
			Point3f endPointSideA, Point3f startPointSideB, Point3f endPointSideB) {
		super(iline, g, viewTransform, startPointSideA, endPointSideA, startPointSideB, endPointSideB);
	}

	@Override
	public Vector<Float> calculateSegmentLenArray(ILineSide iLineSide) {
		
		Vector<Float> segmentArray = new Vector<Float>();
		
		segmentArray.add(Float.valueOf(iline.getLength()));
		return segmentArray;
	}
	
	@Override
	public Vector<Float> calculateSegmentLenArrayForOverhead(ILineSide iLineSide) {
		
		Vector<Float> segmentArray = new Vector<Float>();
		
		segmentArray.add(Float.valueOf(iline.getLength()));
		return segmentArray;
	}
	

	
	/**
	 * Labels are always turned off, whatever the caller passes.
	 */
	@Override
	protected void doDraw(Vector<Float> segmentArray, float depth, Point3f startPoint, Point3f endPoint, boolean drawLabels) {
		super.doDraw(segmentArray, depth, startPoint, endPoint, false);
	}
	
}
