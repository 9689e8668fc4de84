package net.dalmedex.industry.walls;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILineChildrenInterface;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.PlanTagDrawer;
import net.lanmerex.icelib.main.SegmentInterface;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.report.CustomReportableEntity;
import net.lanmerex.icelib.report.modularity.ModularityReportable;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.ui.StyleEditableSegment;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerChangeListener;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.TypeIterator;
import net.dalmedex.icebox.palette.instawallworker.InstawallMode;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.Flippable;
import net.dalmedex.icecore.inventory.ICEcycleSizeable;
import net.dalmedex.industry.walls.doors.DoorInterface;
import net.dalmedex.industry.walls.doors.FrameStyleHandler;
import net.dalmedex.industry.walls.electrical.ElectricalWallBoxInterface;
import net.dalmedex.industry.walls.electrical.HorizontallyWireable;
import net.dalmedex.industry.walls.electrical.HorizontallyWireableParent;
import net.dalmedex.industry.walls.frames.FrameStyleNameValidator;

public class CoreWallSegment extends AbstractWallSegment implements FrameStructureHostInterface, Measureable, InfoPaintable, ILineChildrenInterface, ElevationPaintable, PlanDetailPaintable, AutoDimensionable, SegmentInterface, StyleEditableSegment, ModularityReportable, DoorInterface, AttributeExplorerChangeListener, Flippable, BasicAttributeGrippable, CustomReportableEntity, FrameStyleHandler, HorizontallyWireableParent, ICEcycleSizeable, PlanTagDrawer
{
    /**
     * Defaults to the box profile until a profile change records the previous one.
     */
    private GenericBaseProfileType originalBaseProfileType = BaseProfileTypes.getBoxProfileType();
    private boolean resetOriginalBaseProfileType = false;
    private String sideLabel = "A";
    private float startAngledOffsetDegree = 0;
    private float endAngledOffsetDegree = 0;
    private float originalLength;

    /**
     * checks to see if the frame has any nonsymmetrical frames in it
     */
    private boolean checkFrameForNonSymmetrical()
    {
        boolean isNonSymmetricalFrame = false;
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        if(frame != null)
        {
            isNonSymmetricalFrame = frame.checkFrameForNonSymmetrical();
        }
        return isNonSymmetricalFrame;
    }
    
    /**
     * this checks to see if any of the intersections are stick built
     * 
     */
    public boolean isStickbuiltCornerSegment()
    {
        boolean isStickBuiltSegment = false;
        AbstractIntersection startIntersection = getIntersectionForSegment(true);
        AbstractIntersection endIntersection   = getIntersectionForSegment(false);
        
        if((startIntersection != null && startIntersection.isStickBuiltIntersection()) ||
           (endIntersection   != null && endIntersection.isStickBuiltIntersection()))
        {
            isStickBuiltSegment = true;
        }
        
        return isStickBuiltSegment;
    }

	public List<EntityObject> getChildrenForReport()
	{
		return new Vector<EntityObject>(getChildrenVector());
	}
    
    /**
     * returns the handing (LH, RH, LHR, RHR)
     * 
     */
    private String getDoorTileHanding(String doorHanding, String doorSwingDirection, String wallSide)
    {
        String handing = null;
        // Any handing other than "Left Hand" (case-insensitive) is treated as right hand.
        if(doorHanding.equalsIgnoreCase("Left Hand"))
           handing = "LH";
        else 
           handing = "RH";
        
        //Reversed handing when the door swings to that side
        if(doorSwingDirection != null)
        {
            // A door swinging to "That Side" swaps the hand and appends R. For example, Left Hand
            // with That Side gives RHR, and Right Hand with That Side gives LHR.
            if(doorSwingDirection.equalsIgnoreCase("That Side"))
            {
               if(doorHanding.equalsIgnoreCase("Left Hand"))
               {
                   handing = "RHR";
               }
               else
               {
                   handing = "LHR";
               }
            }
        }
        return handing;
    }   

    /**
     * Returns whether the segment has any wired frames
     */
    public boolean isWiredHorizontally()
    {
        boolean wired = false;
        List frames = getChildrenByClass(AbstractFrame.class, true, true);
        for (Iterator iterator = frames.iterator(); iterator.hasNext();)
        {
            AbstractFrame frame = (AbstractFrame) iterator.next();
            if (frame.isWiredHorizontally())
            {
                wired = true;
                break;
            }
        }
        return wired;
    }

