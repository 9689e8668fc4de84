package net.dalmedex.icecore.basemodule.baseclasses.grips;

import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.interactive.IntentSnapUtilities;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetLine;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.NonEntityPoint3fSnapper;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimplePointToLineSnapRule;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleSnappablesCollection;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.move.moveaids.snap.EntitySnapManager;

import org.apache.log4j.Logger;

/**
 *  Parametric Snappabe Grip is a Grip that allows snapping during dragging.
 *
 */
public class ParametricSnappableGrip extends ParametricAttributeGrip implements snappableGrip
{
    /**
     * Debug messages only, written when snap targets cannot be built for the grip's entity.
     */
    private static Logger logger = Logger.getLogger(ParametricSnappableGrip.class);

    protected SimpleSnappablesCollection snappables = new SimpleSnappablesCollection();
    /**
     * Null means the default path: calcualteSnap against this grip's own line rules.
     */
    private SnapperCommunicator snapperCommunicator = null;
    private EntitySnapManager snapManager = null;
    /**
     * Cleared on mouse release, so the first drag of the next gesture rebuilds the snap targets.
     */
    private boolean snapManagerIsValid = false;
    private boolean snapToGrid = false;
    private boolean snapOrtho = false;
    
    private OrthoSnapper orthoSnapper = new OrthoSnapper();

    
    public ParametricSnappableGrip(TransformableEntity gripEntity)
    {
        super(gripEntity);
    }

    public ParametricSnappableGrip(TransformableEntity gripParentEntity, int gripIndex)
    {
        super(gripParentEntity, gripIndex); 
    }
    
    /**
     * This method will be called on each Mouse drag over the canvas.  A new valid position should be provided
     * to the Grip.
     * 
     * @param isCenterPump When true, cntrl is Pressed, and symetric updating should occur.
     * @param newPointOfHotspot The current location of the Mouse in Empire Solutions Space.
     */
    public void mouseDragged(boolean isCenterPump, Point3f newPointOfHotspot)
    { 
    	if(isDisabled())
    	{
    		return;
    	}    	
    	
        if(newPointOfHotspot != null)
        {
        	// Must run before either branch below, because it creates snapManager when it is still
        	// null.
        	validateSnapManager();
        	boolean snapped = false;
        	if(snapperCommunicator != null)
        	{
        		// Snappables from the previous drag event are dropped, so only the current hotspot
        		// is snapped.
        		snapManager.clearSnappables();
	        	NonEntityPoint3fSnapper ptSnapper = new NonEntityPoint3fSnapper(newPointOfHotspot);
	        	snapManager.addSimpleSnappable(ptSnapper);
	        	snapperCommunicator.addSnapperRules(ptSnapper, newPointOfHotspot);
	        	// Runs only after the communicator has added its rules to the point snapper.
	        	snapManager.calculateSnap();
	        	// This branch only sets the flag and leaves newPointOfHotspot as it is. A snap
	        	// here still suppresses the ortho and grid snapping below.
	        	snapped = snapManager.hasSomethingCurrentlySnapping(); 
        	}
        	else
        	{
        		// A null result means no target line was in range, and the hotspot stays
        		// unchanged.
        		Point3f calcSnap = calcualteSnap(newPointOfHotspot, snapManager.getTargetCollections());
	        	if(calcSnap != null)
	        	{
	        		newPointOfHotspot = calcSnap;
	        		snapped = true;
	        	}
        	}
        	
        	// Ortho and grid snapping act only when no line snap happened. Ortho is tried first,
        	// and grid is skipped when ortho moved the point.
        	if(!snapped)
	        {
	            boolean requestedBetterGripPlacement = false;
	            
	            // Needs both the application-wide ortho state and this grip's own flag, and the
	            // entity must be OrthoSnappable.
	            if(IceBoxMainPanel.orthoState && getSnapOrtho())
	            {
	            	net.lanmerex.icelib.main.TransformableEntity ent = this.getEntity();
	            	if(orthoSnapper != null && ent instanceof OrthoSnappable)
	            	{
		            	Point3d snapPoint = new Point3d(newPointOfHotspot);
		            	Point3d closestGridPoint = orthoSnapper.orthoSnap(snapPoint, true, (OrthoSnappable)ent);
		            	if(closestGridPoint != null)
		            	{
		            		requestedBetterGripPlacement = true;
		            		// Sets the values in place, so the Point3f object the caller passed in
		            		// is changed too.
		            		newPointOfHotspot.set(closestGridPoint);
		            	}
	            	}
	            }
	            
	            // Grid snapping needs the grid and snap states and this grip's flag.
	            if(!requestedBetterGripPlacement && IceBoxMainPanel.gridState && IceBoxMainPanel.snapState && getSnapToGrid())
	            {
	            	Point3f closestGridPoint =
	            		IntentSnapUtilities.getClosestGridPoint(newPointOfHotspot, 1.0f);
	            	if(closestGridPoint != null)
	            	{
	            		// Replaces only the reference, so the caller's point object is left
	            		// unchanged here.
	            		newPointOfHotspot = closestGridPoint;
	            	}
	            }
            }            
            // Receives the snapped point when there is one. A null hotspot skips everything,
            // including this call.
            super.mouseDragged(isCenterPump, newPointOfHotspot);
        }
       
    }
    
