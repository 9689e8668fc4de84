/*
 * Acts as an ILine used while solving, drawing a preview of its contents after the normal
 * real-time draw. needDetailedPreview chooses between a detailed and a rough previewer by checking
 * the line against the lines of the solution's snap sets. The line can be flipped, which swaps its
 * ends and reverses the remainder bias of its paintable. previewFromStart combines the flip state
 * with which grip is being dragged.
 */
package net.lanmerex.icelib.main;

import java.awt.Graphics2D;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;

public class SolvePreviewILine extends ILine {

	private boolean flipped = false;

	@Override
	protected void postRealTimeDraw(Graphics2D g2d, Transform3D t, boolean wipe, Solution solution, Point3f maxpoint, Point3f minpoint, Point3f p1, Point3f p2, Point3f p3, Point3f p4) {
		super.postRealTimeDraw(g2d, t, wipe, solution, maxpoint, minpoint, p1, p2, p3, p4);
		// The preview is drawn only on a wipe pass, after the base class has drawn.
		if (wipe) {
			ILinePreviewer ilinepreviewer;
			if (needDetailedPreview(g2d, t, wipe, solution, maxpoint, minpoint, p1, p2, p3, p4)){
				ilinepreviewer = new ILinePreviewer(this, g2d, t, maxpoint, minpoint, p1, p2);
			}
			else {
				ilinepreviewer = new ILineRoughPreviewer(this, g2d, t, maxpoint, minpoint, p1, p2);
			}
			ilinepreviewer.drawPreview();
		}
	}

	public void clearFlipFlag() {
		flipped = false;
	}

	/**
	 * Calling this twice restores both the end points and the flag. The remainder bias is reversed
	 * only when the paintable implements ILineInterface.
	 */
	public void flip() {
		flipped = !flipped;
		Point3f p = getStartPoint();
		setStartPoint(getEndPoint());
		setEndPoint(p);
		ILinePaintable ilp = getILinePaintable();
		if (ilp instanceof ILineInterface){
			((ILineInterface) ilp).reverseRemainderBias();
		}
		else {
			System.err.println("Error: In SolvePreviewILine::flip(), getILinePaintable() does not return an instance of ILineInterface");
		}
	}

	public boolean isFlipped() {
		return flipped;
	}

	/**
	 * Works as an XOR of the two flags: a flipped line dragged by its start grip gives true, and
	 * only one of the two being set gives false.
	 */
	public boolean previewFromStart() {
		boolean b = true;
		if (flipped) b = !b;
		if (isStartGrip) b = !b;
		return b;
	}

	/**
	 * Returns true when the paintable is not an ILineInterface or when no snap-set lines exist.
	 * Returns false for a fixed segment, for a crossing, and for a line parallel to an existing
	 * one that could merge with it.
	 */
	protected boolean needDetailedPreview(Graphics2D g, Transform3D t, boolean wipe, Solution s,
	                                      Point3f pMax, Point3f pMin, Point3f p1, Point3f p2, Point3f clipTop, Point3f clipBot) {
		ILinePaintable ilp = getILinePaintable();
		if (ilp instanceof ILineInterface) {
			ILineInterface ili = (ILineInterface) ilp;

			if (ili.hasFixedSegment())
			{
				return false;
			}

			Vector<ILineInterface> vec = new Vector<ILineInterface>();
			for (GeneralSnapSet gs : s.getGeneralSnapSets()) {
				vec.addAll(gs.getILines());
			}
			if (vec.size() > 0) {
				// No detailed preview if this line crosses an existing line away from its own ends.
				for (ILineInterface line : vec) {
					Point3f intersectionPoint = MathUtilities.getIntersectionPoint2D(getStartPoint(), getEndPoint(),
					                                                                 line.getStartPoint3f(), line.getEndPoint3f());
					// A crossing counts only when the intersection lies more than 3 units from
					// both ends of this line, so touching at an end does not rule out the detailed
					// preview.
					if (intersectionPoint != null
					    && MathUtilities.calculateLength2D(getStartPoint(), intersectionPoint) > 3
					    && MathUtilities.calculateLength2D(getEndPoint(), intersectionPoint) > 3) {
						return false;
					}
				}

				if (new ILinePreviewer(this, g, t, pMax, pMin, p1, p2).isOneWorksurfaceOrOverheadPreview())
				{
					return true;
				}

				boolean undoOn = UndoManager.isUndoOn();

				ILineInterface ilpClone = null;

				for (ILineInterface line : vec) {
					float rot1 = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(getStartPoint(), getEndPoint())); // the angle of this line
					float rot2 = MathUtilities.normalizeRotation(line.getRotationWorldSpace());
					// Lines are treated as parallel when the two angles agree within 0.02 rad, or
					// differ by π within that tolerance: for example, 0 and π match as opposite
					// directions.
					if (MathUtilities.isSameFloat(rot1, rot2, .02f) || MathUtilities.isSameFloat((float) Math.PI, Math.abs(rot1 - rot2), .02f)) {
						if (ilpClone == null) {
							try {
								// Undo is switched off so that cloning and moving the trial copy
								// record nothing. The finally block restores the earlier undo
								// state even if cloning fails.
								UndoManager.setUndoOn(false);
								ilpClone = (ILineInterface) ili.clone();
								ilpClone.setStartPoint(startPoint);
								ilpClone.setEndPoint(endPoint);
							}
							catch (Exception e) {
								e.printStackTrace();
								return false;
							}
							finally {
								UndoManager.setUndoOn(undoOn);
							}
						}

						// Merge points in both slots of the pair mean the copy would join this
						// existing line, so only a rough preview is drawn.
						Pair pair = GeneralSnapSet.getMergePoints(ilpClone, line, false);
						if (pair != null && pair.first != null && pair.second != null) {
							return false;
						}
					}
				}
			}
		}
		return true;

	}

}
