/*
 * Plan-detail aspect for a wall host that decides what a detail plan draws, where it clips and
 * which dimensions it shows. getEntitiesToDraw gathers the host, the intersections on it and on
 * walls in specificEntities, the junctions connected to those intersections, and every wall on the
 * intersections' arms. The clip start and the dimensions widen the host's own span by correlated
 * walls judged parallel to it, measured along the host's local x axis.
 */
package com.dalmedex.icebox.icecore.plandetails;

import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.junctions.DroppableILineJunction;
import com.dalmedex.icebox.icecore.junctions.DroppableJunctionArm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.IceDimensionInterface;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.PlanDetailDimensionMover;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractIntersectionArm;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.industry.walls.utilities.CoreWallUtilities;

/**
 * Aspect which provides the basis for detail plans which involve only walls and/or intersections with contributing dimensions.
 * 
 */
public class AbstractWallSetPlanDetailAspect extends SnapSetEntityPlanDetailAspect
{
	
	protected AbstractWallSet getWallHost()
	{
		return (AbstractWallSet)getHostEntity();
	}
	
	@Override
	public Collection<IceEntity> getEntitiesToDraw(float boundRadius, Collection<IceEntity> specificEntities)
	{
        HashSet<IceEntity> entitiesToDraw = new HashSet<IceEntity>();
		AbstractWallSet wall = getWallHost();
		
        GeneralSnapSet wallSnapSet = wall.getWallSnapSet();
        // A set, so an intersection reached from two walls, or added again by testJunctions, is
        // kept once.
        Collection<AbstractIntersection> intersections = new HashSet<AbstractIntersection>();
		if (wallSnapSet != null)
		{
			if(specificEntities != null){
				// This subclass hook runs before intersections are gathered, so it can add to
				// specificEntities first; the default does nothing.
				collectAdditionalEntitiesForWall(specificEntities, wall, wallSnapSet);
				for(IceEntity entity : specificEntities){
					if(entity instanceof AbstractWallSet){
						intersections.addAll(wallSnapSet.getIntersectionsForWall((AbstractWallSet)entity));
					}
				}
			}
			intersections.addAll(wallSnapSet.getIntersectionsForWall(wall));
            // Must run before the drawing loop: it can add intersections reached through junction
            // arms, whose arm walls the loop then draws.
            testJunctions(entitiesToDraw, intersections, wallSnapSet);
		}
		// The host is drawn even when it has no snap set.
		entitiesToDraw.add(wall);
        for (AbstractIntersection intersection : intersections)
        {
            for (AbstractIntersectionArm arm : intersection.getAbstractArmVector())
            {
                AbstractWallSet armWall = arm.getWallSet();
                if (armWall != null)
                    entitiesToDraw.add(armWall);
            }
            entitiesToDraw.add(intersection);
        }
        return entitiesToDraw;
	}
	
	protected void collectAdditionalEntitiesForWall(Collection<IceEntity> specificEntities, AbstractWallSet wall, GeneralSnapSet wallSnapSet){
		// Override for elements that show up on multiple walls 
	}
	
	/**
	 * Works in two passes: first pick the snap set's line junctions connected to any collected
	 * intersection, then add each chosen junction and the intersections on its arms. Collecting
	 * first limits the connection test to the intersections gathered so far, not ones added
	 * through other junctions.
	 */
	protected void testJunctions(HashSet<IceEntity> entitiesToDraw, Collection<AbstractIntersection> intersections, GeneralSnapSet wallSnapSet){
        List<DroppableILineJunction> connectedJunctions = new ArrayList<DroppableILineJunction>();
        
		for (DroppableILineJunction junction : NodeAspectUtilities.getFilteredChildren(wallSnapSet, new EntityClassFilter<>(DroppableILineJunction.class)))
        {
        		
        		if (CoreWallUtilities.junctionConnected(junction, intersections))
            {	
        			connectedJunctions.add(junction);
            }
        }

		for(DroppableILineJunction junction : connectedJunctions){
			List<DroppableJunctionArm> arms = junction.getConnectedArms();
			if (arms != null)
			{
				for (DroppableJunctionArm arm : arms)
				{
					Object armObject = arm.getArmObject();
					if (armObject != null && armObject instanceof AbstractIntersection)
					{
						intersections.add((AbstractIntersection)armObject);
					}
				}
			}
			entitiesToDraw.add(junction);
		}	
        
	}
	
	/**
	 * Only walls contribute width, and only those that shouldContributeWall accepts against the
	 * host.
	 */
	@Override
	public boolean entityContributesWidthToDetail(IceEntity entity)
	{
		if(entity instanceof AbstractWallSet){
			return shouldContributeWall(getWallHost(), (AbstractWallSet)entity);
		}else{
			return false;
		}
	}
	
	/**
	 * Default test: the two walls are parallel, judged from their start and end points.
	 */
	protected boolean shouldContributeWall(AbstractWallSet wall, AbstractWallSet otherWall){
		return CoreWallUtilities.wallIsParallel(wall.getStartPoint3f(), wall.getEndPoint3f(), 
				otherWall.getStartPoint3f(), otherWall.getEndPoint3f());
	}
	