    public boolean isHorizontalElectricalSource()
    {
        // A horizontal electrical source must both hold a monogamy or expandable frame and have at
        // least one horizontally wired frame.
        return isPostSegment() && isWiredHorizontally();
    }

    public Set<HorizontallyWireableParent> getAdjacentWireableParents()
    {
        // A set is used so an intersection or neighbour reached twice is listed once. The
        // neighbouring segments are cast to AbstractWallSegment, so they must be of that type.
        Set<HorizontallyWireableParent> wireables = new HashSet<HorizontallyWireableParent>();
        wireables.addAll(getIntersectionsForSegment(true));

        SegmentInterface prev = getAdjacentSegment(true);
        if (prev != null)
        {
            wireables.add((AbstractWallSegment) prev);
        }

        SegmentInterface next = getAdjacentSegment(false);
        if (next != null)
        {
            wireables.add((AbstractWallSegment) next);
        }

        return wireables;
    }

    public void setElectricalPathValid(boolean valid)
    {
        // Stored as the string "true" or "false". It is read back with a default of false.
        applyChangesForAttribute("HorizontalElectricalPathValid", valid + "");
    }

    public boolean isElectricalPathValid()
    {
        return getAttributeValueAsBoolean("HorizontalElectricalPathValid", false);
    }

    public boolean isDrillingPassthru()
    {
        // A "true" flag on the segment itself decides at once. Otherwise the first frame carrying
        // "true" decides. The comparison is exact and case-sensitive, and a null attribute counts
        // as false.
        if ("true".equals(getAttributeValueAsString("Is_Drilling_Passthru")))
        {
            return true;
        }
        List frames = getChildrenByClass(AbstractFrame.class, false, true);
        for (Iterator iterator = frames.iterator(); iterator.hasNext();)
        {
            AbstractFrame frame = (AbstractFrame) iterator.next();
            if ("true".equals(frame.getAttributeValueAsString("Is_Drilling_Passthru")))
            {
                return true;
            }
        }
        return false;
    }

    public String getDrillPositionsString()
    {
        return getAttributeValueAsString("Drilling_Positions");
    }


    public Point3f getStartPoint3fForClusterElevation(ElevationClusterEntity elevCluster)
    {
    	return convertPointToWorldSpace(getBasePoint3f());
    }
    public Point3f getEndPoint3fForClusterElevation(ElevationClusterEntity elevCluster)
    {
    	// The end point is the base point moved by the segment length along its rotation, then
    	// converted to world space like the start point.
    	return convertPointToWorldSpace(MathUtilities.calculateNextPoint(getRotation(), getLength(), getBasePoint3f()));
    }	
	@Override
	public void applyChangesForAttribute(String key, String value, boolean undoable, boolean combineable, boolean fireChanges)
    {
        if (key.equals("DWL_BaseProfileType"))
        {
            // The old value must be read before super applies the new one, because that call
            // overwrites it. The original is recorded only when an old value exists and actually
            // differs, so re-applying the same value keeps the earlier original.
            String oldValue = getAttributeValueAsString("DWL_BaseProfileType");
            if (oldValue != null && !oldValue.equals(value))
            {
                setOriginalBaseProfileType(BaseProfileTypes.getBaseProfileTypeByAttribute(oldValue));
            }
        }
        else if (key.equals("DWL_Frame_Style_Name"))
        {
            // *workaround* preventing invalid style names
            value = applyChangesForFrameStyleNameAttribute(value);
        }
        super.applyChangesForAttribute(key, value, undoable, combineable, fireChanges);
    }    
    
    protected String applyChangesForFrameStyleNameAttribute(String value)
    {
        String convertedValue = FrameStyleNameValidator.convertToValidStyleName(value, FrameStyleNameValidator.DEFAULT_FRAME_STYLE_NAME_VALIDATOR); 
        // The converted name is still stored when it is the invalid marker. The user is notified
        // through a recoverable exception and no exception is thrown from here.
        if ("Invalid_Style_Name".equals(convertedValue))
        {
            String errorMsg = "<html>One or more walls in ICE have lost their style and have been marked as Invalid_Style_Name</html>";
            IceExceptionHandler.handleUserRecoverableException("Invalid_Style_Name", errorMsg, new Exception(errorMsg), true);
        }
        return convertedValue;
    }    
    public float getBaseGapDiff()
    {
        float gap = getBaseProfileType().getGap();
        float originalGap = getOriginalBaseProfileType().getGap();
        // Difference between the original and current base profile gaps, divided by 25.4 to go
        // from millimetres to inches. Example: original gap 12.7, current 6.35 gives 0.25; the
        // result is negative when the gap grew.
        return (originalGap - gap) / 25.4F;
    }

