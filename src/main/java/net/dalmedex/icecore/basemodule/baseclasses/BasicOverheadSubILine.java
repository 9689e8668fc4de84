/*
 * Models one side of a line's overhead run: a sub-line whose children include overhead segments,
 * which it collects, creates during the sub-line solve and checks against the parent line's panel
 * heights. The solver, bucket group and sorted sub-lines all come from the parent line's overhead
 * solver for this object's side, so each is null when there is no parent line. calculateLocalSpace
 * moves the base point by half the parent's panel depth, toward negative Y on side A and positive
 * Y otherwise, and calculateGeometricCenter offsets the center by half the Y dimension with the
 * same sign. handleWarnings runs OverheadHasTooLowPanel and, on true, turns the option's
 * "ValidPanelHeights" list into the text of a required warning.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;
import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.warnings.WarningReason0148;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicILineOverheadSolver;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicSubILinePainter;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BucketGroup;
import net.dalmedex.icecore.basemodule.interfaces.AutoFixController;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.OverheadInterface;
import net.dalmedex.icecore.basemodule.interfaces.OverheadSegment;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineOverheadInterface;

public class BasicOverheadSubILine extends BasicSubIlineBase implements SubILineOverheadInterface
{
	/**
	 * A constant true, so handleWarnings always runs the too-low-panel check.
	 */
	private static final boolean PROCESS_WARNING = true;
	
	public BasicOverheadSubILine(String id_, TypeObject currentType_, OptionObject currentOption_)
	{
		super(id_, currentType_, currentOption_);
		// Every new instance starts on side A; getSide() later picks the sign of every Y offset
		// and which solver and auto-fix controller are used.
		iLineSide = ILineSide.A;

		painter = new BasicSubILinePainter(this, Color.GREEN, Color.RED);
	}

	public BasicOverheadSubILine buildClone(BasicOverheadSubILine basicOverheadSubILine)
	{
		super.buildClone(basicOverheadSubILine);
		return basicOverheadSubILine;
	}

	public BasicOverheadSubILine buildClone2(BasicOverheadSubILine basicOverheadSubILine)
	{
		super.buildClone2(basicOverheadSubILine);
		return basicOverheadSubILine;
	}

	public Object clone()
	{
		// The copy is built with the same id, type and option, then the buildClone chain copies
		// the remaining state.
		BasicOverheadSubILine _this = new BasicOverheadSubILine(getId(), currentType, currentOption);
		return buildClone(_this);
	}

	public EntityObject buildFrameClone(BasicOverheadSubILine basicOverheadSubILine, EntityObject parent)
	{
		super.buildFrameClone(basicOverheadSubILine, parent);
		return basicOverheadSubILine;
	}

	protected void calculateGeometricCenter()
	{
		super.calculateGeometricCenter();
		
		// Example: a Y dimension of 24 puts the center at y = -12 on side A and +12 on side B.
		float yMult = getSide() == ILineSide.A ? -0.5f : 0.5f; //Don't subtract because the side is already taken into account!
		
		this.setGeometricCenterPointLocal(new Point3f(getXDimension()*0.5f, getYDimension()*yMult, getZDimension()*0.5f));
	}
	
	@SuppressWarnings("unchecked" )
	public Vector<OverheadSegment> getSegments()
	{
		// A new Vector is built on each call in getChildren order, so callers can change it
		// without touching the child tree.
		Vector<OverheadSegment> result = new Vector<OverheadSegment>();
		
		for(Iterator iter = getChildren(); iter.hasNext();)
		{
			Object child = iter.next();
			if(child instanceof OverheadSegment)
			{
				result.add((OverheadSegment)child);
			}
		}
		
		return result;
	}

	public BucketGroup getBucketGroup()
	{
		// Null when there is no parent line or the parent has no solver for this side.
		BasicILineOverheadSolver solver = getBasicILineOverheadSolver();
		if(solver != null)
			return solver.getBucketGroup();
		
		return null;
	}
	
	public BasicILineOverheadSolver getBasicILineOverheadSolver() 
	{
		ILineInterface iline = getMyParentILine();
		if(iline == null)
			return null;
		
		// The parent line keeps its solvers keyed by side, and this sub-line looks up the one for
		// its own getSide().
		BasicILineOverheadSolver solver = iline.getOverheadSolver(getSide());
		
		return solver;
	}
	
	public Iterator <? extends SubILineBaseInterface> getSortedSubILines() 
	{
		BasicILineOverheadSolver solver = getBasicILineOverheadSolver();
		if(solver != null)
			return solver.getSortedSubILines();

		return null;
	}

	public float getMinimumRemainderLength() 
	{
		return 4.0f;
	}

	public String getStyleNameAttributeName() 
	{
		return null;
	}

	protected Class<? extends SegmentBase> getSegmentChildInterface() 
	{
		// Tells the base class to treat OverheadSegment children as segments, the same type
		// getSegments filters on.
		return OverheadSegment.class;
	}
	
	public String toString() 
	{
		return "Overhead subILine. Side: " + getSide();
	}

	public SegmentBase getNewSegmentForSubILineSolve() 
	{
		return getNewSegmentForSubILineSolve(null);
	}
	
	public SegmentBase getNewSegmentForSubILineSolve(Float suggestedWidth) 
	{
		SegmentBase newSegment = null;
		
		// Only adds a debug print around the base-class result.
		newSegment = super.getNewSegmentForSubILineSolve(suggestedWidth);
		
		if(IceBoxApp.SUBWALL_DEBUG)
			System.err.println("Overhead segment: " + newSegment);
		
		return newSegment;
	}

	public SegmentBase createNewSegmentForSubILineSolve() 
	{
		// The base class creates the segment; this override only adds an overhead to it.
		SegmentBase newSegment = super.createNewSegmentForSubILineSolve();

		//Add an overhead to the segment if need be
		if(newSegment != null && (newSegment instanceof OverheadSegment))
		{
			OverheadSegment overheadSegment = (OverheadSegment)newSegment;

			// A segment that already has an overhead is left alone, so a segment never gets a
			// second one.
			if(overheadSegment.getMyOverhead() == null)
			{
				OverheadInterface overhead = overheadSegment.getNewOverhead();
				if(overhead != null)
				{
					// The overhead is added as a child of the segment, which relies on
					// getNewOverhead returning an EntityObject; when it returns null the segment
					// stays without an overhead.
					newSegment.addToTree((EntityObject)overhead);
				}
			}
		}

		return newSegment;
	}

	public void calculateLocalSpace() 
	{
		super.calculateLocalSpace();

		// When there is no start point, the base point stays where the superclass put it.
		Point3f pt = getStartPoint();
		if(pt != null)
		{
			//Set the base point in the correct depth position
			float y = pt.y;
			float yMult = getSide() == ILineSide.A ? -1.0f : 1.0f;
			// Example: a panel depth of 3 and a start y of 10 give a base y of 8.5 on side A and
			// 11.5 on side B.
			float overhang = (getPanelDepthForPanels()/2f) * yMult;
			setBasePoint(new Point3f(pt.x, y+overhang, pt.z));
		}
	}
	
	private float getPanelDepthForPanels()
	{
		// Returns 0 without a parent line, so the base point then equals the start point.
		ILineInterface myILine = getMyParentILine();
		if(myILine != null)
			return myILine.getPanelDepthForPanels();
		
		return 0;
	}
	
	protected void calculateDimensions()
	{
		super.calculateDimensions();
	}
	
	public void addToSolution(Solution solution)
	{
		// The world-space base point must be read before the superclass call and restored after
		// it, so the object keeps its world position; calculate() then rebuilds the derived
		// geometry from it.
		Point3f basePt = getBasePointWorldSpace();
		
		super.addToSolution(solution);
		
		setBasePoint(basePt);
		
		calculate();
	}

	public void addToCutSolution(Vector cutSolutionEntities, Vector penetrationEntities, Solution solution, boolean recursive)
	{
		//keep the child segments out of the cut solution
		for(Iterator iter = getChildren(); iter.hasNext();)
		{
			EntityObject child = (EntityObject)iter.next();
			if(cutSolutionEntities.contains(child))
			{
				cutSolutionEntities.remove(child);
			}
		}
	}

	public void handleWarnings() 
	{
		super.handleWarnings();

		if(PROCESS_WARNING)
		{
			// The start point's Z is the height that panels under the overheads are checked
			// against.
			boolean hasTooLowPanel = OverheadHasTooLowPanel(startPoint.getZ());
			if(hasTooLowPanel)
			{
				String validPanelHeights = getCurrentOption().getAttributeValueAsString("ValidPanelHeights");
				if(validPanelHeights == null)
					validPanelHeights = "0";

				StringTokenizer validPanelHeightTokens = new StringTokenizer(validPanelHeights,",");
				String displayValue = "";
				// Tokens are joined so the last two read "x or y"; for example "30,42,48" gives
				// "30,42 or 48", and only tokens before the last two are dropped when they are
				// "0".
				int numTokens = validPanelHeightTokens.countTokens();
				int i=0;
				while(validPanelHeightTokens.hasMoreTokens())
				{
					++i;
					if (i<numTokens-1){
						String displayToken = validPanelHeightTokens.nextToken();
						if(!displayToken.equalsIgnoreCase("0")){
							displayValue+=displayToken+"";
							displayValue+=",";
						}
					}
					else if (i<numTokens){
						displayValue+=validPanelHeightTokens.nextToken()+ " or ";
					}
					else{
						displayValue+=validPanelHeightTokens.nextToken();
					}					
				}
				validPanelHeights.replaceAll(",", " or ");
				String warningTitle = "Invalid panel height for overhead, Please make sure the panel is "+displayValue +" inches high." ;
				String warningMessage = " is invalid at this position. \nPlease ensure the height of panel is "+ displayValue + " inches";
				// The title and the option's description plus the message become one required
				// warning attached to this sub-line.
				WarningReason0148.addRequiredWarning(this, warningTitle , getCurrentOption().getDescription() + warningMessage + ".");

			}
		}		
	}


	@Override
	public boolean isAllowSpacesBetweenSegments() 
	{
		return true;
	}

	@Override
	protected Vector<Float> getSticksForSubILineSolve()
	{
		// Sticks are taken from the parent's panels first, then from its worksurfaces on this
		// side, and from the base class when the parent returns null for both or when there is no
		// parent.
		ILineInterface parentILine = getMyParentILine();
		if(parentILine == null)
			return super.getSticksForSubILineSolve();
		
		Vector<Float> result = parentILine.getSticksFromPanels(this);
		if(result != null)
		{
			return result;
		}
		else
		{
			result = parentILine.getSticksFromWorksurfaces(this, getSide());
			if(result != null)
			{
				return result;
			}
			else
			{
				return super.getSticksForSubILineSolve();
			}
		}
	}
	
	@Override
	protected Matrix4f getEntityWarningPlanTransformMatrix()
	{
		// The result is identity times the rotation times the translation, so the translation is
		// applied before the rotation inside this matrix.
		Matrix4f finalMatrix = new Matrix4f();
		finalMatrix.setIdentity();

		// create the rotation matrix
		Transform3D rotationTransform = new Transform3D();

		rotationTransform.setIdentity();

		// reverse the rotations to be opposite to the global values
		rotationTransform.rotZ(-this.rotationVector.getZ());

		Matrix4f rotationMatrix = new Matrix4f();
		rotationTransform.get(rotationMatrix);

		Point3f centerPt = getGeometricCenterPointLocal();
		
		if(centerPt == null)
			centerPt = new Point3f(3,-3,0);
		
		// The plan warning marker sits 40 units along local Y from the geometric center.
		Vector3f translation = new Vector3f(centerPt.x, centerPt.y + 40, centerPt.z);

		// create the translation matrix
		Transform3D translationTransform = new Transform3D();
		translationTransform.setTranslation(translation);
		Matrix4f translationMatrix = new Matrix4f();
		translationTransform.get(translationMatrix);

		finalMatrix.mul(rotationMatrix);
		finalMatrix.mul(translationMatrix);

		return finalMatrix;
	}
	
	public float getOverheadMountHeight()
	{
		// Uses the first BasicOverhead that getFirstChildByClass finds, and returns 0 when there
		// is none.
		BasicOverhead overhead = getFirstChildByClass(BasicOverhead.class, true);
		if(overhead != null)
			return overhead.getOverheadMountHeight();
		
		return 0;
	}
	
	public void populateDimensionForElevation(TransformableEntity root, IceDimensionUpdater dimensionUpdater, int transformMode, BitSet stickyBitSet, float maxX, float maxY)
	{
		float mountHeight =  getOverheadMountHeight();
		
		//Add a dimension to place the overall height of the illine
		dimensionUpdater.addDimension(this, this,
				new Point3f(), 
				new Point3f(mountHeight,0,0),
				new Point3f(0,0,0),
				mountHeight).calculateDimensionShapes();
		
		super.populateDimensionForElevation(root, dimensionUpdater, transformMode, stickyBitSet, maxX, maxY);
	}

	public float[] getSortedStandardBaseSegmentSizeArray()
	{
		// Overhead sub-lines have no standard base segment sizes, so these three methods return an
		// empty array and zeros.
		return new float[]{};
	}

	public float getDesiredBaseSegmentLength()
	{
		return 0;
	}
	
	public float getClosestStandardBaseSegmentLength(float requestedLength) 
	{
		return 0;
	}
	
	/**
	 * Pairs a segment's position in the parent line's space with that segment's height.
	 */
	private class PointAndHeight
	{
		Point3f point;
		float height;
		
		PointAndHeight( Point3f pt, float h)
		{
			point = pt;
			height = h;
		}		
	}
	/**
	 * Returns true when some overhead child's X position has a parent-line segment whose height is
	 * not in "ValidPanelHeights" and is more than 0.1 below zPt, or has no segment at that X at
	 * all. Example: with heights "42,48" and zPt 50, a segment of height 30 at the overhead's X
	 * gives true, while one of height 42 passes. Any listed value of 0 ends the check with false
	 * once the first overhead's matching segments pass, and a token that is not a number makes
	 * Float.valueOf throw NumberFormatException.
	 */
	public boolean OverheadHasTooLowPanel(float zPt){
		String heights = null;		
		ILineInterface myILine = getMyParentILine();

		if(myILine != null)
		{
			List<PointAndHeight> panels = new LinkedList<PointAndHeight>();
			List<Point3f> overheads = new LinkedList<Point3f>();
			// The valid-heights string is read only when at least one overhead segment child has
			// an overhead, so heights stays null when there is none.
			Iterator ohIt = getChildren();
			while(ohIt.hasNext())
			{	
				Object child = ohIt.next();
				if (child instanceof BasicOverheadSegment){	
					OverheadInterface overhead = ((BasicOverheadSegment)child).getMyOverhead();
					if (overhead != null){
						OptionObject currentOption = getCurrentOption();							
						heights = currentOption.getAttributeValueAsString("ValidPanelHeights");
						if (heights ==null) 
							heights = "0";
						// Overhead positions are converted into the parent line's space so their X
						// can be compared with the parent's segment positions.
						overheads.add(MathUtilities.convertSpaces(new Point3f(), (EntityObject) child, (EntityObject) myILine)); 						
					}				
				}
			}			
			Point3f pt = null;
			for(Segment seg : myILine.getSegments())
			{
				pt = MathUtilities.convertSpaces(new Point3f(), (EntityObject) seg, (EntityObject) myILine);
				panels.add(new PointAndHeight(pt, seg.getHeight()));
			}
			boolean foundPanelAtOverhead = false;
			// With no overhead present, nothing is checked and the method returns false.
			if (heights==null) return false;
			String[] heightToBreak = heights.split(",");
			for (Point3f ptOverhead : overheads){
				foundPanelAtOverhead = false;
				for (PointAndHeight ptHeightPanel : panels){
					// Positions match when their X values are within 0.001 of each other.
					if( MathUtilities.isSameFloat( ptOverhead.x,  ptHeightPanel.point.x, 0.001f)){ // overhead and panel share the same pt ( index) 
						foundPanelAtOverhead = true;
						boolean validHeight = false;
						for (String s : heightToBreak){
							Float f1 = Float.valueOf(ptHeightPanel.height);
							Float f2 = Float.valueOf(s);
							// An exact match with a valid height accepts this panel, and later
							// overheads are still checked.
							if (f1.equals(f2)) validHeight = true;
						}
						final double TOLERANCE = 0.1;
						// A height outside the list is tolerated when it is within 0.1 of zPt or
						// above it.
						if (!validHeight && ptHeightPanel.height+TOLERANCE < zPt) return true;					
					}
				}	
				// a valid height of 0 accepts the overhead anywhere
				for (String s : heightToBreak){
					Float f1 = Float.valueOf(0);
					Float f2 = Float.valueOf(s);
					// Returning here ends the whole method, so later overheads are not examined.
					if (f1.equals(f2)) return false;
				}
				// An overhead with no panel under it counts as too low unless 0 is listed.
				if (!foundPanelAtOverhead) return true;						
			}								
		}		
		return false;
	}
	
	@Override
	public Collection<TransformableEntity> getItemsToSelect()
	{
		Collection<TransformableEntity> result = new Vector<TransformableEntity>();
		
		// Adds each segment that is also a TransformableEntity, skipping duplicates.
		for(OverheadSegment segment: getSegments())
		{
			if(segment instanceof TransformableEntity)
			{
				if(result.contains(segment) == false)
					result.add((TransformableEntity)segment);
			}
		}
		
		return result;
	}
	
	@Override
	public void handleHardcodingAndModularity()
	{
		// Forwards the call to every overhead segment without calling super.
		for(OverheadSegment segment: getSegments())
		{
			segment.handleHardcodingAndModularity();
		}
	}
	
	@Override
	public float getMinimumSegmentSizeForSubILineSolve()
	{
		if(isPanelMounted() == false)
			return super.getMinimumSegmentSizeForSubILineSolve();
		
		//Panel mounted overheads have no minimum segment size
		return 0;
	}

	public boolean isPanelMounted()
	{
		// "Panel mounted" here means only that the parent line has panels; without a parent line
		// it is false.
		ILineInterface ILine = getMyParentILine();
		if(ILine != null)
			return ILine.hasPanels();
		
		return false;
	}
	
	@Override
	protected boolean doesMatchPanelThickness() 
	{
		//Overrides normal matching
		return !doesMatchPanelPullBack();
	}

	public boolean doesMatchPanelPullBack() {
		Attribute selectedChild = getAttributeObject("MatchPanelPullBack");
		if(selectedChild!=null){
			// Assumes the "MatchPanelPullBack" attribute is a BooleanAttribute; without that
			// attribute the result is false.
			return ((BooleanAttribute)selectedChild).getCurrentValue();
		}
		return false;
	}

	@Override
	public AutoFixController getAutoFixController()
	{
		// Side B gets the B controller; any other side gets the A controller.
		if(getSide() == ILineSide.B){
			return AutoFixController.Overheads_B;
		}
		return AutoFixController.Overheads_A;
	}
	
	@Override
	public Color getStickFillColor()
	{
		return Color.MAGENTA;
	}

	@Override
	public Vector<String> getStickLengthValues()
	{
		//Use the values of the first segment
		for(Iterator iter = getSegments().iterator(); iter.hasNext();)
		{
			OverheadSegment firstSegment = (OverheadSegment)iter.next();
			// Returns on the first iteration, so only the first segment counts, and the result is
			// null when there are no segments.
			return firstSegment.getStickLengthValues();
		}
		return null;
	}

	@Override
	public boolean hasRealOverhead()
	{
		for(OverheadSegment oSegment : getSegments())
		{
			// True as soon as any segment has an overhead attached.
			if(oSegment.getMyOverhead() != null)
				return true;
		}
		return false;
	}
	
	@Override
	protected boolean shouldDraw2D()
	{
		ILineInterface iLine = getMyParentILine();

		// When the parent line keeps this sub-line active at all times, it is drawn in 2D only
		// while it has a real overhead; otherwise it is always drawn.
		if(iLine != null && iLine.alwaysKeepWSOrOHSubILineActive())
			return hasRealOverhead();
		else 
			return true;
	}
}