	/**
	 * Start begins at the host's local origin and moves to the smallest x, in host space, of
	 * either end of any correlated parallel wall, so it never exceeds 0. The bound extension then
	 * pads it. Example: another wall spanning x -2 to 3 in host space, with extension 0.5, gives
	 * (-2.5, -0.5, 0).
	 */
	@Override
	public Point3f getClipBoundsStart(PlanDetailEntity planDetailEntity, Collection<IceEntity> correlatedEntities, Collection<IceEntity> potentiallyCorrelatedEntities)
	{
		float start = 0;
		if(potentiallyCorrelatedEntities != null && correlatedEntities.size() > 0){
			AbstractWallSet wall = getWallHost();

			for(IceEntity entity : correlatedEntities){
				if(entity instanceof AbstractWallSet){
					AbstractWallSet otherWall = (AbstractWallSet)entity;
					if(shouldContributeWall(wall, otherWall)){
						Point3f origin = new Point3f();
						// The other wall's far end in its own space, one x-dimension along its
						// local x axis.
						Point3f end = new Point3f(otherWall.getXDimension(), 0, 0);
						// Both ends are converted from the other wall's space into the host's, so
						// their x values compare with the host's.
						Point3f otherStart = MathUtilities.convertSpaces(origin, otherWall, wall);
						Point3f otherEnd = MathUtilities.convertSpaces(end, otherWall, wall);
						
						if(otherStart.x < start){
							start = otherStart.x;
						}
						if(otherEnd.x < start){
							start = otherEnd.x;
						}
					}
				}
			}
		}
		return new Point3f(start - planDetailEntity.getBoundExtension(), -planDetailEntity.getBoundExtension(), 0);
	}
	/**
	 * With correlated entities, every AutoDimensionable entity adds its own dimension, except
	 * other walls that are not parallel; parallel walls are also kept for one overall dimension.
	 * Without correlated entities only the host dimensions itself.
	 */
	@Override
	public void gatherDimensions(PlanDetailEntity planDetailEntity, IceDimensionUpdater updater, Map<Object, IceDimensionInterface> dimensionMap, 
			Collection<IceEntity> correlatedEntities, Collection<IceEntity> potentiallyCorrelatedEntities)
	{
		// For wall sets, we only add the dimension if it contributes to the bounds.
		AbstractWallSet myWall = getWallHost();
		if(potentiallyCorrelatedEntities != null && correlatedEntities.size() > 0)
		{
			List<AbstractWallSet> extendingWalls = new ArrayList<AbstractWallSet>();
			for(IceEntity entity : correlatedEntities)
			{
				if(entity instanceof AutoDimensionable)
				{
					// The host itself matches equals and so takes the else branch, dimensioning
					// itself without the parallel test.
					if(entity instanceof AbstractWallSet && !myWall.equals(entity))
					{
						AbstractWallSet otherWall = (AbstractWallSet)entity;
						if(shouldContributeWall(myWall, otherWall))
						{
							((AutoDimensionable)entity).populateDimensionForPlanDetail(planDetailEntity, updater);
							extendingWalls.add(otherWall);
						}
					}else{
						((AutoDimensionable)entity).populateDimensionForPlanDetail(planDetailEntity, updater);
					}
				}
			}
			// Runs even when no wall extends the host, giving an overall dimension equal to the
			// host's length.
			addOverallDimensionForAdditionalEntities(planDetailEntity, updater, myWall, extendingWalls);
		}else{
			if(myWall instanceof AutoDimensionable){
				((AutoDimensionable)myWall).populateDimensionForPlanDetail(planDetailEntity, updater);
			}
		}
	}
	
	/**
	 * Widens the host span 0..xDimension to cover both converted ends of each additional wall,
	 * then adds one dimension along the host's x axis with that width as its value. Example: host
	 * length 4 and a wall from -1 to 2 give start -1, end 4, width 5, with the label at x 1.5.
	 */
	public void addOverallDimensionForAdditionalEntities(PlanDetailEntity planDetailEntity, IceDimensionUpdater updater, AbstractWallSet wall, List<AbstractWallSet> additionalWalls)
	{

		// Find all the bounding points.
		float start = 0;
		float end = wall.getXDimension();
		for(AbstractWallSet additionalWall : additionalWalls)
		{
			Point3f origin = new Point3f();
			Point3f otherEnd = new Point3f(additionalWall.getXDimension(), 0, 0);
			
			Point3f otherStart = MathUtilities.convertSpaces(origin, additionalWall, wall);
			Point3f otherEndNew = MathUtilities.convertSpaces(otherEnd, additionalWall, wall);
			if(otherStart.x < start){
				start = otherStart.x;
			}
			if(otherStart.x > end){
				end = otherStart.x;
			}
			if(otherEndNew.x < start){
				start = otherEndNew.x;
			}
			if(otherEndNew.x > end){
				end = otherEndNew.x;
			}
		}
		float width = end-start;

		Point3f origin = new Point3f();
		// Label sits at the middle of the overall span, offset from the host wall.
		Point3f labelPoint = new Point3f(start + (width/2f), planDetailEntity.getDimensionLineOffset() * 3, 0);
		MathUtilities.point3fAdd(labelPoint, origin);
		IceDimension added = updater.addDimension(wall, wall, new Point3f(start, 0, 0), new Point3f(start + width, 0, 0), labelPoint, width); 
		
		// only attach a mover if the dimension has no listeners yet
		if (added.getIceNodesListeners() == null)
			added.addIceNodeListener(new PlanDetailDimensionMover(planDetailEntity, wall,
					origin));
	}
	
}