    public void setOriginalBaseProfileType(GenericBaseProfileType origBaseProfileType)
    {
        this.originalBaseProfileType = origBaseProfileType;
    }

    public void resetOriginalBaseProfile()
    {
        resetOriginalBaseProfileType = true;
    }    
    public void resetAttributeAfterClone()
    {
        // A clone takes its length from the wall set again and drops any fixed length. Its angled
        // offsets return to 0 so it starts square at both ends.
        modifyAttributeValue("DWL_UseWallsetLength", "true");
        removeAttribute("DWL_FixedSegmentLength");
        // reset angled offset
        resetStartEndAngleOffsetDegree();
    }

    @Override
    public DrawMode[] getInsertionTypes()
    {
        // Doors and post segments can only be drawn, not stamped.
        if (isDoor() || isPostSegment())
        {
            return new DrawMode[] { DrawMode.DRAW };
        }
        return new DrawMode[] { DrawMode.DRAW, DrawMode.STAMP };
    }
    public List<AbstractWallSegment> getRelatedSegments() 
    {
        List<AbstractWallSegment> relatedSegments = new LinkedList<AbstractWallSegment>();
        List<AbstractWallSet> relatedWalls = getRelatedWalls();
        AbstractWallSet myWall = getParent(AbstractWallSet.class);
        if (myWall != null) 
        {
            relatedWalls.add(myWall);
        }
        CoreWallSegment.getRelatedSegments(relatedWalls, relatedSegments);
        return relatedSegments;
    }

