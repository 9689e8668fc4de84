/*
 * A cable pathway a fill capacity calculator can measure: it supplies its maximum fill area and
 * world start and end points.
 */
package net.dalmedex.catalogs.cableSystem;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;

public interface FillCapacityOwner
{
    float getMaximumFillCapacity();
    Point3f getStartPointWorld();
    Point3f getEndPointWorld();
    float getFillStackingHeight();
    float getFillStackingWidth();
    void addToTree(EntityObject fillCapacity);
}