	/**
	 * Adds a new PointTNLine Snap Rule to the grip.
	 * 
	 * @param key The Lookup key for the Line Container
	 * @param minSnapDist Minimum distance in which snapping should take place.
	 */
	public void addPointToLineSnapRule(String key, float minSnapDist)
	{
		// minSnapDist becomes the tolerance that calcualteSnap checks against the squared distance
		// to a line.
		snappables.addPointToLineSnapRule(new SimplePointToLineSnapRule(getEntity(), 
				key, null, 0f, null, minSnapDist, true, false, false));
	}
	

	/**
	 * Calculate the Point in 3D space which a Bar Feature should offset to for teh provided point.
	 * 
	 * @param point The point to snap.
	 * @param allTargets The target collections to snap against.
	 * @return The snapped point, or null if nothing is within snapping distance.
	 */
	public javax.vecmath.Point3f calcualteSnap(javax.vecmath.Point3f point,
	           Collection<net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection> allTargets )
	{
        // Keeps the closest line across all rules and target collections. The strict comparison
        // below means the first line found wins a tie.
        float minSnapCmp = Float.MAX_VALUE;
        javax.vecmath.Point3f resultantSnapPoint = null;
        for(SimplePointToLineSnapRule snapRule : snappables.getLineSnaps())
        {
            for(net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection snapColl : allTargets)
            {
                // Lines are looked up by the rule's snap key. A collection with no lines under
                // that key is skipped.
                java.util.Collection<net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetLine> targets = 
                    snapColl.getWorldSpaceSnapLines().get(snapRule.getSnapKey());
                
                if(targets != null)
                {
                    for(net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetLine targetLine : targets)
                    {
                    	float distanceSq = 
                    		net.lanmerex.utilities.MathUtilities.getDistanceSqFromLine(
                    				targetLine.getWorldSpaceStartSnapPoint(), 
                    				targetLine.getWorldSpaceEndSnapPoint(), point, true);
                    	
                        if(net.lanmerex.utilities.MathUtilities.isSameFloat(distanceSq, 0.0f, snapRule.getMinSnapDistance()))
                        {
                            if(distanceSq < minSnapCmp)
                            {
                                // The result is not the nearest point on the target line. It is
                                // where the target line crosses the grip's own travel line in
                                // world space. That travel line runs from the anchor toward the
                                // max point if the grip lies beyond the anchor, and toward the min
                                // point otherwise, including when the grip sits exactly on the
                                // anchor.
                                resultantSnapPoint = 
                                    net.lanmerex.utilities.MathUtilities.getIntersectionPoint(
                                    		targetLine.getWorldSpaceStartSnapPoint(), 
                                    		targetLine.getWorldSpaceEndSnapPoint(), 
                                    		getEntity().convertPointToWorldSpace(this.getAnchorLocation()), 
                                    		comparePoints(this.getLocation(), this.getAnchorLocation()) > 0 ? 
                                    				getEntity().convertPointToWorldSpace(this.getMaxPoint()) : 
                                    					getEntity().convertPointToWorldSpace(this.getMinPoint()));
                                minSnapCmp = distanceSq;
                            }                            
                        }
                    }
                }
            }
        }
        // Null when there are no line rules, no target collections, or no line in range.
        return resultantSnapPoint;
	}
	
