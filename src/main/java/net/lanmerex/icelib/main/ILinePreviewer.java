/*
 * Draws a 2D preview of an iline onto a Graphics2D: an outlined rectangle for each worksurface,
 * overhead and panel segment along the line, with optional length labels. The constructor stores
 * the side A and side B end points and the view transform, then reads the panel, worksurface and
 * overhead depths from the line's first sub-lines. drawPreview picks a segment-length list for
 * each side from calculateSegmentLenArray or calculateSegmentLenArrayForOverhead and passes it to
 * drawSideA, drawSideB or drawPanels, which all end in doDraw. doDraw translates, rotates and
 * scales the shared Graphics2D and then undoes those steps in reverse, so the caller's transform
 * is restored afterwards.
 */
package net.lanmerex.icelib.main;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import lombok.SneakyThrows;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSubIlineBase;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicSubIlineSolver;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SegmentSolveBucket;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineOverheadInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;

public class ILinePreviewer {
	
	ILine iline;
	
	private Point3f startPointSideA;
	
	private Point3f endPointSideA;
	
	private Point3f startPointSideB;
	
	private Point3f endPointSideB;
	
	/**
	 * Worksurface depth in model units; 40 is kept when no worksurface depth attribute can be
	 * read, and a parsed value is truncated to an int.
	 */
	int worksurfaceDepth = 40;
	
	/**
	 * Set by calculatePanelDepth to the on-screen distance between the two start points divided by
	 * the view scale, so it is in the same model units that doDraw scales back up.
	 */
	float panelDepth;
	
	/**
	 * Overwritten with 14 at the start of calculateOverheadDepth, before any attribute is read.
	 */
	float overheadDepth = 0;
	
	Graphics2D g;
	
	Transform3D viewTransform;
	
	static float miterLimit = 2.0f;
	
	static float strokeThickness = 0.2f; 
	
	static float dashPattern[] = {1.0f};
	
	static float dashPhase = 2.0f;
	
	private static BasicStroke dashedStroke = new BasicStroke(strokeThickness,BasicStroke.CAP_BUTT, 
			BasicStroke.JOIN_MITER, miterLimit, dashPattern, dashPhase);
	
	/**
	 * Stroke used to outline each segment rectangle; doDraw puts back the caller's stroke after
	 * every segment.
	 */
	private static BasicStroke filledStroke = new BasicStroke(0.5f);

	/**
	 * Copied from the line's interface in drawPreview and added to the horizontal start offset in
	 * doDraw.
	 */
	private float previewAdjustment = 0;
	
	public ILinePreviewer(ILine iline, Graphics2D g, Transform3D viewTransform, Point3f startPointSideA,
			Point3f endPointSideA, Point3f startPointSideB, Point3f endPointSideB) {
		super();
		this.iline = iline;
		this.startPointSideA = startPointSideA;
		this.endPointSideA = endPointSideA;
		this.startPointSideB = startPointSideB;
		this.endPointSideB = endPointSideB;
		this.viewTransform = viewTransform;
		this.g = g;
		// The fields must be assigned before these calls, because they read viewTransform, the
		// start points and iline.
		calculatePanelDepth();
		calculateWorksurfaceDepth();
		calculateOverheadDepth();
	}
	
	protected void calculatePanelDepth(){
		Matrix4f matrix4f = new Matrix4f();
		viewTransform.get(matrix4f);

		// The view matrix's scale factor, used to turn view-space distances into model units.
		float scale = matrix4f.getScale();

		// Example: start points 200 apart on screen at scale 5 give a panelDepth of 40.
		panelDepth = (MathUtilities.calculateLength(startPointSideA, startPointSideB) / scale);
	}
	
	protected void calculateOverheadDepth(){
		// This default stays in place when there is no overhead sub-line, no
		// "Overhead_Preview_Depth" attribute, or the value throws NumberFormatException.
		overheadDepth = 14;
		
		
		ILinePaintable iLinePaintable = iline.getILinePaintable();
		
		if(iLinePaintable instanceof ILineInterface){

			ILineInterface ilineI = (ILineInterface)iLinePaintable;
			
			Vector<SubILineOverheadInterface> overheadSubILines = null;
			overheadSubILines = ilineI.getOverheadSubILines(ILineSide.A);
			
			// Side B is only consulted when side A returns null or no overhead sub-lines.
			if((overheadSubILines == null) || (overheadSubILines.size() == 0)){
				overheadSubILines = ilineI.getOverheadSubILines(ILineSide.B);
			}


			if(overheadSubILines != null && overheadSubILines.size() > 0){
				SubILineOverheadInterface subILineOverheadI = overheadSubILines.get(0);
				// Only the first overhead sub-line's attribute decides the depth.
				Attribute attribute = subILineOverheadI.getAttributeObject("Overhead_Preview_Depth");
				
				if(attribute != null){
					FloatAttribute floatAttribute = (FloatAttribute)attribute;
					
					try{					
						overheadDepth = floatAttribute.getCurrentValue();
					}
					catch(NumberFormatException e){
						System.err.println(e + "occured in calculateOverheadDepth[ILinePreviewer]");
					}
				}
			}
		}
	}
	
