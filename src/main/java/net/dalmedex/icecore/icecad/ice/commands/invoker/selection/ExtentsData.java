/*
 * Collects min/max corner pairs, one per entity. The parser in this package fills it through
 * addExtents, and callers read it through getExtents.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker.selection;

import java.util.HashSet;
import java.util.Set;

import javax.vecmath.Point3d;

public class ExtentsData implements SelectionData
{
    /**
     * getExtents returns this live set, not a copy.
     */
    private final Set<EntityExtents> EXTENTS = new HashSet<EntityExtents>();
    
    void addExtents(Point3d min, Point3d max)
    {
        EXTENTS.add(new EntityExtents(min, max));
    }
    
    public Set<EntityExtents> getExtents()
    {
        return EXTENTS;
    }
    
    /**
     * EntityExtents does not override equals, so two entries with the same corners are both kept
     * in the set.
     */
    public class EntityExtents
    {
        private final Point3d minPoint;
        private final Point3d maxPoint;
        
        public EntityExtents(Point3d minPoint, Point3d maxPoint)
        {
            this.minPoint = minPoint;
            this.maxPoint = maxPoint;
        }

        public Point3d getMinPoint()
        {
            return minPoint;
        }

        public Point3d getMaxPoint()
        {
            return maxPoint;
        }
    }
}
