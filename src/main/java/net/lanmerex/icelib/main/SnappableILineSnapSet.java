package net.lanmerex.icelib.main;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.snapping.ILinePointToLineSnappingRule;
import net.lanmerex.icelib.main.snapping.ILinePointToPointSnappingRule;
import net.lanmerex.icelib.main.snapping.ILineSnapPoint;
import net.lanmerex.icelib.main.snapping.SnapKey;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.SnapTransformData;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.lanmerex.icelib.main.snapping.SnappingEntity;
import net.lanmerex.icelib.main.snapping.SnappingRule;
import net.lanmerex.icelib.main.snapping.WorldSnappingData;
import net.lanmerex.icelib.undo.iceobjects.VectorChildrenWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.industry.walls.AbstractWallSet;

/**
 * A holder for a set of SnappableILines.	 
 */

public class SnappableILineSnapSet extends SnapSetEntity
{
	
	/**
	 * Bounds start inverted so the first ILine point visited replaces all four extremes.
	 */
	private float maxX = -Float.MAX_VALUE;
	private float maxY = -Float.MAX_VALUE;
	private float minX = Float.MAX_VALUE;
	private float minY = Float.MAX_VALUE;
	private Rectangle2D.Float realBounds = new Rectangle2D.Float();
	private ArrayList iLineChildren = new ArrayList();
	private ArrayList currentColliders = new ArrayList();

