package net.dalmedex.icecore.basemodule.baseclasses;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.canvas2d.Ice2DILineNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.DetailEntity;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.SolvePreviewILine;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.ILineSnapPoint;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.TypeIterator;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.PanelStylePastable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineWorksurfaceInterface;
import net.dalmedex.industry.electrical.PowerIntentHostable;

public class BasicILine extends AbstractILine 
implements SnappableEntityInterface, Hostable, Measureable, InfoPaintable, ElevationPaintable, PlanDetailPaintable,
           SnappableILine, AutoDimensionable, ILineInterface, BasicAttributeGrippable, PanelStylePastable, PowerIntentHostable {
	
    // the geometry of this object
    protected Point3fWithUndo startPoint = new Point3fWithUndo(0,0,0);
    protected Point3fWithUndo endPoint = new Point3fWithUndo(0,0,0);
    protected ILine iLine = new SolvePreviewILine();
    
    protected Ice2DILineNode paintableILineNode;
    
    protected ArrayList worldSpaceSnappingEdges;
    protected ArrayList worldSpaceSnappingPoints;
    
    private ArrayList<Point3f> iLineWorksurfaceCornersWS = null;
	
    /**
     * Requires worldSpaceSnappingPoints to hold at least six ILineSnapPoints (start, end, start
     * top, start bottom, end top, end bottom) at indices 0 to 5, and worldSpaceSnappingEdges to
     * hold three edges. Segment points and up to four worksurface corner points are appended after
     * those six.
     */
    protected void updateSnappingPoint () {
    	ILineSnapPoint startSnap = (ILineSnapPoint)worldSpaceSnappingPoints.get(0); // start
    	ILineSnapPoint endSnap =   (ILineSnapPoint)worldSpaceSnappingPoints.get(1); // end
    	ILineSnapPoint startTopSnap = (ILineSnapPoint)worldSpaceSnappingPoints.get(2);
    	ILineSnapPoint startBottomSnap = (ILineSnapPoint)worldSpaceSnappingPoints.get(3);
    	ILineSnapPoint endTopSnap = (ILineSnapPoint)worldSpaceSnappingPoints.get(4);
    	ILineSnapPoint endBottomSnap = (ILineSnapPoint)worldSpaceSnappingPoints.get(5);

    	SegmentBase startSegment = getSegmentAt (getStartPoint3f());
    	SegmentBase endSegment	 = getSegmentAt (getEndPoint3f());
    	
    	
    	// start/end x positions along the line, taken from the segments at the ends when present
    	float startX = 0;
    	float endX = getXDimension();
    	float actualStartX = 0;
    	float actualEndX   = getXDimension();
    	
    	if (startSegment != null) {
    		actualStartX = getStartSegmentX(startSegment);
    		// Within three decimals of zero, the snap position is pinned to exactly 0.
    		// actualStartX still keeps the segment's own value for the top and bottom points
    		// below.
    		if (MathUtilities.isSameFloat(actualStartX, 0.0f, 3)) {
    			startX = 0; // snap point should never extend beyond baseplane origin.
    		} else {
    			startX = actualStartX;
    		}
    	}
    	if (endSegment != null) {
    		actualEndX = getEndSegmentX(endSegment);
    		// Same pinning at the far end: near-equal values are replaced by exactly
    		// getXDimension().
    		if (MathUtilities.isSameFloat (actualEndX, this.getXDimension(), 3)) {
    			endX = this.getXDimension ();
    		} else {
    			endX = actualEndX;    			
    		}
    	}
    	
    	updateSnappingPointFromSegments();
    
    	// Top and bottom end points sit getSnappingOffset() beyond each end and the start/end snap
    	// offset either side of the line. With the default offset of 0 they lie exactly at
    	// actualStartX and actualEndX.
    	Point3f startTopPoint = new Point3f (actualStartX-getSnappingOffset(), getStartSnapOffset(), 0);
    	Point3f startBottomPoint = new Point3f (actualStartX - getSnappingOffset(), -getStartSnapOffset(), 0);
    	Point3f endTopPoint = new Point3f (actualEndX+getSnappingOffset(), getEndSnapOffset(), 0);
    	Point3f endBottomPoint = new Point3f (actualEndX+getSnappingOffset(), -getEndSnapOffset(), 0);
    	
    	// local snap points
    	startSnap.setLocalPoint (new Point3f(-this.getXDimension()*0.5f, 0, 0));
    	// Start and end are placed symmetrically about the local origin, for example X dimension
    	// 120 gives -60 and +60.
    	endSnap.setLocalPoint (new Point3f (this.getXDimension()*0.5f, 0, 0));
    	startTopSnap.setLocalPoint (new Point3f(startTopPoint));
    	startBottomSnap.setLocalPoint (new Point3f(startBottomPoint));
    	endTopSnap.setLocalPoint (new Point3f(endTopPoint));
    	endBottomSnap.setLocalPoint (new Point3f(endBottomPoint));
    	
    	// world space snapping points
    	Point3f startPtWS = startPoint.getCopyPoint();
    	Point3f endPtWS = 	endPoint.getCopyPoint();
    	Point3f startTopPointWS = new Point3f(startTopPoint);
    	Point3f startBottomPointWS = new Point3f(startBottomPoint);
    	Point3f endTopPointWS = new Point3f(endTopPoint);
    	Point3f endBottomPointWS = new Point3f(endBottomPoint);
    	
    	getEntWorldSpaceMatrix().transform(startTopPointWS);
    	getEntWorldSpaceMatrix().transform(startBottomPointWS);
    	getEntWorldSpaceMatrix().transform(endTopPointWS);
    	getEntWorldSpaceMatrix().transform(endBottomPointWS);
    	
    	startSnap.setWorldPoint (startPtWS);
    	endSnap.setWorldPoint (endPtWS);
    	startTopSnap.setWorldPoint (startTopPointWS);
    	startBottomSnap.setWorldPoint (startBottomPointWS);
    	endTopSnap.setWorldPoint	(endTopPointWS);
    	endBottomSnap.setWorldPoint (endBottomPointWS);

    	startSnap.setOwner (this);
    	endSnap.setOwner (this);
    	startTopSnap.setOwner (this);
    	startBottomSnap.setOwner (this);
    	endTopSnap.setOwner (this);
    	endBottomSnap.setOwner (this);

    	startSnap.setFree (true);
    	endSnap.setFree (true);
    	startTopSnap.setFree (true);
    	startBottomSnap.setFree (true);
    	endTopSnap.setFree (true);
    	endBottomSnap.setFree (true);

    	// now add the 4 WORKSURFACE snap points.
    	// requires some local space conversions...
    	
    	ILineSnapPoint wsTopA = new ILineSnapPoint ("R1", new Point3f (0,0,0), "BI.RP.1");
    	ILineSnapPoint wsTopB = new ILineSnapPoint ("R1", new Point3f (0,0,0), "BI.RP.1");
    	ILineSnapPoint wsBottomA = new ILineSnapPoint ("R1", new Point3f (0,0,0), "BI.RP.1");
    	ILineSnapPoint wsBottomB = new ILineSnapPoint ("R1", new Point3f (0,0,0), "BI.RP.1");
    	
    	// top points are always in positive y, bottom points in negative-y
    	float seaWallConst = 24f;
    	Point3f topWorksurfaceALocal = new Point3f (actualStartX, seaWallConst, 0);
    	Point3f bottomWorksurfaceALocal = new Point3f (actualStartX, -seaWallConst, 0);
    	Point3f topWorksurfaceBLocal = new Point3f (actualEndX, seaWallConst, 0);
    	Point3f bottomWorksurfaceBLocal = new Point3f (actualEndX, -seaWallConst, 0);
    	
    	getEntWorldSpaceMatrix().transform(topWorksurfaceALocal);
    	getEntWorldSpaceMatrix().transform(bottomWorksurfaceALocal);
    	getEntWorldSpaceMatrix().transform(topWorksurfaceBLocal);
    	getEntWorldSpaceMatrix().transform(bottomWorksurfaceBLocal);
    	
    	// depths of the corner points: worksurface depth plus half the panel depth
    	float iLineWidth = getPanelDepthForPanels()/2;

    	// Side B gives the positive-y (top) corners and side A the negative-y (bottom) ones; true
    	// asks for the start end. For example, a worksurface depth of 24 with a panel depth of 3
    	// gives 24 + 1.5 = 25.5.
    	float topASnapPointDepth = this.findWorksurfaceDepthAt(ILineSide.B, true)+iLineWidth;
    	float bottomASnapPointDepth = this.findWorksurfaceDepthAt(ILineSide.A, true)+iLineWidth;
    	float topBSnapPointDepth = this.findWorksurfaceDepthAt(ILineSide.B, false)+iLineWidth;
    	float bottomBSnapPointDepth = this.findWorksurfaceDepthAt(ILineSide.A, false)+iLineWidth;
    	
    	Point3f topASnapPoint = new Point3f (startX, topASnapPointDepth, 0);
    	Point3f bottomASnapPoint = new Point3f (startX, -bottomASnapPointDepth, 0);
    	Point3f topBSnapPoint = new Point3f (endX, topBSnapPointDepth, 0);
    	Point3f bottomBSnapPoint = new Point3f (endX, -bottomBSnapPointDepth, 0);
    	
    	getEntWorldSpaceMatrix().transform(topASnapPoint);
    	getEntWorldSpaceMatrix().transform(bottomASnapPoint);
    	getEntWorldSpaceMatrix().transform(topBSnapPoint);
    	getEntWorldSpaceMatrix().transform(bottomBSnapPoint);
    	
    	// wsTopB carries the side-A start corner and wsBottomA the side-B end corner. The blocks
    	// below append them in that same crossed order.
    	wsTopA.setWorldPoint (topASnapPoint);
    	wsTopB.setWorldPoint (bottomASnapPoint);
    	wsBottomA.setWorldPoint (topBSnapPoint);
    	wsBottomB.setWorldPoint (bottomBSnapPoint);
    	
    	wsTopA.setOwner (this);
    	wsTopB.setOwner (this);
    	wsBottomA.setOwner (this);
    	wsBottomB.setOwner (this);
    	
    	wsTopA.setFree (true);
    	wsTopB.setFree (true);
    	wsBottomA.setFree (true);
    	wsBottomB.setFree (true);
    	
    	// Rebuilt from scratch on every call, so it only holds corners from the latest update.
    	iLineWorksurfaceCornersWS = new ArrayList<Point3f>();
    	
    	Point3f cornerPt = null;
    	// A corner snap point is added only when its depth is not within 2.5 of zero. It moves
    	// onto another iLine if one projects within 2.5. It is recorded as a worksurface corner
    	// only when its depth exceeds 4, and the recorded point is the unmoved one.
    	if (!MathUtilities.isSameFloat(topASnapPointDepth, 0.0f, 2.5f)) {
    		cornerPt = anyILineInRange (topASnapPoint, 2.5f);
    	
    		if (cornerPt!=null) wsTopA.setWorldPoint (cornerPt);
    		if (topASnapPoint != null && topASnapPointDepth > 4) iLineWorksurfaceCornersWS.add(new Point3f (topASnapPoint));
    		worldSpaceSnappingPoints.add (wsTopA);
    	}
    	
    	if (!MathUtilities.isSameFloat(bottomASnapPointDepth, 0.0f, 2.5f)) {
    		cornerPt = anyILineInRange (bottomASnapPoint, 2.5f);
    		if (cornerPt!=null) wsTopB.setWorldPoint (cornerPt);
    		if (bottomASnapPoint != null && bottomASnapPointDepth > 4) iLineWorksurfaceCornersWS.add(new Point3f (bottomASnapPoint));
    		worldSpaceSnappingPoints.add (wsTopB);
    	}
    	
    	if (!MathUtilities.isSameFloat(topBSnapPointDepth, 0.0f, 2.5f)) {
    		cornerPt = anyILineInRange (topBSnapPoint, 2.5f);
    		if (cornerPt!=null) wsBottomA.setWorldPoint (cornerPt);
    		if (topBSnapPoint != null && topBSnapPointDepth > 4) iLineWorksurfaceCornersWS.add(new Point3f (topBSnapPoint));
    		worldSpaceSnappingPoints.add (wsBottomA);
    	}
    	
    	if (!MathUtilities.isSameFloat(bottomBSnapPointDepth, 0.0f, 2.5f)) {
    		cornerPt = anyILineInRange (bottomBSnapPoint, 2.5f);
    	
    		if (cornerPt!=null) wsBottomB.setWorldPoint (cornerPt);
    		if (bottomBSnapPoint != null && bottomBSnapPointDepth > 4) iLineWorksurfaceCornersWS.add(new Point3f (bottomBSnapPoint));
    		worldSpaceSnappingPoints.add (wsBottomB);
    	}
    	
    	// set the priorities of the start/end snap points from any incident intersections.
    	
    	if (startSnap != null) startSnap.setPriorityBasedOnIntersection (getStartIntersection());
    	if (endSnap != null)   endSnap.setPriorityBasedOnIntersection(getEndIntersection());

    	updateSnapEdges (startSnap, endSnap, startTopSnap, startBottomSnap, endTopSnap, endBottomSnap );
    }
    
    /**
     * Adds a snap point for each descendant segment whose base point lies on the line (local y
     * within 0.02) and is not within 10 units of any iLine end point.
     */
    protected void updateSnappingPointFromSegments () {

    	Iterator children = new EnumerationIterator (this.breadthFirstEnumeration());
    	while (children.hasNext()) {
    		EntityObject child = (EntityObject)children.next();
    		if (child instanceof SegmentBase) {
    			Point3f basePt = MathUtilities.convertSpaces (new Point3f(), child, this);
    			Point3f basePtWS = new Point3f (basePt);
    			getEntWorldSpaceMatrix().transform (basePtWS);
    			if (MathUtilities.isSameFloat(basePt.y, 0.0f, 0.02f) && !this.anyILinePtClose(basePtWS)) {
    				ILineSnapPoint snap = new ILineSnapPoint ("S1", new Point3f(0,0,0), "SG.SP.1");
    				// The local point must be stored before basePt is transformed in place;
    				// swapping these lines would record world coordinates as the local point.
    				snap.setLocalPoint (basePt);
    				getEntWorldSpaceMatrix().transform(basePt);
	    			snap.setWorldPoint (basePt);
	    			snap.setOwner (this);
	    			snap.setFree (true);
	    			worldSpaceSnappingPoints.add (snap);
    			}
    		}
    	}
    }
    
    /**
     * Distance the top and bottom end snap points reach past the line ends; 0 here, open to
     * override.
     */
    protected float getSnappingOffset () {
    	float defaultVal = 0.0f;
    	
    	return defaultVal;
    }
    
    /**
     * The comparison is strict, so an end point exactly 10 units away does not count. A missing
     * snap set gives false.
     */
    public boolean anyILinePtClose (Point3f basePoint) {
    	 // true if any iLine in the snap set has an end point near basePoint
        GeneralSnapSet snapSet = getGeneralSnapSet();
        
        if (snapSet != null) {
        	Iterator sets = snapSet.getAllILines().iterator();
            while (sets.hasNext ()) {
            	ILineInterface wall = (ILineInterface) sets.next ();
            	if (wall.getILine ().getStartPoint ().distance (basePoint) < 10.0f ||
            		wall.getILine().getEndPoint().distance (basePoint) < 10.0f) {
            		return true;
            	}
            }
        }
        
        return false;
    }
    
    /**
     * Comparison is done in plan: all z values are flattened to 0 first. The first iLine in
     * iteration order within range wins, not the nearest one. Returns null when none qualifies.
     */
    public Point3f anyILineInRange (Point3f basePoint, float range) {
    	 // returns the first iLine projection of basePoint that lies within range.
        GeneralSnapSet snapSet = getGeneralSnapSet ();
        
        Iterator sets = snapSet.getAllILines().iterator ();
        while (sets.hasNext ()) {
        	ILineInterface test = (ILineInterface)sets.next ();
        	Point3f startFlat = new Point3f (test.getStartPoint3f());
        	Point3f endFlat = new Point3f (test.getEndPoint3f());
        	Point3f ptFlat = new Point3f (basePoint);
        	startFlat.z = 0f; endFlat.z = 0f; ptFlat.z = 0f;
        	
        	Point3f pt = MathUtilities.calculatePointNormalProjection3D (startFlat, endFlat, ptFlat);
        	if (pt != null) {
        		if (pt.distance (ptFlat) < range) {
        			return pt;
        		}
        	}
        }
        
        return null;
    }
    
    @Override
    public void printDebugInfo() {
    	super.printDebugInfo();
    	ILineSnapPoint startSnap = (ILineSnapPoint)worldSpaceSnappingPoints.get(0); // start
    	ILineSnapPoint endSnap =   (ILineSnapPoint)worldSpaceSnappingPoints.get(1); // end
    	ILineSnapPoint startTopSnap = (ILineSnapPoint)worldSpaceSnappingPoints.get(2);
    	ILineSnapPoint startBottomSnap = (ILineSnapPoint)worldSpaceSnappingPoints.get(3);
    	ILineSnapPoint endTopSnap = (ILineSnapPoint)worldSpaceSnappingPoints.get(4);
    	ILineSnapPoint endBottomSnap = (ILineSnapPoint)worldSpaceSnappingPoints.get(5);
    }
    
    /**
     * Edge 0 joins start to end and edge 1 top start to top end. Edge 2 runs the other way, from
     * bottom end back to bottom start.
     */
    protected void updateSnapEdges (ILineSnapPoint startSnap, ILineSnapPoint endSnap, ILineSnapPoint startTopSnap,
    									ILineSnapPoint startBottomSnap, ILineSnapPoint endTopSnap, ILineSnapPoint endBottomSnap ) {
    	((SnappingEdge)worldSpaceSnappingEdges.get(0)).setStartPoint (startSnap);
    	((SnappingEdge)worldSpaceSnappingEdges.get(0)).setEndPoint (endSnap);
    	((SnappingEdge)worldSpaceSnappingEdges.get(0)).setOwner (this);
    	((SnappingEdge)worldSpaceSnappingEdges.get(1)).setStartPoint (startTopSnap);
    	((SnappingEdge)worldSpaceSnappingEdges.get(1)).setEndPoint (endTopSnap);
    	((SnappingEdge)worldSpaceSnappingEdges.get(1)).setOwner (this);
    	((SnappingEdge)worldSpaceSnappingEdges.get(2)).setStartPoint (endBottomSnap);
    	((SnappingEdge)worldSpaceSnappingEdges.get(2)).setEndPoint (startBottomSnap);
    	((SnappingEdge)worldSpaceSnappingEdges.get(2)).setOwner (this);

    }
    
    
    /*
     * Hostable
     */

    @Override
    public boolean isHost(Snappable snapA, Snappable snapB) {
        // This line always reports itself as host, regardless of the two snappables.
        return true;
    }

    @Override
    public Hostable findHost(Snappable snapA, Snappable snapB) {
        return this;
    }

    @Override
    public void mergeSnappables(Snappable snapFather, Snappable snapSon, boolean priorityOverFather) {
        ((EntityObject)snapFather).getGeneralSnapSet().mergeSnapSets(((EntityObject)snapSon).getGeneralSnapSet());

    }
    
    /*
     * Snappable Entity
     */
    @Override
    public Vector getSnappableChildren() {
        // The line is its only snappable child.
        Vector result = new Vector();
        result.add(this);
        return result;
    }
    
    @Override
    public Vector getWorldSnapPointsAndEdges() {
        Vector result = new Vector();
        result.addAll(getWorldSnapData().getWorldSnappingPoints());
        result.addAll(getWorldSnapData().getWorldSnappingEdges());
        return result;
    }
    
    /**
     * The first sub-iLine that reports a segment decides the result. Any finite distance is below
     * Float.MAX_VALUE, so the loop breaks there. Returns null when no sub-iLine has a segment at
     * basePt.
     */
    public SegmentBase getSegmentAt (Point3f basePt) {
    	
    	SegmentBase result = null;
    	float shortestDistance = Float.MAX_VALUE;
    	Iterator subILines = this.getSubWallILines().iterator();
    	while (subILines.hasNext ()) {
    		SubILineInterface silCheck = (SubILineInterface)subILines.next ();
    		
    		Point3f start = new Point3f ();
    		Point3f end = new Point3f ();
    		silCheck.convertPointToWorldSpace (start);
    		silCheck.convertPointToWorldSpace (end);
    		
    		SegmentBase checkSegment = silCheck.getSegmentAt (basePt);
    		
    		if (checkSegment == null) {
    			continue;
    		} else if (checkSegment.getBasePointWorldSpace().distance (basePt) < shortestDistance) {
    			shortestDistance = checkSegment.getBasePointWorldSpace().distance (basePt);
    			result = checkSegment;
    			break;
    		} else if (checkSegment.contains (basePt)) {
    			result = checkSegment;
    			break;
    		}
    		
    	}
    	
    	return result;
    	
    }
    
    /**
     * Same search as getSegmentAt, but over worksurface sub-iLines.
     */
    public SegmentBase getWorksurfaceSegmentAt (Point3f basePt) {
    	
    	SegmentBase result = null;
    	float shortestDistance = Float.MAX_VALUE;
    	Iterator subILines = this.getWorksurfaceSubILines().iterator();
    	while (subILines.hasNext ()) {
    		SubILineWorksurfaceInterface silCheck = (SubILineWorksurfaceInterface)subILines.next ();
    		
    		Point3f start = new Point3f ();
    		Point3f end = new Point3f ();
    		silCheck.convertPointToWorldSpace (start);
    		silCheck.convertPointToWorldSpace (end);
    		
    		SegmentBase checkSegment = silCheck.getSegmentAt (basePt);
    		
    		if (checkSegment == null) {
    			continue;
    		} else if (checkSegment.getBasePointWorldSpace().distance (basePt) < shortestDistance) {
    			shortestDistance = checkSegment.getBasePointWorldSpace().distance (basePt);
    			result = checkSegment;
    			break;
    		} else if (checkSegment.contains (basePt)) {
    			result = checkSegment;
    			break;
    		}
    		
    	}
    	
    	return result;
    	
    }
    
    public Ice2DILineNode getPaintableILineNode() {
        return paintableILineNode;
    }

    @Override
    public Ice2DNode getIce2DNode() {
        return paintableILineNode;
    }
    
    // basic paintable interfaces
    @Override
    public Iterator<ElevationEntity> getElevations() {
        return new TypeIterator<ElevationEntity>(getChildren(),ElevationEntity.class);
    }
    
    @Override
	public void translateBasePoint(float x, float y, float z, boolean byParent) {
        // Only x and y of the end points move; their z is kept. The z offset is passed on to the
        // moved children only.
        setStartPoint(getStartPoint3f().x + x,getStartPoint3f().y + y,getStartPoint3f().z,byParent,true,true);
        setEndPoint(getEndPoint3f().x + x,getEndPoint3f().y + y,getEndPoint3f().z,byParent,true,true);
        setModified(true);

        Iterator derivedILineIterator = getChildren();
        while (derivedILineIterator.hasNext()) {
            EntityObject next = (EntityObject)derivedILineIterator.next();
            // A detail child moves with the line only when it is selected, when the solution is
            // loading, or when it is in a typical solution and marked to keep.
            if (next instanceof DetailEntity && 
                    (((DetailEntity)next).isSelected() || 
                            (getSolution()!= null && getSolution().isLoading()) ||
                            ((DetailEntity)next).IsInTypicalSolutionAndWantKeep())) {
            	((DetailEntity)next).translateBasePoint(x,y,z,byParent);
            }
        }
    }

	@Override
	public void changeRotation(float rotation, Point3f basePoint) {
		// Read before the end points change, so that the intersection rotation below gets the true
		// change in the line's direction.
		float originalRotation = getRotationWorldSpace();
		Point3f originalStart = new Point3f( getStartPoint3f() );
		Point3f originalEnd   = new Point3f( getEndPoint3f() );
		// Each end point is rotated about basePoint by keeping its distance and adding rotation to
		// its angle.
		float startRotation = MathUtilities.calculateRotation(basePoint, originalStart) + rotation;
		float endRotation   = MathUtilities.calculateRotation(basePoint, originalEnd) + rotation;
		float oldStartLength = MathUtilities.calculateLength(basePoint, originalStart);
		float oldEndLength	 = MathUtilities.calculateLength(basePoint, originalEnd);
		
		Point3f newStart	 = MathUtilities.calculateNextPoint(startRotation, oldStartLength, basePoint);
		Point3f newEnd		 = MathUtilities.calculateNextPoint(endRotation, oldEndLength, basePoint);
		float newRotation 	= MathUtilities.calculateRotation(newStart, newEnd);
		
		// Intersections are turned before the end points are set.
		rotateStartAndEndIntersections(newRotation-originalRotation);

		this.setStartPoint(newStart.x, newStart.y, newStart.z);
		this.setEndPoint  (newEnd.x,   newEnd.y,   newEnd.z);
	}
	
	protected void rotateStartAndEndIntersections(float deltaRotation) {
		
		// Changes within 0.01 of zero leave the intersections untouched.
		if (!MathUtilities.isSameFloat(deltaRotation, 0.0f, 0.01f)) {
		
			GeneralIntersectionInterface intersection = getStartIntersection(); 
			
			// Only intersections of type 1 are turned, together with their arms.
			if (intersection != null && intersection.getIntersectionType() == 1) {
	
				float newRotation = intersection.getRotationWorldSpace() + deltaRotation;
			    intersection.setRotation(newRotation);
				intersection.changeArmRotations(deltaRotation);
			}
			
			intersection = getEndIntersection();
			
			if (intersection != null && intersection.getIntersectionType() == 1) {
	
				float newRotation = intersection.getRotationWorldSpace() + deltaRotation;
			    intersection.setRotation(newRotation);
				intersection.changeArmRotations(deltaRotation);
			}
		}
	}
	
	@Override
	public void changeRotationOfChildren(float rotation, Point3f basePoint ) {
	}
	
	@Override
	public void getExtremePoints(float[] extremePoints) {
		// The line's own extents go in first; the children then extend the same array.
		iLine.getExtremePoints(extremePoints);
		getExtremePointsChildren(extremePoints);
	}

	@Override
	public void cutFromTree() {
        super.cutFromTree();
	}
}