	protected void calculateWorksurfaceDepth(){
		
		ILinePaintable iLinePaintable = iline.getILinePaintable();
		
		if(iLinePaintable instanceof ILineInterface){

			ILineInterface ilineI = (ILineInterface)iLinePaintable;

			Vector<SubILineWorksurfaceInterface> worksurfaceSubILines = null;
			// Side A takes precedence; side B is used only when side A has no worksurface.
			if(ilineI.hasWorksurfaceAtSide(ILineSide.A)){
				worksurfaceSubILines = ilineI.getWorksurfaceSubILines(ILineSide.A);
			}
			else if(ilineI.hasWorksurfaceAtSide(ILineSide.B)){
				worksurfaceSubILines = ilineI.getWorksurfaceSubILines(ILineSide.B);
			}

			if(worksurfaceSubILines != null && worksurfaceSubILines.size() > 0){
				SubILineWorksurfaceInterface subILineWorksurfaceI = worksurfaceSubILines.get(0);
				
				Vector segmentArray = subILineWorksurfaceI.getSegments();
				
				if(segmentArray.size() > 0){

					WorksurfaceSegment wss = (WorksurfaceSegment)segmentArray.get(0);
					WorksurfaceInterface worksurfaceI = wss.getMyWorksurface();
					if(worksurfaceI != null){
						
						// "Worksurface_Depth" is tried first, with "Worksurface_DepthA" as the
						// fallback name.
						Attribute attribute = worksurfaceI.getAttributeObject("Worksurface_Depth");
						if(attribute == null){
							attribute = worksurfaceI.getAttributeObject("Worksurface_DepthA");
						}
						
						if(attribute != null){
							try{
								// The value is parsed as a float and then truncated, so "23.7"
								// gives 23. A parse failure leaves the previous depth in place.
								worksurfaceDepth = (int)Float.parseFloat(attribute.getValueAsString());
							}
							catch(NumberFormatException e){
								System.err.println(e + " occured in calculateWorksurfaceDepth[ILinereviewer]");
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns true only for an ILineInterface line with no panels where every side that has a
	 * worksurface or overhead yields at most one segment. A line with neither also returns true,
	 * and any other paintable returns false.
	 */
	public boolean isOneWorksurfaceOrOverheadPreview(){

		ILinePaintable iLinePaintable = iline.getILinePaintable();
		
		if(iLinePaintable instanceof ILineInterface){

			ILineInterface ilineI = (ILineInterface)iLinePaintable;
			if(ilineI.hasPanels()){
				return false;
			}

			
			if(ilineI.hasWorksurfaceAtSide(ILineSide.A)){
				if(calculateSegmentLenArray(ILineSide.A).size() > 1){
					return false;
				}
			}

			if(ilineI.hasWorksurfaceAtSide(ILineSide.B)){
				if(calculateSegmentLenArray(ILineSide.B).size() > 1){
					return false;
				}
			}

			if(ilineI.hasOverheadAtSide(ILineSide.A)){
				if(calculateSegmentLenArrayForOverhead(ILineSide.A).size() > 1){
					return false;
				}
			}

			if(ilineI.hasOverheadAtSide(ILineSide.B)){
				if(calculateSegmentLenArrayForOverhead(ILineSide.B).size() > 1){
					return false;
				}
			}

			return true;
		}
		return false;
	}
			
	
	/**
	 * Draws worksurfaces first, then overheads, then panels. The label flags turn off overhead
	 * labels on a side that has already drawn a real worksurface.
	 */
	public void drawPreview(){
		Vector segmentArray;
		boolean labelOverheadA = true;
		boolean labelOverheadB = true;
		
		ILinePaintable iLinePaintable = iline.getILinePaintable();
				
	
		if(iLinePaintable instanceof ILineInterface){
			
			ILineInterface ilineI = (ILineInterface)iLinePaintable;
			
			// When previewing is turned off, nothing is drawn and previewAdjustment keeps its
			// earlier value.
			if(!ilineI.shouldPreview()){
				return;
			}
			
			previewAdjustment = ilineI.getPreviewAdjustment();
			
			// regular Preview Code.
			
			if(ilineI.hasWorksurfaceAtSide(ILineSide.A)){

				// With panels, the worksurface uses the wall sub-line's (Middle) segments instead
				// of its own side's segments.
				if(ilineI.hasRealWorksurfaceAtSide(ILineSide.A)){	
					if(ilineI.hasPanels()){
						
						segmentArray = calculateSegmentLenArray(ILineSide.Middle);
					}
					else{
						segmentArray = calculateSegmentLenArray(ILineSide.A);

					}
					if(segmentArray.size() > 0){
						drawSideA(segmentArray, worksurfaceDepth, true);
					}
					
					// Cleared even when the segment list was empty and nothing was drawn.
					labelOverheadA = false;
				}
			}

			if(ilineI.hasWorksurfaceAtSide(ILineSide.B)){
				
				if(ilineI.hasRealWorksurfaceAtSide(ILineSide.B)){	
					if(ilineI.hasPanels()){
						
						segmentArray = calculateSegmentLenArray(ILineSide.Middle);
					}
					else{
						
						segmentArray = calculateSegmentLenArray(ILineSide.B);

					}
					if(segmentArray.size() > 0){
						drawSideB(segmentArray, worksurfaceDepth, true);
					}
					
					labelOverheadB = false;
				}
			}

			if(ilineI.hasOverheadAtSide(ILineSide.A)){
				
				if(ilineI.hasRealOverheadAtSide(ILineSide.A)){	
					// Overheads also take the Middle segments from calculateSegmentLenArray when
					// panels exist; otherwise they use the overhead-specific calculation.
					if(ilineI.hasPanels()){
						
						segmentArray = calculateSegmentLenArray(ILineSide.Middle);
					}
					else{
						
						segmentArray = calculateSegmentLenArrayForOverhead(ILineSide.A);

					}
					if(segmentArray.size() > 0){
						drawSideA( segmentArray, overheadDepth, labelOverheadA);
					}
				}
			}

			if(ilineI.hasOverheadAtSide(ILineSide.B)){
				
				if(ilineI.hasRealOverheadAtSide(ILineSide.B)){	
					if(ilineI.hasPanels()){
						
						segmentArray = calculateSegmentLenArray(ILineSide.Middle);						
					}
					else{
						
						segmentArray = calculateSegmentLenArrayForOverhead(ILineSide.B);
					}
					
					if(segmentArray.size() > 0){
						drawSideB( segmentArray, overheadDepth, labelOverheadB);
					}
				}
			}
			
			if(ilineI.hasPanels()){
				
				segmentArray = calculateSegmentLenArray(ILineSide.Middle);
				
				// An empty list is harmless here because doDraw draws nothing when there are no
				// segments.
				drawPanels(segmentArray);
				
				
			}
		}
	}

	/**
	 * Lays the segments end to end as depth-high rectangles, starting at startPoint and rotated
	 * towards endPoint. Inside this method all coordinates are in model units along the line's
	 * local x axis. The colour is left set to blue afterwards.
	 */
	protected void doDraw(Vector<Float> segmentArray, float depth, Point3f startPoint, Point3f endPoint, boolean drawLabels) {
		
		Matrix4f matrix4f = new Matrix4f();
		viewTransform.get(matrix4f);

		float scale = matrix4f.getScale();

		g.setColor(Color.BLUE);
		
		if(segmentArray.size() > 0){
			float rotation = MathUtilities.calculateRotation(startPoint, endPoint);
			
			// The order translate, rotate, scale places the local origin at startPoint, aligns the
			// x axis with the line, and lets lengths be given unscaled.
			g.translate(startPoint.x, startPoint.y);

			g.rotate(rotation);
			
			g.scale(scale, scale);
			
			float startOffSet = 0;
			// When the preview does not start at the line's start, the segments are shifted back
			// by their overshoot so they end at the line's end. Example: a 120 line with segments
			// 60 and 70 has a difference of 10, so drawing starts at x = -10 and ends at 120.
			float difference = calculateDifference(segmentArray);
			if(iline.previewFromStart()){
				startOffSet = 0;
			}
			else{
				startOffSet = -difference;
			}
			
			startOffSet += previewAdjustment;
			
			g.translate(startOffSet, 0);
			// This is an int, so each += truncates the float sum. Segments 60.5 and 60.5 give 60
			// and then 120.
			int buildUpLength = 0;
			
			
			for (Float next : segmentArray) {
				float nextLength = next.floatValue();
				
				Stroke stroke = g.getStroke();
				
				// Each rectangle is positioned from the running total buildUpLength, measured from
				// the local origin.
				Point3f nextPoint = MathUtilities.calculateNextPoint(0, buildUpLength, new Point3f(0,0,0));
				
				
				g.setStroke(filledStroke);
				
				g.draw(new Rectangle2D.Float(nextPoint.x, nextPoint.y,nextLength, depth));
				
				
				if(drawLabels){
					Point length = new Point();
					
					// For lines turned more than 90 degrees either way, the text frame is rotated
					// half a turn and the label coordinates are negated to match, so labels don't
					// read upside down.
					int coeff = Math.abs(rotation) > (Math.PI/2) ? -1 : 1;
					
					if(coeff == -1){
						
						// we want to calculate/display text as if we were rotated
						// to begin with!
						g.rotate(Math.PI);

					}
					
					// Segments shorter than 17 units get their labels drawn at half horizontal
					// scale. The x value is doubled to stay centred in that squeezed space; for
					// example, x = 100 and length 10 give 2*100 + 10 = 210, which is the
					// model-space centre 105 at half scale. The -12 moves the text start left of
					// that centre.
					if(nextLength < 17){
						g.scale(0.5, 1);						
						
						length.x = coeff * (int)((2 * nextPoint.x) + nextLength) - 12;
					}
					else{						
						length.x = coeff * (int)(nextPoint.x + (nextLength /2)) - 12;
					}
	
					// The label is placed at half the rectangle's depth, and +5 moves the baseline
					// down.
					length.y = coeff * (int)(nextPoint.y + (depth /2)) + 5;
					g.drawString(""+ MeasurementUtility.parseUnitToString(iline.getPreviewLength(nextLength)), length.x, length.y);
					if(nextLength < 17){
						// Undoes the half-width scale applied above so the next segment starts
						// from the same transform.
						g.scale(2, 1);						
					}					

					if(coeff == -1){
						
						g.rotate(-Math.PI);
						

					}
					
				}
				g.setStroke(stroke);
				
				buildUpLength += nextLength;
			}
			// Reverses the four transform steps in the opposite order of their application.
			g.translate(-startOffSet, 0);
			g.scale(1/scale, 1/scale);

			g.rotate(-rotation);
			
			g.translate(-startPoint.x, -startPoint.y);
		}		
	}
	
	protected void drawSideA(Vector<Float> segmentArray, float depth, boolean drawLabels){		
		doDraw(segmentArray, depth, startPointSideA, endPointSideA, drawLabels);
	}
	
	protected void drawSideB(Vector<Float> segmentArray, float depth, boolean drawLabels){		
		Matrix4f matrix4f = new Matrix4f();
		viewTransform.get(matrix4f);

		float scale = matrix4f.getScale();

		// Both side B points are moved depth*scale in view space at angle rotation - PI/2 before
		// drawing. The scale factor is needed because these points are in view coordinates, while
		// depth is in model units.
		float rotation = MathUtilities.calculateRotation(startPointSideB, endPointSideB);
		
		// get depth and turn it to correspond with view Transform!
		Point3f newStartPoint = MathUtilities.calculateNextPoint(rotation-(float)Math.PI/2, depth * scale, startPointSideB);
		Point3f newEndPoint = MathUtilities.calculateNextPoint(rotation-(float)Math.PI/2, depth * scale, endPointSideB);
		
		doDraw(segmentArray, depth, newStartPoint, newEndPoint, drawLabels);
	}
	
	protected void drawPanels(Vector<Float> segmentArray){
		// Panels are drawn from the side B points with panelDepth, which is the A-to-B start
		// distance.
		doDraw(segmentArray, panelDepth, startPointSideB, endPointSideB, true);
	}
	
	/**
	 * Returns an empty vector when the paintable is not an ILineInterface or no sub-line matches.
	 * Sides A and B use their first worksurface sub-line, and Middle uses the first wall sub-line,
	 * but only when panels exist.
	 */
	public Vector<Float> calculateSegmentLenArray(ILineSide iLineSide) {
		
		Vector<Float> segmentArray = new Vector<Float>();
		
		ILinePaintable iLinePaintable = iline.getILinePaintable();
					
		if(iLinePaintable instanceof ILineInterface){

			ILineInterface ilineI = (ILineInterface)iLinePaintable;
			
			SubILineBaseInterface subILineBaseI = null;

			if(iLineSide == ILineSide.A || iLineSide == ILineSide.B){
				if(ilineI.hasWorksurfaceAtSide(iLineSide)){
					
					Vector<? extends SubILineBaseInterface> worksurfaceSubILines = null;
					worksurfaceSubILines = ilineI.getWorksurfaceSubILines(iLineSide);
					
					if(worksurfaceSubILines != null && worksurfaceSubILines.size() > 0){
						subILineBaseI = worksurfaceSubILines.get(0);
					}
				}
			}
			else if(iLineSide == ILineSide.Middle && ilineI.hasPanels()){
				
				Vector<? extends SubILineBaseInterface> wallSubILines = ilineI.getSubWallILines();
				if(wallSubILines.size() > 0){
					subILineBaseI = wallSubILines.get(0); 
				}
			}
			float pullBack = ilineI.getStartAndEndPullBack();
			
			if(subILineBaseI != null){
				
				if(subILineBaseI.useCustomSolverForILinePreview()){
					
					
					BasicSubIlineSolver subLineSolver = subILineBaseI.getSubILineSolver();
					if(subLineSolver != null){				
						// A custom solver is given the full line length, with no pull-back. If the
						// solver is null, the result stays empty.
						segmentArray = subLineSolver.generateSegmentLenghtArray(iline.getLength(), new SegmentSolveBucket());				
					}
				}
				else{
					BasicSubIlineBase basicSubILineBase = (BasicSubIlineBase)subILineBaseI;
					
					
					// Without a custom solver, the sub-line is cast to BasicSubIlineBase, and its
					// generator gets the line length minus the start-and-end pull-back.
					segmentArray = basicSubILineBase.getSegmentLengthsGenerator(true).getDesiredSegmentLengths(
								iline.getLength() - pullBack);
					
				
				}
			}
			
			}
		return segmentArray;
		
	}
	
	/**
	 * Lombok's SneakyThrows lets the checked exception from clone() propagate without being
	 * declared.
	 */
	@SneakyThrows
	public Vector<Float> calculateSegmentLenArrayForOverhead(ILineSide iLineSide) {
		
		Vector<Float> segmentArray = new Vector<Float>();
		
		ILinePaintable iLinePaintable = iline.getILinePaintable();
					
		if(iLinePaintable instanceof ILineInterface){

			ILineInterface ilineI = (ILineInterface)iLinePaintable;
			
			SubILineBaseInterface subILineBaseI = null;

			if(iLineSide == ILineSide.A || iLineSide == ILineSide.B){
				if(ilineI.hasOverheadAtSide(iLineSide)){
					
					Vector<? extends SubILineBaseInterface> overheadSubILines = null;
					 overheadSubILines = ilineI.getOverheadSubILines(iLineSide);
					
					if(overheadSubILines != null && overheadSubILines.size() > 0){
						subILineBaseI = overheadSubILines.get(0);
					}
				}
			}
			else if(iLineSide == ILineSide.Middle && ilineI.hasPanels()){
				
				Vector<? extends SubILineBaseInterface> wallSubILines = ilineI.getSubWallILines();
				if(wallSubILines.size() > 0){
					subILineBaseI = wallSubILines.get(0); 
				}
			}

			float pullBack = ilineI.getStartAndEndPullBack();
			
			if(subILineBaseI != null){

				// Okay, create a basicsubBase clone!
				SubILineBaseInterface subILineBaseClone = (SubILineBaseInterface)subILineBaseI.clone();
				
				// The clone, not the stored sub-line, gets the iline's end points, so the stored
				// sub-line's points are left as they were.
				subILineBaseClone.setStartPoint(iline.getStartPoint());
				subILineBaseClone.setEndPoint(iline.getEndPoint());

				segmentArray = ((BasicSubIlineBase)subILineBaseClone).getSegmentLengthsGenerator(true).getDesiredSegmentLengths(
							subILineBaseClone.getLength() - pullBack);
			}
			
			}
		return segmentArray;
		
	}
	
	

	
	/**
	 * Returns the sum of the segment lengths minus the line length; a positive result means the
	 * segments overshoot the line. An empty list gives -length.
	 */
	protected float calculateDifference(Vector<Float> segmentArray) {
		float difference;
		
		float length = iline.getLength();
		

		float totalLength = 0;
		for (Float nextFloat : segmentArray) {
			float nextLength = nextFloat.floatValue();
			
			totalLength += nextLength;
		}
		
		difference = totalLength - length;
		
		return difference;
	}
}