	private Vector targetSnappableILineSnapSets = new Vector();
	private Vector targetWallSnapSets = new Vector();
	private ArrayList bestSecondarySnappingTransforms  =new ArrayList();
	private static ArrayList allAvailableDistinctRules  =new ArrayList();

public SnappableILineSnapSet(String a_id, TypeObject a_type)
{
	// a_type must be non-null, since its default option is read before the other constructor runs.
	this(a_id, a_type, a_type.getDefaultOption());

}


public SnappableILineSnapSet(String a_id, TypeObject a_type, OptionObject opt)
{
	super(a_id, a_type, opt);
	((VectorChildrenWithUndo)this.children).setDebugName("SLSS");
}



public SnappableILineSnapSet buildClone(SnappableILineSnapSet newET)
{
	super.buildClone(newET);
	
	return (newET);
}


public Object clone()
{
	SnappableILineSnapSet newET = new SnappableILineSnapSet(getId(), currentType, currentOption);

	buildClone(newET);
	
	return (newET);
}



public void propagateTransform(SnapTransformData std)
{

	// Every snappable child receives the same transform object.
	for (SnappableEntityInterface sei : (Vector<SnappableEntityInterface>)snappableChildren) {
		sei.setSnapTrans(std);
	}
}


public void setRealBounds()
{
	updateBounds();
}


public void updateBounds()
{
	// The extremes are reset on each call, so bounds shrink when lines move inward.
	maxX = -Float.MAX_VALUE;
	maxY = -Float.MAX_VALUE;
	minX = Float.MAX_VALUE;
	minY = Float.MAX_VALUE;

	collectILines();
	
	for(ILine iline : (ArrayList<ILine>)iLineChildren)
	{
		Point3f startPoint = iline.getStartPoint();
		Point3f endPoint = iline.getEndPoint();
	
	
		if(startPoint.x > maxX)
			maxX = startPoint.x;
		if(startPoint.x < minX)
			minX = startPoint.x;
	
		if(startPoint.y > maxY)
			maxY = startPoint.y;
		if(startPoint.y < minY)
			minY = startPoint.y;
		
		if(endPoint.x > maxX)
			maxX = endPoint.x;
		if(endPoint.x < minX)
			minX = endPoint.x;
	
		if(endPoint.y > maxY)
			maxY = endPoint.y;
		if(endPoint.y < minY)
			minY = endPoint.y;

		// Each side gets a fixed 30-unit margin. Example: lines spanning x 0..100 and y 0..50 give
		// a frame from (-30,-30) to (130,80), with center (50,25). With no ILine children,
		// realBounds and the base point keep their previous values.
		realBounds.setFrameFromDiagonal(minX-30 ,minY-30, maxX+30,maxY+30);
		
	
		setBasePoint((float)realBounds.getCenterX(),(float)realBounds.getCenterY(),0);
	}

}

  
/**
 * Bounds are recomputed from the current lines on every call, always with the 30-unit margin.
 */
public Rectangle2D getRealBounds(float padding)
{
	updateBounds();
	
	return (realBounds);
}

public void collectILines()
{
	iLineChildren.clear();

	Iterator i = getChildren();
	while(i.hasNext())
	{
		EntityObject ent = (EntityObject)i.next();
		if(ent instanceof SnappableILine)
		{
			SnappableILine sl = (SnappableILine)ent;
			
			iLineChildren.add(sl.getILine());
		}
	}

}
public Point3f getBoundsCenter()
{
	return(new Point3f((float)realBounds.getCenterX(),(float)realBounds.getCenterY(),0));
}

public ArrayList getCurrentColliders()
{
	return(currentColliders);
}

public ArrayList getILineChildren()
{
	return(iLineChildren);
}



/**
 * Moves the children of the given SnapSetEntity into this one and destroys the given SnapSetEntity.
 */
public void mergeSnapSets(SnapSetEntity thisISSE)
{
	SnappingEntity nextEntity = null;
	
	// Merging into itself or from null does nothing. The source is destroyed only after all of its
	// children have been added here.
	if(this != thisISSE && thisISSE != null)
	{
		Iterator i = thisISSE.getClonedChildren();
		while(i.hasNext())
		{
			EntityObject ent = (EntityObject)i.next();
			addToTree(ent);
		}
		
		thisISSE.destroy();
		setModified(true);
	}
}

public Vector getTargetSnappableILineSnapSets() 
{
	return(this.targetSnappableILineSnapSets);	
}

public void addTargetSnappableILineSnapSet(SnappableILineSnapSet sil) 
{		
	if(!VectorUtilities.vectorContains(this.targetSnappableILineSnapSets,sil))
		this.targetSnappableILineSnapSets.add(sil);
}

public Vector getTargetWallSnapSets() 
{
	return(this.targetWallSnapSets);	
}

public void addTargetWallSnapSet(GeneralSnapSet gss)
{
	if(!VectorUtilities.vectorContains(this.targetWallSnapSets,gss))
		this.targetWallSnapSets.add(gss);
}

public Rectangle getBoundingRect()
{
	Rectangle2D b = getRealBounds(0);
	// The int casts truncate toward zero. For example, x -30.7 becomes -30 and width 160.4 becomes
	// 160.
	Rectangle returnVal = new Rectangle((int)b.getX(),(int)b.getY(),(int)b.getWidth(),(int)b.getHeight());;
	
	
	return(returnVal);
}


public Rectangle getRealBoundingRect()
{
	return(getBoundingRect());
}

/**
 * Applies the best snap transform, if this entity is snapping: links the snapper and snappee entities,
 * moves the children of the snapper's snap set and solves their internal coincidences, then runs the secondary snap.
 */
public void snappableSnap(boolean preserveMotion)
{
	if(isSnapping())
	{
		SnappingEntity snappingEnt = null;
		SnappingEntity snappeeEnt = null;
		
		// Edges collect any number of targets. Any other entity is marked not free and gets a
		// single snapping target.
		if(this.betterTransform.getBestSnapperEnt() instanceof SnappingEdge)
		{
			((SnappingEdge)(this.betterTransform.getBestSnapperEnt())).addTarget(betterTransform.getBestSnappeeEnt());
		}
		else
		{
			betterTransform.getBestSnapperEnt().setFree(false);
			betterTransform.getBestSnapperEnt().setSnappingTarget(betterTransform.getBestSnappeeEnt());
		}

		if(betterTransform.getBestSnappeeEnt() instanceof SnappingEdge)
		{
			((SnappingEdge)(betterTransform.getBestSnappeeEnt())).addTarget(betterTransform.getBestSnapperEnt());
		}
		else
		{
			betterTransform.getBestSnappeeEnt().setFree(false);
			betterTransform.getBestSnappeeEnt().setSnappingTarget(betterTransform.getBestSnapperEnt());	
		}

		Snappable owner1 = betterTransform.getBestSnappeeEnt().getOwner();
		Snappable owner2 = betterTransform.getBestSnapperEnt().getOwner();
		
		SnapSetEntity slss1 = ((EntityObject)owner1).getSnapSet();
		SnapSetEntity slss2 = ((EntityObject)owner2).getSnapSet();
		
		//now go through any children of slss2 and look for those with potential coincidences
		//with any children of slss1...
		
		if(slss2 != null)
		{
			// The child list is taken before the move, and bounds are refreshed only after
			// transformChildren so they reflect the shifted lines.
			Vector children1 =slss2.getSnappableChildren();
			slss2.transformChildren(betterTransform);
			Vector slcs2 = slss2.getSnappableChildren();
			slss2.setRealBounds();
			Vector slcs1 = slss1.getSnappableChildren();

			slss1.setRealBounds();
				for (Object aChildren1 : children1) {
                SnappableEntityInterface sl1 = (SnappableEntityInterface) aChildren1;
                slss2.solveInternalCoincidences(sl1);
            }
			slss2.setSnapping(false);
			this.setBounds(this.scale);
				
		
		}

		this.setSnapping(false);
	}
	// Runs on every call, even when this set is not snapping.
	secondarySnap();

}


/**
 * Collects the snap transforms between this snap set and every snap set whose bounds intersect it,
 * filters them and applies the remaining ones.
 */
public void secondarySnap()
{
		
	ArrayList intersectingSnapSets = getIntersectingSnapSets();
	
	bestSecondarySnappingTransforms.clear();
	// This list is static and shared by all instances. It is emptied here and then filled across
	// every intersecting pair.
	allAvailableDistinctRules.clear();
	
	for(SnapSetEntity sse : (ArrayList<SnapSetEntity>)intersectingSnapSets)
	{
		Vector slcs2 = sse.getSnappableChildren();
		Vector slcs1 = getSnappableChildren();
		
		// Both directions are checked, so each set acts once as snapper and once as snappee.
		checkRulesForSecondarySnap(this, sse);
		checkRulesForSecondarySnap(sse,this);
	}


	filterRules();
	

	for(SnapTransformData std : (ArrayList<SnapTransformData>)bestSecondarySnappingTransforms)
	{
		analyzePossibleSecondaryTransforms(std);
	}

}

private void filterRules()
{
	//go through each ruleSnapTransform and if its snapper does not have an IL.SP.1 then
	//remove it from the list.
	SnapKey iLineEndPointGroupRule = new SnapKey("IL.SP.1");
	// Phase one drops every transform whose snapper lacks IL.SP.1.
	ArrayList extraRules = new ArrayList();
	for(int i = 0; i < bestSecondarySnappingTransforms.size(); i++)
	{
		SnapTransformData curSTD = (SnapTransformData)bestSecondarySnappingTransforms.get(i);
		if(!curSTD.getBestSnapperEnt().getSnapInfo().match(iLineEndPointGroupRule))
			extraRules.add(curSTD);
	}
	for(Object extraRule : extraRules)
		bestSecondarySnappingTransforms.remove(extraRule);
	
	// Phase two runs only with two or more transforms. It keeps every transform where both ends
	// match IL.SP.1. Otherwise it keeps one smallest-shift transform per snapper entity, added
	// once.
	if(bestSecondarySnappingTransforms.size() > 1)
	{
		ArrayList filteredSnapTransforms = new ArrayList();
		
		for(SnapTransformData std : (ArrayList<SnapTransformData>)bestSecondarySnappingTransforms)
		{
			//keep transforms where both ends match IL.SP.1, otherwise keep only the best one for the snapper
			if(std.getBestSnappeeEnt().getSnapInfo().match(new SnapKey("IL.SP.1")) && std.getBestSnapperEnt().getSnapInfo().match(new SnapKey("IL.SP.1")))
			{
				filteredSnapTransforms.add(std);
			}
			else
			{
				SnapTransformData bestInGroup1 = findBestOfKind(std.getBestSnapperEnt().getOwner(), std.getBestSnapperEnt());
				if(bestInGroup1 != null && !filteredSnapTransforms.contains(bestInGroup1))
					filteredSnapTransforms.add(bestInGroup1);	
			}
		}
		bestSecondarySnappingTransforms = filteredSnapTransforms;
	}
}

private SnapTransformData findBestOfKind(Snappable me, SnappingEntity bestSnapperEnt)
{
	float distanceShifted = Float.MAX_VALUE;
	int bestInGroupIndex = 0;
	SnapTransformData returnVal = null;
	
	// Returns null for lists of one or fewer entries. Ties go to the later index because of the <=
	// test.
	if(bestSecondarySnappingTransforms.size() > 1)
	{
		for(int i = 0; i < bestSecondarySnappingTransforms.size(); i++)
		{
			SnapTransformData std = (SnapTransformData)bestSecondarySnappingTransforms.get(i);
			if(std.getBestSnapperEnt().getOwner() == me && std.getAbsSnapShift() <= distanceShifted && std.getBestSnapperEnt() == bestSnapperEnt)
			{
				distanceShifted = std.getAbsSnapShift();
				bestInGroupIndex = i;
			}
		}
		returnVal = (SnapTransformData)bestSecondarySnappingTransforms.get(bestInGroupIndex);
	}
	
	return(returnVal);
}

/**
 * Gathers the snapping rules of both snap sets and adds every snap transform satisfied by the
 * ILine point-to-line and point-to-point rules to bestSecondarySnappingTransforms.
 **/
protected void checkRulesForSecondarySnap(SnapSetEntity sse1, SnapSetEntity sse2)
{

	for(SnappingRule curSR : (Collection<SnappingRule>)sse1.getSnapSetSnappingRules())
	{
		if(!allAvailableDistinctRules.contains(curSR))
			allAvailableDistinctRules.add(curSR);
	}
	for(SnappingRule curSR : (Collection<SnappingRule>)sse2.getSnapSetSnappingRules())
	{
		if(!allAvailableDistinctRules.contains(curSR))
			allAvailableDistinctRules.add(curSR);
	}

	//go through each rule, if it's a point-to-line or point-to-point rule, then use it to find any snap transforms...
	for(SnappingRule curSR : (ArrayList<SnappingRule>)allAvailableDistinctRules)
	{
		// These are separate ifs, so a rule of both kinds adds its transforms twice.
		if(curSR instanceof ILinePointToLineSnappingRule)
		{
			((ILinePointToLineSnappingRule)curSR).getAllSatisfiedSnapTransforms(sse1, sse2, bestSecondarySnappingTransforms);
		}
		if(curSR instanceof ILinePointToPointSnappingRule)
		{
			((ILinePointToPointSnappingRule)curSR).getAllSatisfiedSnapTransforms(sse1, sse2, bestSecondarySnappingTransforms);
		}
	}
}


/**
 * Moves the snapped end points of the two lines of the given transform onto the intersection
 * of the lines, where the snap signatures of the lines allow it.
 **/
private void analyzePossibleSecondaryTransforms(SnapTransformData thisTransform1)
{
		
	Point3f moveVector = new Point3f(thisTransform1.getSnapShiftX(),thisTransform1.getSnapShiftY(),0);
	
	SnappingEntity ent2 = thisTransform1.getBestSnappeeEnt();
	SnappingEntity ent1 = thisTransform1.getBestSnapperEnt();
	// The names cross over: snappable1 and ent1AsILine belong to the snappee, while snappable2 and
	// ent2AsILine belong to the snapper.
	Snappable snappable2 = ent1.getOwner();
	Snappable snappable1 = ent2.getOwner();
		
			
	//make sure the two are not on the same object...
	if(snappable2 != snappable1)
	{
		if(snappable1 instanceof SnappableILine && snappable2 instanceof SnappableILine)
		{
			SnappableILine ent1AsILine = (SnappableILine)snappable1;
			SnappableILine ent2AsILine = (SnappableILine)snappable2;
			
			
			// Only snapper entities that are ILine end points are handled.
			if(ent1 instanceof ILineSnapPoint && ent2AsILine != null && ent1AsILine != null)
			{
				
				ILineSnapPoint endPt = (ILineSnapPoint)ent1;
				Point3f newPoint = MathUtilities.getIntersectionPoint(ent2AsILine, ent1AsILine, true);
									
				if(newPoint != null)
				{
					// An intersection more than 10000 units from the snapper line's start is
					// discarded.
					if(MathUtilities.calculateLength(newPoint, ent2AsILine.getStartPoint3f()) > 10000)
					{
						 newPoint = null;
					}
				}

									 
				if(newPoint != null)
				{						

					// When the snappee is also an end point, both lines are trimmed or extended to
					// the intersection. P2 moves a line's end and P1 moves its start.
					if (ent2 instanceof ILineSnapPoint) {
						ILineSnapPoint snappeePoint = (ILineSnapPoint) ent2;
						if(snappeePoint.getSnapPointId().equalsIgnoreCase("P2"))
						{
							//only change the line if it is LANMEREX or has the same snap signature as the other one
							if(ent1AsILine.getClassSnapSignature().equalsIgnoreCase("LANMEREX") || ent1AsILine.getClassSnapSignature().equalsIgnoreCase(ent2AsILine.getClassSnapSignature()))
							{
								// An endpoint is not moved onto a point within 2.0 of the line's
								// opposite end, which would leave the line near zero length.
								if(!ent1AsILine.getStartPoint3f().epsilonEquals(newPoint,2.0f))
								 	ent1AsILine.setEndPoint(newPoint);
							}
						}
						else if(snappeePoint.getSnapPointId().equalsIgnoreCase("P1"))
						{
							//only change the line if it is LANMEREX or has the same snap signature as the other one
							if(ent1AsILine.getClassSnapSignature().equalsIgnoreCase("LANMEREX") || ent1AsILine.getClassSnapSignature().equalsIgnoreCase(ent2AsILine.getClassSnapSignature()))
							{
								if(!ent1AsILine.getEndPoint3f().epsilonEquals(newPoint,2.0f))
								 	ent1AsILine.setStartPoint(newPoint);
							}
						}

						if(endPt.getSnapPointId().equalsIgnoreCase("P2"))
						{
							//only change the line if it is LANMEREX or has the same snap signature as the other one
							if(ent2AsILine.getClassSnapSignature().equalsIgnoreCase("LANMEREX") || ent2AsILine.getClassSnapSignature().equalsIgnoreCase(ent1AsILine.getClassSnapSignature()))
							{
								if(!ent2AsILine.getStartPoint3f().epsilonEquals(newPoint,2.0f))
								 	ent2AsILine.setEndPoint(newPoint);
							}
						}
						else if(endPt.getSnapPointId().equalsIgnoreCase("P1"))
						{
							//only change the line if it is LANMEREX or has the same snap signature as the other one
							if(ent2AsILine.getClassSnapSignature().equalsIgnoreCase("LANMEREX") || ent2AsILine.getClassSnapSignature().equalsIgnoreCase(ent1AsILine.getClassSnapSignature()))
							{
								if(!ent2AsILine.getEndPoint3f().epsilonEquals(newPoint,2.0f))
								 	ent2AsILine.setStartPoint(newPoint);
							}
						}
					}
					else if(endPt.getSnapPointId().equalsIgnoreCase("P2"))
					{
						//only change the line if it is LANMEREX or has the same snap signature as the other one
						if(ent2AsILine.getClassSnapSignature().equalsIgnoreCase("LANMEREX") || ent2AsILine.getClassSnapSignature().equalsIgnoreCase(ent1AsILine.getClassSnapSignature()))
						{
							if(!ent2AsILine.getStartPoint3f().epsilonEquals(newPoint,2.0f))
							{
							 	ent2AsILine.setEndPoint(newPoint);
								((ILineSnapPoint)ent1).addTarget(ent2);
								((SnappingEdge)ent2).addTarget(ent1);
							}
						}
					}
					else if(endPt.getSnapPointId().equalsIgnoreCase("P1"))
					{
						//only change the line if it is LANMEREX or has the same snap signature as the other one
						if(ent2AsILine.getClassSnapSignature().equalsIgnoreCase("LANMEREX") || ent2AsILine.getClassSnapSignature().equalsIgnoreCase(ent1AsILine.getClassSnapSignature()))
						{
							if(!ent2AsILine.getEndPoint3f().epsilonEquals(newPoint,2.0f))
							{
						 		ent2AsILine.setStartPoint(newPoint);
								((ILineSnapPoint)ent1).addTarget(ent2);
								((SnappingEdge)ent2).addTarget(ent1);
							}
						}
					}
								
				}
			}
		}
	}

}

private ArrayList getIntersectingSnapSets()
{
	Solution sol = getSolution();
	
	ArrayList returnVal = new ArrayList();
	
	Iterator i = sol.getChildren();
	while(i.hasNext())
	{
		EntityObject eo = (EntityObject)i.next();
		
		if(eo instanceof GeneralSnapSet)
		{
			GeneralSnapSet gss = (GeneralSnapSet)eo;
			
			Rectangle2D realBounds1 = getRealBounds(0);
			Rectangle2D realBounds2 = gss.getRealBounds(0);
			
			if(realBounds1.intersects(realBounds2))
			{
				returnVal.add(gss);

			}

		}
		else if (eo instanceof SnappableILineSnapSet)
		{
			SnappableILineSnapSet sil_sw = (SnappableILineSnapSet)eo;
			
			Rectangle2D realBounds1 = getRealBounds(0);
			Rectangle2D realBounds2 = sil_sw.getRealBounds(0);
			if(realBounds1.intersects(realBounds2))
			{
				returnVal.add(sil_sw);	
			}

		}
		
	}
	return(returnVal);
}

public void transformChildren(SnapTransformData std)
{
	Iterator i = getChildren();
	while(i.hasNext())
	{
		// Every child must be a SnappableILine, or this cast throws. Only x and y shift and z is
		// kept. Example: shift (5,-3) moves (10,10,2) to (15,7,2).
		SnappableILine sl = (SnappableILine)i.next();
		sl.setStartPoint(sl.getStartPoint3f().x + std.getSnapShiftX(), sl.getStartPoint3f().y + std.getSnapShiftY(),sl.getStartPoint3f().z);
		sl.setEndPoint(sl.getEndPoint3f().x + std.getSnapShiftX(), sl.getEndPoint3f().y + std.getSnapShiftY(),sl.getEndPoint3f().z);
		((TransformableEntity)sl).setModified(true);
	}
}

/**
 * Merges every target SnappableILineSnapSet into this one.
 */
public void mergeTargetToSnappableILineSnapSet()
{
	// The size is re-read on every iteration.
	for(int k = 0; k<getTargetSnappableILineSnapSets().size();k++)
	{
		mergeSnapSets((SnappableILineSnapSet)getTargetSnappableILineSnapSets().get(k));
	}
}

public String toString()
{
	return "SnappableILineSnapSet "+ hashCode() + " ";
}
	public void setSelected(boolean _selected, Solution solution) {
		Iterator e = getChildren();
		while(e.hasNext()) {
			TypeableEntity te = (TypeableEntity)e.next();
			te.setSelected(_selected, solution);
		}
	}

