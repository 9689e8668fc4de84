/*
 * Declares a general extrusion: attribute lookup, drill holes, its point in a given wall segment's
 * space, an inventory tag manager, several flag checks and a cutlist comparison against another
 * extrusion within an int tolerance.
 */
package net.dalmedex.industry.walls.extrusions;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.inventory.InventoryPlanTagManager;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.frames.LinearDivisionInterface;

public interface GenericExtrusion
{
    boolean is90AngusPhantomSplit();
    
    String getAttributeValueAsString(String attributeName);
    
    boolean isInsideAlgledGlassWall();
    
    LinearDivisionInterface getDrillHoles();
    
    boolean cutlistCompare(GenericExtrusion object2, int tolerance);
    
    Point3f getPointInSegmentSpace(AbstractWallSegment parent);
    
    boolean isMonogamy();
    
    InventoryPlanTagManager getInventoryPlanTagManager();
    
}