	/**
	 * Return if the first point is +, -, or equal to the second point
	 * 
	 *  return 0 if they are exactly the same
	 *  <0 if point1 is smaller than point2
	 *  > 0 if point1 is larger than point2
	 * 
	 * @param point1 The first point.
	 * @param point2 The second point.
	 * @return int to define the relation.
	 */
	private int comparePoints(Point3f point1, Point3f point2)
	{
		if(point1 == null)
		{
			throw new IllegalArgumentException("Point1 cannot be Null for comparison.");
		}
		
		if(point2 == null)
		{
			throw new IllegalArgumentException("Point2 cannot be Null for comparison.");
		}
		
		boolean xSame = point1.x == point2.x;
		boolean ySame = point1.y == point2.y;
		boolean zSame = point1.z == point2.z;
		
		int result = 0;
		
		if(!xSame || !ySame || !zSame)
		{
			if(xSame && ySame)
			{
				result = point1.z > point2.z ? 1 : -1;
			}
			else if(xSame && zSame)
			{
				result = point1.y > point2.y ? 1 : -1;
			}
			else if(ySame && zSame)
			{
				result = point1.x > point2.x ? 1 : -1;
			}
			else
			{
				boolean xGreater = point1.x > point2.x;
				boolean yGreater = point1.y > point2.y;
				boolean zGreater = point1.z > point2.z;
				if((xGreater && yGreater) ||
						(xGreater && zGreater) ||
						(yGreater && zGreater))
				{
					result = 1;
				}
				else
				{
					boolean xLess = point1.x < point2.x;
					boolean yLess = point1.y < point2.y;
					boolean zLess = point1.z < point2.z;
					if((xLess && yLess) ||
							(xLess && zLess) ||
							(yLess && zLess))
					{
						result = -1;
					}
				}
			}	
		}
		
		return result;
	}

	/**
     * This method will be called when the Mouse is Released.
     * 
     * If the grip is Modified, a new Grip Command should be fired, with a Post Method of doGripCommandWork. If 
     * not, cancelAll() unless the center pump is active.
     * 
     * @param isCenterPump When true, cntrl is Pressed, and symetric updating should occur.
     * @param newPointOfHotspot The final location of the Mouse in Empire Solutions Space.
     */
	 public void mouseReleased(boolean isCenterPump, javax.vecmath.Point3f newPointOfHotspot)
     {
    	// The active grip point is cleared even for a disabled grip.
    	setActiveGripPoint(null);
    	if(isDisabled())
    	{
    		return;
    	}    	
    	
        if(super.modified)
        {
        	// The command runs later on the ICE event queue, and cancelAll runs only after it,
        	// inside the same task.
        	ICEEventQueue.scheduleEvent(new IceQueueExecutable("Grip.Execution.Thread"){
    			public void executeTask()
    			{
    	        	CommandModule.getInstance().executeGripAttributeChangeCommand(getEntity().getSolution(), 
    					getEntity(), null, ParametricSnappableGrip.this);	
    	    		cancelAll();
    			}});
        }
        else
        { 
            // With the center pump held and nothing modified, the grip stays active for another
            // drag.
            if(!isCenterPump)
            {
                cancelAll();
            }
        }
        // Not reached for a disabled grip, so its targets are kept.
        snapManagerIsValid = false;
    }
    
    /**
     * Ensure the state of the Snap Manager is up to date.  
     */
    private void validateSnapManager()
    {
    	if(snapManager == null)
    	{
    		snapManager = new EntitySnapManager();
    		snapManagerIsValid = false;
    	}
    	
    	if(!snapManagerIsValid)
    	{
    		// Old targets are cleared before the manager is initialized again for the entity's
    		// current solution.
    		snapManager.clearTargets();
    		//Initialize Grip State.
    		ArrayList gripList = new ArrayList();
    		TransformableEntity entity = getEntity();
    		if(entity != null)
    		{
    			Solution solutionForEntity = entity.getSolution();
    			if(solutionForEntity != null)
    			{
    				gripList.add(entity);
    				snapManager.initialize(solutionForEntity, gripList, new ArrayList());
    			}
    			else
    			{
    				logger.debug("Entity for Grip does not belong to a solution.");
    			}
    		}
    		else
			{
				logger.debug("Entity for Grip is null.");
			}
    		// Marked valid even when the entity or its solution is missing. Targets then stay
    		// empty until the next mouse release invalidates them.
    		snapManagerIsValid = true;
    	}
    }
    
    /**
     * For the Default snapping, only the snappables in this snappable grip will be added.
     * Use this communicator to add additional implementations of Snappers that are extended.
     * @param communicator the communicator adding snapper rules
     */
    public void setUseNonEntitySnapper(SnapperCommunicator communicator)
    { 
    	// Passing null returns the grip to default line-rule snapping.
    	this.snapperCommunicator = communicator;
    }

	/**
	 * @return the snapToGrid
	 */
	public boolean getSnapToGrid() 
	{
		return snapToGrid;
	}

	/**
	 * @param snapToGrid the snapToGrid to set
	 */
	public void setSnapToGrid(boolean snapToGrid) 
	{
		this.snapToGrid = snapToGrid;
	}

	/**
	 * @return the snapOrtho
	 */
	public boolean getSnapOrtho() 
	{
		return snapOrtho;
	}

	/**
	 * @param snapOrtho the snapOrtho to set
	 */
	public void setSnapOrtho(boolean snapOrtho) 
	{
		this.snapOrtho = snapOrtho;
	}

}