      /**
       * Resets the manufacture tag of the children.
	   * @param _level the level to which to reset the tag
       */
      protected int resetManufactureTag(int _level) {
        return resetManufactureTagChildren(_level);
      }

      /*
       * Assigns an assembly index on all child AbstractWallSets and SnappableILines.
       */
      public void generateAssemblyIndexForChildren(Vector _count) {
        // _count is a one-element in/out holder whose element 0 must be an Integer. Children of
        // other types do not advance the count.
        int count = ((Integer)_count.get(0)).intValue();
        Iterator i = getChildren();
        while (true) {
          if (!i.hasNext()) break;
          EntityObject e = (EntityObject)i.next();
          if (e instanceof AbstractWallSet) {
            count = ((AbstractWallSet)e).assignAssemblyIndex(count);
          } else if (e instanceof SnappableILine) {
            SnappableILine sil = (SnappableILine)e;
            count = sil.assignAssemblyIndex(count);
          }
        }
        _count.set(0, new Integer(count));
      }

	public int getILinePaintableCount()
	{
		return(getSnappableILineCount());
	}


	public int getSnappableILineCount()
	{
		return(getChildCount());
	}
	public WorldSnappingData getWorldSnapData() 
	{
		return worldSnappingData;
	}	
	
	public SnappableILine getFirstSnappableILine()
	{
		// Returns null when there is no SnappableILine child.
		SnappableILine returnVal = null;
		Iterator i =getChildren();
		while(i.hasNext())
		{
			EntityObject next = (EntityObject)i.next();		
			if(next instanceof SnappableILine)
			{
				returnVal = (SnappableILine)next;
				break;
			}
		}
		return(returnVal);
	}
	