    private static void getRelatedSegments(List<AbstractWallSet> relatedWalls, List<AbstractWallSegment> relatedSegments) 
    {
        for (AbstractWallSet relatedWall : relatedWalls) 
        {
            // Every AbstractWallSegment under each wall set is collected in breadth-first order.
            // Results from different wall sets are appended one after another.
            TypeIterator relatedSegmentIter = new TypeIterator(relatedWall.breadthFirstEnumeration(), AbstractWallSegment.class);
            while (relatedSegmentIter.hasNext()) 
            {
                relatedSegments.add((AbstractWallSegment) relatedSegmentIter.next());
            }
        }
    }
    public Vector<AbstractWallSet> getRelatedWalls()
    {
        Vector<AbstractWallSet> relatedWalls = new Vector<AbstractWallSet>();
        fillRelatedWalls(relatedWalls);
        return relatedWalls;
    }
    private void fillRelatedWalls(Vector<AbstractWallSet> relatedWalls)
    {
    	AbstractWallSet myWall = getParent(AbstractWallSet.class);
    	GeneralSnapSet parentSnapSet = getParent(GeneralSnapSet.class);   		
    	if (myWall != null && parentSnapSet != null)
    	{
	    	for (AbstractIntersection i : parentSnapSet.getIntersectionsForWall(myWall))
	    	{
	    		addWallsFromIntersection(i, relatedWalls);
	    	}
	    	// Walls are copied into an array first, because addWallsFromIntersection appends to
	    	// relatedWalls while this loop runs. Walls added during this pass are not expanded
	    	// again, so the search reaches only one hop past the intersections of this segment's
	    	// own wall.
	    	AbstractWallSet[] relatedWallsArray = new AbstractWallSet[relatedWalls.size()];
			relatedWalls.copyInto(relatedWallsArray);
			for (AbstractWallSet w : relatedWallsArray)
	        {
	        	if (w != myWall)
	        	{
			    	for (AbstractIntersection i : parentSnapSet.getIntersectionsForWall(w))
			    	{
			    		// Squared distances are compared against 40*40 to avoid a square root, in
			    		// the same units as the segment length.
			    		if (getDistanceSqFromIntersectionToSegment(i, this) < 40*40) //within 40 of either segment end
			    		{
			    			addWallsFromIntersection(i, relatedWalls);
			    		}
		    		}
	        	}
	        }
    	}
    }
	private void addWallsFromIntersection(AbstractIntersection intersection, Vector<AbstractWallSet> relatedWalls)
	{
		if (intersection != null)
		{
			for (AbstractIntersectionArm arm : intersection.getAbstractArmVector())
			{
				AbstractSubWall subWall = arm.getSubWall();
				if (subWall != null)
				{
					AbstractWallSet parent = subWall.getParentWallSet();
					GeneralSnapSet parentSnapSet = getParent(GeneralSnapSet.class);   		
					// The contains check keeps each wall set in the list once, even when several
					// arms or intersections lead to it.
					if (parent != null && parentSnapSet != null && !relatedWalls.contains(parent))
					{
						relatedWalls.add(parent);
					}
				}
			}
		}
	}
    /**
     * The segment runs along its local x axis. The local origin and (length, 0, 0) are mapped to
     * world space, and the smaller squared distance from the intersection to either end is
     * returned.
     */
    private float getDistanceSqFromIntersectionToSegment(AbstractIntersection i, AbstractWallSegment segment)
    {
    	Point3f segStart = new Point3f(0, 0, 0);
    	segment.getEntWorldSpaceMatrix().transform(segStart);
    	Point3f segEnd = new Point3f(segment.getLength(), 0, 0);
    	segment.getEntWorldSpaceMatrix().transform(segEnd);
    	return Math.min(i.getBasePoint3f().distanceSquared(segStart), i.getBasePoint3f().distanceSquared(segEnd));
    }
    public boolean isPostSegment()
    {
        boolean postSegment = false;
        TypeIterator<AbstractFrame> iter = new TypeIterator<AbstractFrame>(getBreadthFirstEnumerationIterator(), new AbstractFrameFilter());
        while (iter.hasNext())
        {
            AbstractFrame fs = iter.next();
            if (fs.isMonogamy() || fs.isExpandable())
            {
                postSegment = true;
                break;
            }
        }
        return postSegment;
    }    
    public Vector<ElectricalWallBoxInterface> getWallBoxesWithinBounds()
    {
        Vector<ElectricalWallBoxInterface> wallBoxesWithinBounds = new Vector<ElectricalWallBoxInterface>();
        AbstractSubWall subWall = getParent(AbstractSubWall.class);
        Point3f myStartPoint = getBasePoint3f();
        Point3f myEndPoint = getEndPoint();
        for (ElectricalWallBoxInterface ewbi : subWall.getAllElectricalBoxes())
        {
        	//TODO - make this more general, or even sensitive to all frames at location, and avoid crossing ewbis.
        	Point3f ewbiPoint = ewbi.getBasePoint3f();
    		// Only the x coordinates are compared, with strict bounds, so a box exactly at the
    		// start or end x is excluded. When the end x is not greater than the start x, no box
    		// matches.
    		if (myStartPoint.x < ewbiPoint.x && ewbiPoint.x < myEndPoint.x)
    		{
    			wallBoxesWithinBounds.add(ewbi);
    		}
        }
        return wallBoxesWithinBounds;
    }
    public int getIntersectingSide(boolean start)
    {
    	return -1;
    }

    public SegmentInterface getOppositeSegmentFromIntersection(boolean priority)
    {
        SegmentInterface oppositeSeg = null;
    	AbstractIntersection intersection = getIntersectionForSegment(priority);
    	// Only intersection type 2 is considered. If several arms carry a segment other than this
    	// one, the last arm visited wins; otherwise the result is null.
    	if (intersection != null && intersection.getIntersectionType() == 2)
        {
            for (AbstractIntersectionArm arm : intersection.getAbstractArmVector())
            {
                AbstractWallSegment otherSeg = arm.getSegment();
                if (otherSeg != null && !otherSeg.equals(this))
                {
                    oppositeSeg = otherSeg;
                }
            }
        }
        return oppositeSeg;
    }
    public boolean isRegularWall()
    {
        return false;
    }

	@Override
	public boolean isAngledFaceMountSegment()
	{
		return isDemountableStackFaceMountOrSimpleFaceMount() && isAngledSegment();
	}
	/*
	 * return true if every frame is face mount
	 */
	private boolean isDemountableStackFaceMountOrSimpleFaceMount()
	{
		// Stops at the first frame that is not face mount. With no frames at all, the result is
		// false.
		boolean isDemounable = false;
		for (AbstractFrame abstractFrame : getFrames())
		{
			isDemounable = abstractFrame.isFaceMount();
			if (!isDemounable)
			{
				break;
			}
		}
		return isDemounable;
	}

