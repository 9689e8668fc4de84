/*
 * Abstract base for a sub-ILine: a run along a parent ILine between a start and an end
 * intersection, filled with segment children laid out along local x. Setting an intersection turns
 * its base point into a start or end point, moved inward by that intersection's pullback; a real
 * point change marks this and the parent ILine modified and recalculates. solve() hands segment
 * layout to a BasicSubIlineSolver, which calls back into getNewSegmentForSubILineSolve and the
 * fillArea methods to place, reuse or destroy segments. Snapshots of the last pullbacks let
 * getDifference report how far the pullbacks moved since the last resetDifference. Drawing goes
 * through two painters, and persistence stores the side and the pullback snapshots.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import lombok.SneakyThrows;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.OptionAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.icelib.undo.iceobjects.FloatWithUndo;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicSegmentLengthsGenerator;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicStickPainter;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicSubILinePainter;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicSubILineUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicSubIlineSolver;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BucketGroup;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Painter;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SubILineBucketManager;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.AutoFixController;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.RemainderBias;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TopCapInterface;
import net.dalmedex.icecore.basemodule.util.ConvertProductUtility;
import net.dalmedex.icecore.basemodule.util.FloatUtility;
import net.dalmedex.icecore.basemodule.util.ILineNode;

import org.xith3d.scenegraph.Group;

public abstract class BasicSubIlineBase extends TransformableEntity implements SubILineBaseInterface
{
	////////////////
	/// Fields
	////////////////

	protected GeneralIntersectionInterface startIntersection;
	/**
	 * Intersections at each end; their base points and pullbacks decide startPoint and endPoint
	 * through setStartIntersection and setEndIntersection.
	 */
	protected GeneralIntersectionInterface endIntersection;
	
		////////////////////////////////////////
		//// Force back calculation
		protected int temporaryDisableAutoFixForPullBackCount = 0;
		/**
		 * Built in the constructor with this entity; solve, addToBuckets, resetDifference and
		 * getDifference all go through it.
		 */
		protected BasicSubIlineSolver solver;
	
	
	/**
	 * Start and end in the parent's coordinate space; the getters return copies, so callers must
	 * use the setters to change them.
	 */
	protected Point3fWithUndo startPoint = new Point3fWithUndo(0.0f, 0.0f, 0.0f);
	protected Point3fWithUndo endPoint = new Point3fWithUndo(0.0f, 0.0f, 0.0f);
	
	protected ILineSide iLineSide = ILineSide.Middle;
	
	/**
	 * Pullbacks recorded at the last resetDifference (or loaded from XML);
	 * getDifferenceFromPullBack measures the current pullbacks against these.
	 */
	protected FloatWithUndo oldStartPullBack = new FloatWithUndo();
	protected FloatWithUndo oldEndPullBack = new FloatWithUndo();
	
	/**
	 * When set, both intersection setters add the intersection's extra pullback to the computed x.
	 */
	private boolean needExtraPullBack = false;
	
	//////////////////////////////
	//// Painting Fields
	//////////////////////////////

	protected Painter painter;
	/**
	 * Second painter, checked for null before each use; draw2D draws it even when shouldDraw2D is
	 * false.
	 */
	protected Painter stickerPainter;
	
	//////////////////////////////
	//// Utilities
	//////////////////////////////
	
	protected BasicSubILineUtilities utilities;

	////////////////
	/// Construction
	////////////////

	public BasicSubIlineBase(String id, TypeObject parent, OptionObject option)
	{
		// The solver and utilities are given this entity, so later calls on them depend on this
		// object's segments and attributes.
		super(id, parent, option);
		solver = new BasicSubIlineSolver(this);
		utilities = new BasicSubILineUtilities(this);
		
		painter = new BasicSubILinePainter(this, Color.GREEN, Color.BLUE);
		stickerPainter = new BasicStickPainter(this,  Color.RED, Color.BLUE);
	}
		
	////////////////
	/// Methods
	////////////////
	
	public BasicSubIlineBase buildClone(BasicSubIlineBase clone)
	{
		// Adds the two pullback snapshots and the side to what the superclass clone copies, then
		// returns the same clone.
		super.buildClone(clone);
		
		clone.oldStartPullBack.setValue(this.oldStartPullBack.getValue());
		clone.oldEndPullBack.setValue(this.oldEndPullBack.getValue());
		clone.iLineSide = this.iLineSide;
		
		return clone;
	}
	
	@Override
	public float getDesiredSegmentLength()
	{
		// Two-step lookup: the key attribute holds the name of a second attribute, whose value is
		// parsed. If Segment_Length_Key holds K and attribute K holds "24", the result is 24.0f; a
		// value that is not a number throws NumberFormatException.
		String segmentLengthKey = getAttributeValueAsString(getSegmentLengthKeyAttributeName());
		return Float.parseFloat(getAttributeValueAsString(segmentLengthKey));
	}
	
	public BasicSegmentLengthsGenerator getSegmentLengthsGenerator(boolean reverseOrder)
	{
		return new BasicSegmentLengthsGenerator(this, reverseOrder);
	}
	
	@Override
	public RemainderBias getRemainderBias()
	{
		return RemainderBias.getRemainderBias(getAttributeValueAsString(getRemainderBiasKey()));
	}
	
	@Override
	public void setRemainderBias(RemainderBias remainderBias)
	{
		modifyAttributeValue(getRemainderBiasKey(), remainderBias.getStringRemainderBias());
	}
	
	@Override
	public String getRemainderBiasKey()
	{
		// The bias is also looked up indirectly: the Remainder_Bias_Key attribute names the
		// attribute that holds the bias string, and setRemainderBias writes through that same
		// name.
		return getAttributeValueAsString("Remainder_Bias_Key");
	}
	
	//////////////////////////////
	//// PointGetter
	//////////////////////////////

	/**
	* Returns a copy
	*/
	public Point3f getStartPoint()
	{
		return startPoint.getCopyPoint();
	}

	/**
	* Returns a copy
	*/
	public Point3f getEndPoint()
	{
		return endPoint.getCopyPoint();
	}
	
	public ILineInterface getMyParentILine()
	{
		// Returns null when the parent entity is not an ILine, and several callers check for that
		// before using it.
		EntityObject parentObject = getParentEntity();
		if(parentObject instanceof ILineInterface)
		{
			return (ILineInterface) parentObject;
		}
		
		return null;
	}

	public SegmentBase getSegmentAt(Point3f clickPoint)
	{
		return utilities.getSegmentAt(clickPoint);
	}
	
	////////////////////////////////////////
	//// PointSetter
	////////////////////////////////////////
	
	public void setEndPoint(Point3f endPoint)
	{
			// A move of 0.001 or less is ignored, so setting nearly the same point does not mark
			// this modified or trigger another calculate().
			if(!MathUtilities.isSamePoint(endPoint, getEndPoint(), 0.001f))
			{
				this.endPoint.set(endPoint.x, endPoint.y, endPoint.z);
				
				setModified(true);
				calculate();
			}
	}

	public void setStartPoint(Point3f startPoint)
	{
			if(!MathUtilities.isSamePoint(startPoint, getStartPoint(), 0.001f))
			{
				// Same rule as setEndPoint: only a change beyond 0.001 stores the point, marks
				// modified (which reaches the parent ILine) and recalculates.
				this.startPoint.set(startPoint.x, startPoint.y, startPoint.z);
				
				setModified(true);
				calculate();
			}
	}

	public void setAttributeFromILine(ILineInterface iLine, String attributeKeyToCheck)
	{
		// Copies an attribute from the ILine only when this entity does not already have it; an
		// existing attribute is left untouched.
		Attribute myAttribute = null;
		
		if(attributeKeyToCheck != null)
		{
			myAttribute =  getAttributeObject(attributeKeyToCheck);
		}

		if(myAttribute == null)
		{
			// Take the value from the parent ILine
			Attribute ILineAttribute = iLine.getAttributeObject(attributeKeyToCheck);
			if(ILineAttribute != null)
			{
				// The copy is made from the ILine attribute's string value, and
				// inheritedAttributeChange is then called so the new value takes effect here.
				createNewAttribute(attributeKeyToCheck, ILineAttribute.getValueAsString());
				inheritedAttributeChange(attributeKeyToCheck);
			}
		}
	}

	@Override
	public void addToBuckets()
	{
		if(solver != null)
		{
			solver.addToBuckets();
		}
	}
	
	@Override
	public boolean contains(Point3f clickPoint)
	{
	    for (SegmentBase segment : getSegments())
	    {
			if(segment.contains(clickPoint))
			{
				return true;
			}
		}
	    //if we found nothing just return false
	    return false;
	}
	
	
	///////////////////////////
	//// Tree Query
	///////////////////////////
	
	@Override
	public boolean areAnyChildrenSelected() 
	{
		for(SegmentBase segment: getSegments())
		{
			if(segment.isSelected())
			{
				return true;
			}
		}
		return false;
	}
	
	
	
	@Override
	public void solve()
	{
		// Sticks come from getSticksForSubILineSolve, which is null in this class and may be
		// supplied by subclasses; the child types are checked only when the solve left this entity
		// modified.
		solver.solve(getSticksForSubILineSolve());
		
		if(isModified())
		{
			validateChildTypes();
		}
		
		super.solve();
	}
	
	
	protected Vector<Float> getSticksForSubILineSolve()
	{
		return null;
	}
	
	public String getSegmentLengthKeyAttributeName()
	{
		return "Segment_Length_Key";
	}
	
	protected void calculateDimensions()
	{
		super.calculateDimensions();
		
		// X extent is the straight distance from start point to end point.
		setXDimension(MathUtilities.calculateLength(getStartPoint(), getEndPoint()));
		
		// Y extent is the tallest non-blank segment, but never less than 1: segments of height 0.5
		// and 2 give 2, and only blank segments give 1.
		float maxYDimension = 1;
	    for (SegmentBase segment : getSegments())
	    {
			if(segment.isBlank())
			{
				continue;
			}
			
			if(segment.getYDimension() > maxYDimension)
			{
				maxYDimension = segment.getYDimension();
			}
		}
	    setYDimension(maxYDimension);
	}
	
	@Override
	public Attribute getDesiredSegmentLengthAttribute()
	{
		Attribute desiredSegmentLengthAttribute = null;

		// Same two-step lookup as getDesiredSegmentLength, but returns the attribute itself, or
		// null if either attribute is missing.
		Attribute segmentLengthKeyAttribute = getAttributeObject(getSegmentLengthKeyAttributeName());
		
		if(segmentLengthKeyAttribute != null)
		{
			desiredSegmentLengthAttribute = getAttributeObject(segmentLengthKeyAttribute.getValueAsString());
		}
		
		return desiredSegmentLengthAttribute;
	}

	////////////////////////////////////
	///// 2D Painting
	////////////////////////////////////

	public void draw2D(int code, Ice2DContainer container, SolutionSetting solutionSetting)
	{
		// When this should not draw, its 2D asset is removed from the tree and destroyed rather
		// than just skipped, so it vanishes from a canvas it was already on.
		if(shouldDraw2D())
		{
			painter.draw2D(code, container, solutionSetting);
		}
		else
		{
			painter.cutFromTree2D();
			painter.destroy2DAsset();
		}
		if (stickerPainter != null)
		{
			stickerPainter.draw2D(code, container, solutionSetting);
		}
		super.draw2D(code, container, solutionSetting);
	}
	
	protected boolean shouldDraw2D()
	{
		return true;
	}
	
	@Override
	public void showBounds(boolean showBounds)
	{
		// Only a BasicSubILinePainter knows about unselected bounds; with any other painter the
		// call does nothing.
		if(painter instanceof BasicSubILinePainter)
		{
			BasicSubILinePainter subILinePainter = (BasicSubILinePainter)painter;
			subILinePainter.setUnSelectedVisisble(showBounds);
		}
	}

	@Override
	public Ice2DNode getIce2DNode()
	{
		return painter.getIce2DNode();
	}
	/**
	* Simply call super.destroy2DAsset() to get the baseAsset cleaned, then delete mine
	*/
	public void destroy2DAsset()
	{
		super.destroy2DAsset();
		
		painter.destroy2DAsset();
		if (stickerPainter != null)
		{
			stickerPainter.destroy2DAsset();
		}

	}

	public void cutFromTree2D()
	{
		super.cutFromTree2D();	
		painter.cutFromTree2D();
		if (stickerPainter != null)
		{
			stickerPainter.cutFromTree2D();
		}		
	}
	
	public float getMaxSegmentSize()
	{
		Attribute maxSegmentLength = getAttributeObject("Max_Segment_Length");
		// Without a float Max_Segment_Length attribute the size is unlimited, shown as
		// Float.MAX_VALUE.
		if(maxSegmentLength == null || !(maxSegmentLength instanceof FloatAttribute))
		{
			return Float.MAX_VALUE;
		}
		return ((FloatAttribute)maxSegmentLength).getCurrentValue();
	}
	
	public void cleanUpOverlappingSegments()
	{
		utilities.cleanUpOverlappingSegments();	
	}
	
	/////////////////////////////////
	///// Subclass to fill out these methods
	/////////////////////////////////
	
	protected abstract Class<? extends SegmentBase> getSegmentChildInterface();
	
	@Override
	public SegmentBase getNewSegmentForSubILineSolve()
	{
		return cloneSomeOtherSegmentMakeNewIfYouCant(null);
	}
	@Override
	public SegmentBase getNewSegmentForSubILineSolve(Float positionX)
	{
		return cloneSomeOtherSegmentMakeNewIfYouCant(positionX);
	}
	
	
	@SneakyThrows
	public SegmentBase cloneSomeOtherSegmentMakeNewIfYouCant(Float positionX)
	{
		// Picks a segment to clone: with a position, the last one before it in child order;
		// without one, the first child; with no children, a brand-new segment.
		SegmentBase segment = null;

	 	List<?> childrenByClass = getChildrenByClass(SegmentBase.class, false, true);


	 	// Children are scanned in the order getChildrenByClass gives, stopping at the first whose
	 	// x is at or past positionX. With children at x 0, 48 and 96 and positionX 60, the segment
	 	// at 48 is cloned; with positionX 0 the loop stops at once and the first child is used.
	 	if(positionX != null && childrenByClass.size() > 0)
		 {
			SegmentBase leftLastSegment = null;
			for(Object segmentChild: childrenByClass)
			{
				SegmentBase segmentChildSegmentBase = (SegmentBase) segmentChild;
				if(MathUtilities.isSameFloat(segmentChildSegmentBase.getBasePoint3f().x, positionX, 0.001F) || 
						segmentChildSegmentBase.getBasePoint3f().x > positionX)
				{
					break;
				}
				leftLastSegment = segmentChildSegmentBase;
			}	
			//we didn't find previous so get the first one
			if(leftLastSegment == null)
			{
				segment = (SegmentBase) childrenByClass.get(0);
			}
			else
			{
				segment = leftLastSegment;
			}
		 }
	 	//if we can use any segment just use the first one
	 	else if(positionX == null && childrenByClass.size() > 0)
	 	{
	 		segment = (SegmentBase) childrenByClass.get(0);
	 	}
	 	else
	 	{
	 		// A new segment is returned as created and is not cloned; it can be null if
	 		// getNewSegment fails.
	 		return createNewSegmentForSubILineSolve();
	 	}

		return (SegmentBase) segment.clone();
	}
	
	@Override
	public SegmentBase getNewSegment()
	{
		// Looks up the child type that implements the subclass's segment interface and builds an
		// entity from its default option; returns null when there is no such type or when creation
		// throws (the error is logged).
		TypeObject segmentTypeObject = getChildTypeFor(getSegmentChildInterface());
        if (segmentTypeObject != null)
        {
            try
            {
            	return (SegmentBase) EntityObject.createNewEntity(segmentTypeObject.getId(), segmentTypeObject, segmentTypeObject.getDefaultOption());
            }
        	catch (Exception e)
            {
        		System.out.println("Automatically Generated Exception Log(BasicSubIlineBase.java,490)[" + e.getClass() + "]: " + e.getMessage());
        		System.err.println("tried to create a segment with this info");
        		System.err.println(segmentTypeObject.getId() + " " + segmentTypeObject + " " + segmentTypeObject.getDefaultOption());
        		e.printStackTrace();
        		return null;
            }
        }
        return null;
	}
	
	public SegmentBase createNewSegmentForSubILineSolve()
	{
		return getNewSegment();
	}
	
	@Override
	public void setModified(boolean modified)
	{
		super.setModified(modified);
		// Only a change to true goes up to the parent ILine; clearing the flag here leaves the
		// parent as it is.
		if(modified)
		{
			ILineInterface myParentILine = getMyParentILine();
			if(myParentILine != null)
			{
				myParentILine.setModified(modified);
			}
		}
	}
	
	protected float[] getSortedFloatValueArrayFromAttributeProxy(Attribute attribute)
	{
		float[] sortedStandardSegmentSizeArray = null;
		// Returns null unless the attribute is an OptionAttribute with at least one possible
		// value; the cast below assumes its proxy is an OptionAttributeProxy.
		if(attribute != null && attribute instanceof OptionAttribute)
		{
			OptionAttribute optionAttribute = (OptionAttribute)attribute;

			OptionAttributeProxy attributeProxy = (OptionAttributeProxy) optionAttribute.getAttributeProxy();
			Vector<OptionProxyValue> possibleSpacings = attributeProxy.getPossibleValues();
			
			//get rid of any doubles that were entered
			Vector<OptionProxyValue> filteredSpacings = new Vector<OptionProxyValue>();
			// Duplicates are removed by OptionProxyValue equality before parsing, so values that
			// are equal but written differently as strings could both stay.
			for(OptionProxyValue oPV : possibleSpacings)
			{
				if(!filteredSpacings.contains(oPV))
				{
					filteredSpacings.add(oPV);
				}
			}
			possibleSpacings = filteredSpacings;
			
			
			if(possibleSpacings.size() > 0)
			{
				sortedStandardSegmentSizeArray = new float[possibleSpacings.size()];

				for(int i = 0; i < possibleSpacings.size(); i++)
				{
					OptionProxyValue optionProxyValue = possibleSpacings.get(i);
					// Each value must parse as a float, or NumberFormatException is thrown; the
					// array is then sorted in ascending order.
					sortedStandardSegmentSizeArray[i] = Float.parseFloat(optionProxyValue.getValue());
				}
			}
		}
		if(sortedStandardSegmentSizeArray != null)
		{
			Arrays.sort(sortedStandardSegmentSizeArray);
		}

		return sortedStandardSegmentSizeArray;
	}
	
	@Override
	public float[] getSortedStandardSegmentSizeArray()
	{
		float[] sortedStandardSegmentSizeArray = getSortedFloatValueArrayFromAttributeProxy(getDesiredSegmentLengthAttribute());
		if(sortedStandardSegmentSizeArray == null)
		{
			// With no usable option list, a single size of 15 is used, so callers always get at
			// least one element back.
			if(IceBoxApp.SUBWALL_DEBUG)
			{
				System.err.println("Cannot find StandardSegmentSizeArray for: " + this);
			}
			sortedStandardSegmentSizeArray = new float[1];
			sortedStandardSegmentSizeArray[0] = 15.0f;
		}
		return sortedStandardSegmentSizeArray;
	}
	

	public float getClosestStandardSegmentLength(float desiredLength)
	{
		float[] sortedStandardSegmentSizeArray = getSortedStandardSegmentSizeArray();

		if(sortedStandardSegmentSizeArray == null || sortedStandardSegmentSizeArray.length == 0)
		{
			System.err.println("Error: cannot get standard_segment_length");
			return 0;
		}
		// FloatUtility picks the entry of the sorted array closest to the desired length.
		float closestFloatValueFromArray = FloatUtility.getClosestFloatValueFromArray(desiredLength, sortedStandardSegmentSizeArray);
		return closestFloatValueFromArray;
	}
	
	//////////////////////
	///// Intersection
	/////////////////////

	public GeneralIntersectionInterface getEndIntersection()
	{
		return endIntersection;
	}

	public GeneralIntersectionInterface getStartIntersection()
	{
		return startIntersection;
	}
	
	public Point3f getStartPointWorldSpace()
	{
		Point3f localStartPoint = getStartPoint();
		// Points are stored relative to the parent, so they are converted through the parent
		// entity into the solution's world space.
		localStartPoint = MathUtilities.convertSpaces(localStartPoint, getParentEntity(), getSolution());
		return localStartPoint;
	}
	
	public Point3f getEndPointWorldSpace()
	{
		Point3f localEndPoint = getEndPoint();
		localEndPoint = MathUtilities.convertSpaces(localEndPoint, getParentEntity(), getSolution());
		return localEndPoint;
	}

	public void resetDifference()
	{
		// Takes the current pullbacks as the new baseline and clears the solver's difference, so
		// the next getDifference starts from zero. A disable count of 2 is used up by two calls.
		oldStartPullBack.setValue(getStartPullBack());
		oldEndPullBack.setValue(getEndPullBack());
		solver.setDifference(0);
		
		if(temporaryDisableAutoFixForPullBackCount > 0)
		{
			temporaryDisableAutoFixForPullBackCount--;
		}
	}
	
	public void printDebugInfo()
	{
		super.printDebugInfo();
		System.out.println("\tOld start pull back: " + getOldStartPullBack());
		System.out.println("\tOld end pull back: " + getOldEndPullBack());
		System.out.println("\tStartPoint: " + getStartPoint());
		System.out.println("\tEndPoint: " + getEndPoint());
		
	}
	
	public void resetDifferenceToZero()
	{
		// Zeroes the baselines, so the next getDifferenceFromPullBack returns the full current
		// pullbacks.
		oldStartPullBack.setValue(0);
		oldEndPullBack.setValue(0);
	}
	

	protected float getDifferenceFromPullBack()
	{
		if(temporaryDisableAutoFixForPullBackCount > 0)
		{
			return 0;
		}
		
		// Sum of how far each pullback moved since the snapshot: start 3 against old 2 and end 1
		// against old 1 give 1.
		float startPullBackDiff = getStartPullBack() - oldStartPullBack.getValue();
		float endPullBackDiff = getEndPullBack() - oldEndPullBack.getValue();
		float totalDiff = startPullBackDiff + endPullBackDiff;
		
		
		return totalDiff;
	}
	
	@Override
	public float getOldStartPullBack()
	{
		return oldStartPullBack.getValue();
	}
	
	@Override
	public float getOldEndPullBack()
	{
		return oldEndPullBack.getValue();
	}
	
	@Override
	public float getDifference()
	{
		
		// A pullback change wins; only when it is within 0.001 of zero is the solver's own
		// difference used.
		float difference = getDifferenceFromPullBack();
		if(MathUtilities.isSameFloat(difference, 0.0f, 0.001f))
		{
			difference = solver.getDifference();
			
			// For a zero or negative solver difference that would leave the length under 4, the
			// sign is flipped on a reversed (fake) sub-ILine and both pullbacks are subtracted.
			// Solver -1 with length 3 gives 2, under 4, so a normal sub-ILine returns -1 minus the
			// pullbacks.
			if(difference < 0.0001f && getLength() + difference < 4.0f)
			{
				if(isFake())
				{
					difference = -difference;
				}
				//is a fake subILine
				difference = difference - getStartAndEndPullBack();
			}

			
		}
		
		return difference;
	}
	
	//////////////////
	/// Intersection
	//////////////////
	
	
	@Override
	public void setEndIntersection(GeneralIntersectionInterface endIntersection)
	{
		if(endIntersection != this.endIntersection)
		{
			this.endIntersection = endIntersection;
		}
		
		// Needs a parent ILine and a non-null intersection; the intersection's base point is
		// mapped through the ILine's world-space matrix and z is dropped.
		ILineInterface parentILine = getMyParentILine();
		Point3f pointInWorldSpaceRelativeTowall = MathUtilities.convertSpaces(endIntersection.getBasePoint3f(), parentILine.getEntWorldSpaceMatrix());
		pointInWorldSpaceRelativeTowall.z = 0; // only set in 2D coordinates
		
		// The end point is moved back toward the start by the pullback: the worksurface pullback
		// when panel thickness matters and worksurfaces break here, otherwise the normal pullback
		// taken with the ILine's rotation turned by π, since the end faces the other way.
		if(doesMatchPanelThickness() && endIntersection.worksurfacesShouldBreak(getSide(), parentILine))
		{
			pointInWorldSpaceRelativeTowall.x = pointInWorldSpaceRelativeTowall.x - endIntersection.getWorksurfacePullBack(getSide(), parentILine);
		}
		else
		{
			pointInWorldSpaceRelativeTowall.x = pointInWorldSpaceRelativeTowall.x - (endIntersection.getPullBack(parentILine.getRotationWorldSpace() + (float)Math.PI));
		}
		
		if(needExtraPullBack)
		{
			//TODO: extract the pullback in the intersection object (make it understand how we're rotating (with oppisite angles))
			pointInWorldSpaceRelativeTowall.x = pointInWorldSpaceRelativeTowall.x + endIntersection.getExtraPullBack();
		}
		
		
		
		// setEndPoint recalculates only if the point really moved beyond 0.001.
		setEndPoint(pointInWorldSpaceRelativeTowall);
	}
	
	/**
	 * Subclasses return true to use worksurface pullbacks at intersections where worksurfaces
	 * break; the setters and pullback getters all check this.
	 */
	protected boolean doesMatchPanelThickness()
	{
		return false;
	}
	
	@Override
	public void setStartIntersection(GeneralIntersectionInterface startIntersection)
	{
		if(startIntersection != this.startIntersection)
		{
			this.startIntersection = startIntersection;
		}
		
		ILineInterface parentILine = getMyParentILine();
		Point3f pointInWorldSpaceRelativeTowall = MathUtilities.convertSpaces(startIntersection.getBasePoint3f(), parentILine.getEntWorldSpaceMatrix());
		pointInWorldSpaceRelativeTowall.z = 0; // only set in 2D coordinates
		
		if(doesMatchPanelThickness() && startIntersection.worksurfacesShouldBreak(getSide(), parentILine))
		{
			// Mirror of setEndIntersection: the start is pushed forward by the pullback, taken
			// with the ILine's rotation unchanged.
			pointInWorldSpaceRelativeTowall.x = pointInWorldSpaceRelativeTowall.x + startIntersection.getWorksurfacePullBack(getSide(), parentILine);
		}
		else
		{
			pointInWorldSpaceRelativeTowall.x = pointInWorldSpaceRelativeTowall.x + (startIntersection.getPullBack(parentILine.getRotationWorldSpace()));
		}

		
		if(needExtraPullBack)
		{
			//TODO: extract the pullback in the intersection object (make it understand how we're rotating (with oppisite angles))
			pointInWorldSpaceRelativeTowall.x = pointInWorldSpaceRelativeTowall.x + startIntersection.getExtraPullBack();
		}

		setStartPoint(pointInWorldSpaceRelativeTowall);
	}
	
	@Override
	public boolean isAllowSpacesBetweenSegments()
	{
		// Subclasses may allow gaps between segments by overriding this.
		return false;
	}
	
	@Override
	public void shiftChildrenRight(float threshold, float shiftAmount)
	{
	    for (SegmentBase segment : getSegments())
	    {
	    	// Strictly greater: a segment starting exactly at the threshold stays where it is.
	    	if(segment.getBasePoint3f().x > threshold)
	    	{
	    		segment.shift(shiftAmount);
	    	}
		}
	}
	
	@Override
	public void shiftChildrenLeft(float threshold, float shiftAmount)
	{
		for (SegmentBase segment : getSegments())
		{
			// Strictly less, and the shift is negated, so a positive shiftAmount moves these
			// segments toward lower x.
			if(segment.getBasePoint3f().x < threshold)
	    	{
	    		segment.shift(-shiftAmount);
	    	}
		}
	}
	
	public ILineSide getSide()
	{
		return iLineSide;
	}
	
	public void setSide(ILineSide iLineSide)
	{
		this.iLineSide = iLineSide;
	}
	
	@Override
	public AutoFixController getAutoFixController()
	{
		 return AutoFixController.Panels;
	}
	
	////////////////
	/// Persistence
	////////////////

	protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter fileWriter) throws IOException
	{
		super.writeXMLFields(writer, fileWriter);
		// The side is stored as its int code; the XML keys written here must match the ones
		// setFieldInfoFromXML reads, or saved values are lost on load.
		writer.writeTextElement("ILineSide", iLineSide.getIntSide() + "");
		writer.writeTextElement("oldStartPullBack", oldStartPullBack.getValue() + "");
		writer.writeTextElement("oldEndtPullBack", oldEndPullBack.getValue() + "");
	}

	@Override
	protected void setFieldInfoFromXML(Node element, DefaultMutableTreeNode treeNode, PersistentFileManager.FileReader fileReader)
	{
		super.setFieldInfoFromXML(element, treeNode, fileReader);
		// Missing elements fall back to side code 0 and to pullback baselines of 0.
		setSide(ILineSide.getILineSideFromInt(getIntValueFromXML("ILineSide", element, 0)));
		oldStartPullBack.setValue(XmlFileUtilities.getFloatValueFromXML("oldStartPullBack", element, Float.valueOf(0.0f)));
		oldEndPullBack.setValue(XmlFileUtilities.getFloatValueFromXML("oldEndtPullBack", element, Float.valueOf(0.0f)));
	}
	
	///////////
	//// Segment finder
	////////////
	
	public SegmentBase findSegment(Point3f basePoint)
	{
		for (SegmentBase segment : getSegments())
		{
			// Compares the whole base point within 0.001, not only x.
			if(MathUtilities.isSamePoint(basePoint, segment.getBasePoint3f(), 0.001f))
			{
				return segment;
			}
		}
		return null;
	}
	
	public Vector<? extends SegmentBase> findSegments(float startPoint, float endPoint)
	{
		Vector<SegmentBase> segments = new Vector<SegmentBase>();
		// Only segments lying wholly inside [startPoint, endPoint] with 0.001 tolerance are taken.
		// Keying by x returns them in ascending order, but two segments with the same x keep only
		// the later one.
		TreeMap<Float, SegmentBase> unsortedSegments = new TreeMap<Float, SegmentBase>();
		for (SegmentBase segment : getSegments())
		{
			if(segment.getBasePoint3f().x > startPoint - 0.001f && segment.getBasePoint3f().x + segment.getLength() < endPoint + 0.001f)
			{
				unsortedSegments.put(segment.getBasePoint3f().x, segment);
			}
		}
		for(Float k : unsortedSegments.keySet())
		{
			SegmentBase segmentBase = unsortedSegments.get(k);
			segments.add(segmentBase);
		}
		
		return segments;
	}
	
	
	public Vector<? extends SegmentBase> findSegmentsIncludeEdge(float startPoint, float endPoint)
	{
		Vector<SegmentBase> segments = new Vector<SegmentBase>();
		TreeMap<Float, SegmentBase> unsortedSegments = new TreeMap<Float, SegmentBase>();
		for (SegmentBase segment : getSegments())
		{
			float start = segment.getBasePoint3f().x;
			float end = segment.getBasePoint3f().x + segment.getLength();
			// A segment is taken when either its start or its end falls in the range, so segments
			// that overlap an edge count. Keying by x sorts them and merges segments with equal x.
			if(start > startPoint - 0.001f && start < endPoint + 0.001f)
			{
				unsortedSegments.put(segment.getBasePoint3f().x, segment);
			}
			else if(end > startPoint - 0.001f && end < endPoint + 0.001f)
			{
				unsortedSegments.put(segment.getBasePoint3f().x, segment);
			}
			
		}
		for(Float k : unsortedSegments.keySet())
		{
			SegmentBase segmentBase = unsortedSegments.get(k);
			segments.add(segmentBase);
		}
		
		return segments;
	}
	
	public SegmentBase getSegmentAtStart()
	{
		// The segment whose base point is at the origin, within 0.001 on each axis.
		return findSegment(new Point3f());
	}
	
	public SegmentBase getSegmentAtEnd()
	{
		for (SegmentBase segment : getSegments())
		{
			// Matches the segment whose right end lies within 0.001 of this sub-ILine's length.
			if(MathUtilities.isSameFloat(segment.getBasePoint3f().x + segment.getLength(), getLength(), 0.001F))
			{
				return segment;
			}
		}
		return null;
	}

	public SegmentBase getLastSegment()
	{
		SegmentBase max = null;
		for (SegmentBase segment : getSegments())
		{
			// Greatest x wins; on a tie the segment found first is kept.
			if(max == null || segment.getBasePoint3f().x > max.getBasePoint3f().x)
			{
				max = segment;
			}
		}
		return max;
	}
	
	///////////////////////
	//// Do our best to handle intersections with walls
	///////////////////////
	
	public float getStartAndEndPullBack()
	{
		// Total inward pullback at both ends; getDifference subtracts it in its short-length case.
		return getStartPullBack() + getEndPullBack();
	}
	
	@Override
	public float getStartPullBack()
	{
		GeneralIntersectionInterface startIntersection2 = getStartIntersection();
		if(startIntersection2 != null)
		{
			if(doesMatchPanelThickness() && startIntersection2.worksurfacesShouldBreak(getSide(), getMyParentILine()))
			{
				return startIntersection2.getWorksurfacePullBack(getSide(), getMyParentILine());
			}
			else
			{
				return startIntersection2.getPullBack(getRotationWorldSpace());
			}
		}
		return 0f;
	}
	
	@Override
	public float getEndPullBack()
	{
		GeneralIntersectionInterface endinterfact = getEndIntersection();
		if(endinterfact != null)
		{
			if(doesMatchPanelThickness() && endinterfact.worksurfacesShouldBreak(getSide(), getMyParentILine()))
			{
				return endinterfact.getWorksurfacePullBack(getSide(), getMyParentILine());
			}
			else
			{
				return endinterfact.getPullBack(getRotationWorldSpace() + (float)Math.PI);
			}
		}
		return 0f;
	}
	
	public boolean isFake()
	{
		// The end has fallen behind the start, for example start x 5 and end x 3 once the
		// pullbacks exceed the span; getDifference flips its sign in this case.
		return getEndPoint().x < getStartPoint().x;
	}


	@Override
	public boolean stripTheChildren()
	{
		return true;
	}
	
	@Override
	public void reverseSegments()
	{
		// Mirrors each segment along the length: new x = L - (x + length), so with L 120 a segment
		// at 0 of length 48 moves to 72. Top caps have their span direction reversed to match.
		float stickLength = getLength();
	    for (SegmentBase segment : getSegments())
	    {
			Point3f basePoint3f = segment.getBasePoint3f();
	    	segment.setBasePoint(stickLength - (basePoint3f.x + segment.getLength()), basePoint3f.y, basePoint3f.z);
	    	
	    	TopCapInterface myTopCap = segment.getMyTopCap();
			if(myTopCap != null)
			{
				myTopCap.reverseSpanDirection();
			}
		}
	}
	
	@Override
	public boolean is3DInteractive()
	{
		return false;
	}
	
	@Override
	public SegmentBase getSegmentBefore(SegmentBase segment)
	{
		if(segment != null)
		{
			// The neighbour is the segment whose right end lies within 0.001 of this segment's
			// left end; segments that do not touch have none.
			float startPoint = segment.getBasePoint3f().x;
			for(SegmentBase segmentToCompare: getSegments())
			{
				float endPoint = segmentToCompare.getBasePoint3f().x + segmentToCompare.getLength();
				if(MathUtilities.isSameFloat(startPoint, endPoint, 0.001f))
				{
					return segmentToCompare;
				}
			}
		}
		
		return null;
	}
	
	@Override
	public SegmentBase getSegmentAfter(SegmentBase segment)
	{
		if(segment != null)
		{
			// The neighbour is the segment whose left end lies within 0.001 of this segment's
			// right end.
			float endPoint = segment.getBasePoint3f().x + segment.getLength();
			for(SegmentBase segmentToCompare: getSegments())
			{
				float startPoint = segmentToCompare.getBasePoint3f().x;
				if(MathUtilities.isSameFloat(endPoint, startPoint, 0.001f))
				{
					return segmentToCompare;
				}
			}
		}
		
		return null;
	}
	
	@Override
	public SubILineBucketManager getBucketManager()
	{
		BucketGroup bucketGroup = getBucketGroup();
		if(bucketGroup != null)
		{
			// A new manager is built on each call and there is none without a bucket group.
			return new SubILineBucketManager(this, bucketGroup);
		}
		
		return null;
	}
 	
	public void extendStart(float difference)
	{
		GeneralIntersectionInterface endintersection2 = getEndIntersection();
		ILineInterface myParentILine = getMyParentILine();
		// Extending the start moves this sub-ILine through a graph built from the end
		// intersection, then shifts every segment of every sub-ILine on the parent right by the
		// same amount. Snap values are reset either way.
		if(myParentILine != null && endintersection2 != null)
		{
			// update the graph for shifting purposes
			ILineNode myNode = ILineNode.buildGraph(myParentILine, endintersection2);
			myNode.shiftSubILine(this, difference);
			
			shiftAllSubILinesSegmentsToTheRight(difference, myParentILine.getSubILines());
		}
		GeneralSnapSet generalSnapSet = getGeneralSnapSet();
		if(generalSnapSet != null)
		{
			generalSnapSet.resetValuesForAutoFixMove();
		}
	}
	
	public static void shiftAllSubILinesSegmentsToTheRight(float difference, Vector<SubILineBaseInterface> solve2_SortedSubILines)
	{
		for(SubILineBaseInterface iLine: solve2_SortedSubILines)
		{
			// A threshold of -Float.MAX_VALUE makes each segment qualify, so the whole sub-ILine's
			// contents move.
			iLine.shiftChildrenRight(-Float.MAX_VALUE, difference);
		}
	}
	
	public void extendEnd(float difference)
	{
		GeneralIntersectionInterface startIntersection2 = getStartIntersection();
		ILineInterface myParentILine = getMyParentILine();
		// Unlike extendStart, only this sub-ILine is shifted, through a graph built from the start
		// intersection; segments are not moved.
		if(myParentILine != null && startIntersection2 != null)
		{
			// update the graph for shifting purposes
			ILineNode myNode = ILineNode.buildGraph(myParentILine, startIntersection2);
			myNode.shiftSubILine(this, difference);
		}
		GeneralSnapSet generalSnapSet = getGeneralSnapSet();
		if(generalSnapSet != null)
		{
			generalSnapSet.resetValuesForAutoFixMove();
		}
	}
	
	public abstract Iterator<? extends SubILineBaseInterface> getSortedSubILines();
	
	@Override
	public void fillAreaWithSegments(float startPoint, float endPoint, Vector<SegmentBase> untouchedSegment, Vector<Float> segmentLengthsForToFill, boolean setModulePosition)
	{		
		float positionX = startPoint;
		
		int counter = 0;
		// With setModulePosition, existing segments are kept for the trailing lengths only: 5
		// lengths and 2 existing segments give an offset of 3, so lengths 0 to 2 get new segments
		// and 3 and 4 reuse. Without it, existing ones are used first.
		int startoffSet = segmentLengthsForToFill.size() - untouchedSegment.size();
		
		for(Float segmentLength: segmentLengthsForToFill)
		{
			boolean canUseSegment = untouchedSegment.size() > 0;
			//only reuse existing segments for the trailing lengths
			if(setModulePosition)
			{
				canUseSegment = canUseSegment && counter >= startoffSet;
			}
			
			SegmentBase segment = null; 
			if(canUseSegment)
			{
				segment = untouchedSegment.remove(0);
			}
			else
			{
				segment = getNewSegmentForSubILineSolve();
				// New segments must be added to the tree before use; untouched segments left over
				// are not destroyed here.
				addToTree((EntityObject) segment);
			}
			
			segment.setBasePoint(positionX, 0, 0);
			segment.systemHardCodeLength(segmentLength);
			// Every filled segment is marked as not wanting to be on module, whatever
			// setModulePosition is.
			segment.setWantsToBeOnModule(false);
			positionX += segmentLength;
			counter++;
		}
	}
	
	@Override
	public void fillAreaWithSegmentsFromLeftToRight(float startPoint, Vector<SegmentBase> children, Vector<Float> segmentLengthsForToFill, boolean setModulePosition)
	{
		float positionX = startPoint;
		if(segmentLengthsForToFill != null)
		{
			for(Float segmentLength: segmentLengthsForToFill)
			{
				SegmentBase segment = null; 
				// Reuses children from the front of the vector and removes them as it goes; a new
				// segment is made when they run out.
				if(children.size() > 0)
				{
					segment = children.remove(0);
				}
				if(segment == null)
				{
					segment = getNewSegmentForSubILineSolve();
					addToTree((EntityObject) segment);
				}
				segment.setBasePoint(positionX, 0, 0);
				// Each segment gets its length both as a solve length and as a hard-coded length,
				// the latter called with false.
				segment.setLengthFromSubILineSolve(segmentLength);
				segment.systemHardCodeLength(segmentLength, false);
				segment.setWantsToBeOnModule(setModulePosition);
				positionX += segmentLength;
			}
		}
		
		//any extra ones that we missed need to go
	    for (SegmentBase segment : children)
	    {
	    	segment.destroy();
		}
	}
	
	@Override
	public void fillAreaWithSegmentsFromRightToLeft(float endPoint, Vector<SegmentBase> children, Vector<Float> segmentLengthsForToFill, boolean setModulePosition)
	{
		float positionX = endPoint;
		if(segmentLengthsForToFill != null)
		{
			for(Float segmentLength: segmentLengthsForToFill)
			{
				// Lays segments leftward from endPoint: with endPoint 100 and lengths 30 then 20,
				// segments go at 70 and 50.
				positionX -= segmentLength;
				SegmentBase segment = null; 
				if(children.size() > 0)
				{
					segment = children.remove(0);
				}
				if(segment == null)
				{
					segment = getNewSegmentForSubILineSolve();
					addToTree((EntityObject) segment);
				}
				segment.setBasePoint(positionX, 0, 0);
				segment.setLengthFromSubILineSolve(segmentLength);
				segment.systemHardCodeLength(segmentLength, false);
				segment.setWantsToBeOnModule(setModulePosition);
			}
		}
		
		//any extra ones that we missed need to go
	    for (SegmentBase segment : children)
	    {
	    	segment.destroy();
		}
	}
	
	/**
	 * Retrieves a segment that crosses a specific point
	 */
	public SegmentBase findSegmentAtPoint(float point)
	{
	    for (SegmentBase segment : getSegments())
	    {
			float leftPoint = segment.getBasePoint3f().x;
			float rightPoint = leftPoint + segment.getLength();
			
			// Both ends are inclusive, so a point on a shared boundary returns whichever touching
			// segment comes first in getSegments.
			if(point >= leftPoint && point <= rightPoint)
			{
				return segment;
			}
		}
		return null;
	}
	
	///////////////////////////////
	/// Draws 3D objects for the proxy entity
	///////////////////////////////
	
	public void draw3DForProxyEntity(Group group, int code)
	{
		// Proxy 3D is rebuilt only when dirty for this code and then marked clean.
		if(isDirty(code))
		{
			super.draw3DForProxyEntity(group, code);
			setNotDirty(code);
		}
	}
	
	public void draw3D(Group group, int code)
	{
		if(isDirty(code))
		{
			// A dirty redraw first destroys the old 3D and adds iceBranch to the group only if it
			// is not already there, so no branch is added twice; a clean entity only redraws its
			// children.
			this.destroy3D();
			super.draw3D(group, code);
			if(!group.getChildren().contains(this.iceBranch))
			{
				group.addChild(iceBranch);
			}
			setNotDirty(code);
		}
		else
		{
			drawChildren3D(group, code);
		}
	}
	
	@Override
	public boolean contributeGeomCenter()
	{
		return false;
	}
	
	@Override
	public void handleHardcodingAndModularity()
	{
		//DO NOTHING
	}

	@Override
	public void handleRemainder()
	{
		//DO NOTHING
	}
	
	protected void setStartOrEndRemainderBasedOnLastChangedIntersection()
	{
		GeneralIntersectionInterface startIntersection2 = getStartIntersection();
		GeneralIntersectionInterface endIntersection2 = getEndIntersection();
		
		// A missing intersection counts as timestamp 0. The bias goes to the end that changed more
		// recently, and only when the two timestamps are more than 100 apart; otherwise the bias
		// stays as it was.
		long startChanged = 0;
		if(startIntersection2 != null)
		{
			startChanged = startIntersection2.getChangedTimeStamp();
		}
		long endChanged = 0;
		if(endIntersection2 != null)
		{
			endChanged = endIntersection2.getChangedTimeStamp();
		}
		
		if(Math.abs(startChanged - endChanged) > 100)
		{
			if (startChanged > endChanged)
			{
				setRemainderBias(RemainderBias.START);
			}
			else
			{
				setRemainderBias(RemainderBias.END);
			}
		}
	}
	
	public float getMinimumSegmentSizeForSubILineSolve()
	{
		float[] sortedStandardSegmentSizeArray2 = getSortedStandardSegmentSizeArray();
		// The sorted array is ascending, so the first entry is the smallest standard size and the
		// last is the largest.
		if(sortedStandardSegmentSizeArray2 != null && sortedStandardSegmentSizeArray2.length > 0)
		{
			return sortedStandardSegmentSizeArray2[0];
		}
		return 0f;
	}
	
	public float getMaximumSegmentSizeForSubILineSolve()
	{
		float[] sortedStandardSegmentSizeArray2 = getSortedStandardSegmentSizeArray();
		if(sortedStandardSegmentSizeArray2 != null && sortedStandardSegmentSizeArray2.length > 0)
		{
			return sortedStandardSegmentSizeArray2[sortedStandardSegmentSizeArray2.length - 1];
		}
		return 0f;
	}
	
	@Override
	public void addToCutSolution(Vector cuts, Vector skips, Solution solution, boolean addToSkip)
	{
		//DO NOTHING
	}

	@Override
	public boolean isValidSegmentSize(float size)
	{
		float[] sortedStandardSegmentSizeArray = getSortedStandardSegmentSizeArray();
		
		// A size is valid only if it is within 0.001 of a standard size.
		for (int i = 0; i < sortedStandardSegmentSizeArray.length; i++)
        {
	        if(MathUtilities.isSameFloat(sortedStandardSegmentSizeArray[i], size, 0.001f))
	        {
	        	return true;
	        }
        }
		return false;
	}

	@Override
	public SubILineBaseInterface getSubILineAfter()
	{
		// Returns the first sub-ILine in sorted order that starts at or after this one's end,
		// within 0.001.
		float endPoint = getBasePoint3f().x + getLength();
		Iterator<? extends SubILineBaseInterface> sortedSubILines = getSortedSubILines();
		
		if(sortedSubILines != null)
		{
			while(sortedSubILines.hasNext())
			{
				SubILineBaseInterface currentSubILine = (SubILineBaseInterface) sortedSubILines.next();
				if(currentSubILine.getBasePoint3f().x > endPoint - 0.001f)
				{
					return currentSubILine;
				}
			}
		}
		
		return null;
	}
	
	@Override
	public SubILineBaseInterface getSubILineBefore()
	{
		Iterator<? extends SubILineBaseInterface> sortedSubILines = getSortedSubILines();
		
		if(sortedSubILines != null)
		{
			// The sorted sub-ILines are collected in reverse, so the first match is the closest
			// one that ends at or before this start.
			Vector<SubILineBaseInterface> subILines = new Vector<SubILineBaseInterface>();
			while(sortedSubILines.hasNext())
			{
				subILines.add(0, (SubILineBaseInterface) sortedSubILines.next());
			}
			
			float startPoint = getBasePoint3f().x;
			
			for(SubILineBaseInterface iSubLine: subILines)
			{
				float subEndPoint = iSubLine.getBasePoint3f().x + iSubLine.getLength();
				if(subEndPoint < startPoint + 0.001f)
				{
					return iSubLine;
				}
			}
		}
		return null;
	}
	
	/////// CONVERT PRODUCT
	
	@Override
	public void transferFieldsAfterConvertProduct(EntityObject copyFrom, EntityObject copyTo)
	{
		super.transferFieldsAfterConvertProduct(copyFrom, copyTo);
		if(!(copyFrom instanceof BasicSubIlineBase))
		{
			return;
		}
		// The side is copied only when the source is also a BasicSubIlineBase.
		setSide(((BasicSubIlineBase)copyFrom).getSide());
	}
	
	@Override
	public void transferAttributesAfterConvertProduct(EntityObject copyFrom)
	{
		super.transferAttributesAfterConvertProduct(copyFrom);
		if(!(copyFrom instanceof BasicSubIlineBase))
		{
			return;
		}
		BasicSubIlineBase fromSubILine = (BasicSubIlineBase)copyFrom;
		
		String myKeyName = getSegmentLengthKeyAttributeName();
		// If the source's segment length value differs from ours, the closest valid value for our
		// key is written, but only when an attribute proxy exists for that key.
		String myKey = getAttributeValueAsString(myKeyName);
		
		if(myKey != null)
		{
			String fromKeyName = fromSubILine.getSegmentLengthKeyAttributeName();
			String fromKey = copyFrom.getAttributeValueAsString(fromKeyName);
			
			if(fromKey != null) 
			{
				String myValue = getAttributeValueAsString(myKey);
				String fromValue = fromSubILine.getAttributeValueAsString(fromKey);
				if(fromValue != null && !fromValue.equals(myValue))
				{
					AttributeProxy proxy = AttributeProxy.getAttributeProxyByKey(myKey);
					if(proxy != null)
					{
						//write the closest valid value to the attribute
						String closestValue = ConvertProductUtility.findClosestValue(myKey, fromValue);
						this.createNewAttribute(myKey, closestValue);
					}
				}
			}
		}
	
	}

	@Override
	protected boolean shouldIgnoreAttribute(Attribute attribute)
	{
		// The segment length key attribute is always reported as ignored, on top of whatever the
		// superclass ignores.
		if(attribute.getKey().equals(getSegmentLengthKeyAttributeName()))
		{
			return true;
		}
		return super.shouldIgnoreAttribute(attribute);
	}
	
	@Override
	public void calculateAfterConvertProduct()
	{
		super.calculateAfterConvertProduct();
		calculate();
	}
	
	@Override
	public boolean doOffModule()
	{
		return false;
	}
	
	public String getDefaultLayerName()
	{
		return "SubILine";
	}
	
	@Override
	public void temporaryDisableAutoFixForPullBack(int disableCount)
	{
		// Replaces any running count instead of adding to it; see resetDifference for how it
		// counts down.
		this.temporaryDisableAutoFixForPullBackCount = disableCount;
	}
	
	@Override
	public void setNeedExtraPullBack(boolean needMinimumPullBack)
	{
		this.needExtraPullBack = needMinimumPullBack;
	}

	public boolean drawSticks()
	{
		return true;
	}
	
	public Color getStickColor()
	{
		return Color.DARK_GRAY;
	}
	
	public Color getStickFillColor()
	{
		return Color.RED;
	}

	@Override
	public BasicSubIlineSolver getSubILineSolver()
	{
		return solver;
	}

	@Override
	public boolean useCustomSolverForILinePreview()
	{
		return false;
	}

	@Override
	public boolean isBlank()
	{		
		// True when no segment is non-blank, which includes having no segments at all.
		for (SegmentBase segment : getSegments())
		{
			if(!segment.isBlank())
			{
				return false;
			}
		}
		return true;
	}
}