	public void findTargetIntersections() 
	{
			//collect every other SnappableILineSnapSet in the current solution whose lines intersect this one's
			getTargetSnappableILineSnapSets().clear();
			// The target list was cleared first, so without a solution it stays empty.
			Solution solution = getSolution();
			// Only check intersection if there is something to intersect with.
			if (solution!=null) {
				Iterator i = solution.getChildren();		
				while(i.hasNext()) {
					EntityObject ent = (EntityObject)i.next();
					if (ent == this) {
						continue;
					}		
					if(ent instanceof SnappableILineSnapSet) {
						SnappableILineSnapSet sil_sw = (SnappableILineSnapSet)ent;
						// Check to "realBounds" intersection and then to "real" intersection.
						Rectangle2D realBounds1 = getRealBounds(0);
						Rectangle2D realBounds2 = sil_sw.getRealBounds(0);
						// The cheap bounds test runs before the pairwise line test.
						if(realBounds1.intersects(realBounds2)) {
							if (checkRealIntersection(sil_sw)) {
								addTargetSnappableILineSnapSet(sil_sw);	
							}	
						}
					}
				}
			}

	}

	private boolean checkRealIntersection(SnappableILineSnapSet sil_sw) {
		int j =0;
		Iterator i =getChildren();
		while(i.hasNext()) {
			// Both sets must hold only SnappableILine children. The method returns true on the
			// first pair that intersects or is close enough, and false when either set is empty.
			SnappableILine sil = (SnappableILine)i.next();		
			Iterator k = sil_sw.getChildren();
			while(k.hasNext()) {
				SnappableILine sil2 = (SnappableILine)k.next();
				Point3f soln = MathUtilities.getIntersectionPoint(sil,sil2);
				if(soln != null) {
					return true;
				}
				if (sil.isCloseEnough(sil2)) {
					return true;
				}
			}
		}
		return false;
	}
}