	public boolean isAngledSegment()
	{
		return isAngledAtStart() || isAngledAtEnd();
	}

	@Override
	public boolean isAngledAtStart()
	{
		// A start offset within 0.001 degrees of zero counts as not angled.
		return !MathUtilities.isSameFloat(0, getStartAngleOffset(), 0.001f);
	}

	@Override
	public boolean isAngledAtEnd()
	{
		// A end offset within 0.001 degrees of zero counts as not angled.
		return !MathUtilities.isSameFloat(0, getEndAngleOffset(), 0.001f);
	}
	
    @Override
    public float getStartAngleOffset()
    {
    	return getStartAngledOffsetDegree();
    }
    @Override
    public float getEndAngleOffset()
    {
    	return getEndAngledOffsetDegree();
    }	
	@Override
	public float getStartAngleOffsetInRadian() {
		return (float) Math.toRadians(getStartAngleOffset());
	}
	@Override
	public float getEndAngleOffsetInRadian() {
		return (float) Math.toRadians(getEndAngleOffset());
	}
    private float getAngledWallPivotPointZOffset(boolean isStart)
    {
    	float pivotPointZOffset = 0;
    	AbstractIntersection intersection = getIntersectionForSegment(isStart);
    	if (intersection != null)
    	{
    		// The intersection's pivot z offset is converted from millimetres to inches. With no
    		// intersection at that end, the offset is 0.
    		pivotPointZOffset = MeasurementUtility.mmToInch(intersection.getAngledWallPivotPointZOffset());
    	}
    	return pivotPointZOffset;
    }

    private float getStartAngledOffsetDegree()
	{
		return startAngledOffsetDegree;
	}

	public void setStartAngledOffsetDegree(float startAngledOffsetDegree)
	{
		this.startAngledOffsetDegree = startAngledOffsetDegree;
	}

	private float getEndAngledOffsetDegree()
	{
		return endAngledOffsetDegree;
	}

	public void setEndAngledOffsetDegree(float endAngledOffsetDegree)
	{
		this.endAngledOffsetDegree = endAngledOffsetDegree;
	}

	private void resetStartEndAngleOffsetDegree()
	{
		setStartAngledOffsetDegree(0);
		setEndAngledOffsetDegree(0);
	}
	@Override
	public InstawallMode getInstawallMode()
	{
		InstawallMode instawallMode = InstawallMode.YES;
		// Doors, monogamy frames and expandable frames all turn Instawall off. Every other segment
		// gets YES.
		if (isDoor())
		{
			instawallMode = InstawallMode.NO;
		}
		else if (isFrameMonogamy())
		{
			instawallMode = InstawallMode.NO;
		}
		else if (isFrameExpandable())
		{
			instawallMode = InstawallMode.NO;
		}
		return instawallMode;
	}
	@Override
	public float getRequiredDoorWidth() {
		// A double door needs 78.125 and a single door needs 40.
		return isDoubleDoor() ? 78.125f : 40;
	}
	@Override
	public List<HorizontallyWireable> getWireables() {
		List<HorizontallyWireable> wireables = getChildrenByClass(HorizontallyWireable.class, true, true);
		return wireables;
	}
	@Override
	public String getHorizontalDrillHeights() {
		return getAttributeValueAsString("Drilling_Positions", "");
	}
	@Override
	public void setHorizontalDrillHeights(String s) {
		applyChangesForAttribute("Drilling_Positions", s);
	}
	@Override
	public Set<Float> getDesiredHorizontalDrillHeight() {
		// The base profile type fills this set with its drill heights. An empty set means that
		// profile adds none.
		Set set = new HashSet<Float>();
		GenericBaseProfileType baseProfileType = getBaseProfileType();
		baseProfileType.addDrillHeight(set);
		return set;
	}
	@Override
	public void setSideLabel(String label) {
		sideLabel = label;
	}
	@Override
	public void setOriginalLength(float length) {
		this.originalLength = length;
	}
	@Override
	public boolean isButtHingeDoor() {
		return false;
	}
}
