/*
 * Plan-detail aspect for an intersection host. It draws the host plus every intersection that the
 * wall snap set's intersection factory reports within boundRadius, together with the walls on each
 * of their arms; specificEntities is not consulted. Annotations are delegated to the host
 * intersection.
 */
package com.dalmedex.icebox.icecore.plandetails;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.lanmerex.icelib.main.IceAnnotation;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractIntersectionArm;
import net.dalmedex.industry.walls.AbstractWallSet;

public class AbstractIntersectionPlanDetailAspect extends SnapSetEntityPlanDetailAspect
{
    @Override
    public Collection<IceEntity> getEntitiesToDraw(float boundRadius, Collection<IceEntity> specificEntities)
    {
        // A set, so a wall shared by arms of several nearby intersections is drawn once.
        HashSet<IceEntity> entitiesToDraw = new HashSet<IceEntity>();
        
        // The host must be an AbstractIntersection; any other host fails the cast.
        AbstractIntersection intersection = (AbstractIntersection)getHostEntity();
        List<AbstractIntersection> nearIntersections = null;
        GeneralSnapSet wallSnapSet = intersection.getWallSnapSet();
        // Without a snap set no neighbours are found, and only the host is drawn.
        if (wallSnapSet != null)
        {
            nearIntersections = wallSnapSet.getIntersectionFactory().getIntersectionNearThisIntersectionGeneral(intersection, boundRadius);
        }
        entitiesToDraw.add(intersection);
        if (nearIntersections != null && nearIntersections.size() > 0)
        {
            for (AbstractIntersection nearIntersection : nearIntersections)
            {
                for (AbstractIntersectionArm arm : nearIntersection.getAbstractArmVector())
                {
                    AbstractWallSet wall = arm.getWallSet();
                    // Arms without a wall set contribute nothing.
                    if (wall != null)
                        entitiesToDraw.add(wall);
                }
                entitiesToDraw.add(nearIntersection);
            }
        }
        return entitiesToDraw;
    }
    
    @Override
	public void populateAnnotations(Map<Object, IceAnnotation> iceAnnotations, 	Map<Object, IceAnnotation> planDetailAnnotations)
	{
		AbstractIntersection host = (AbstractIntersection)getHostEntity();
		// The host is passed both as the receiver and as the subject.
		host.populateAnnotationsForPlanDetail(host, iceAnnotations, planDetailAnnotations);
	}
}
