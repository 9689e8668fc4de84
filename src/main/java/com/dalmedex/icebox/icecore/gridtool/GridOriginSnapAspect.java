/*
 * Snap behaviour for a transformable entity that carries a "PolygonSnapID" attribute. As a snap
 * target it adds, on top of the default targets, the host's world-space base point and rotation
 * under that ID. As a snappable it returns a new SimplePolygonSnapper for the host with
 * point-to-point and point-to-line rules for the same ID at five times the quality threshold.
 * Without the attribute, no extra target is added and the returned snapper carries no rules.
 */
package com.dalmedex.icebox.icecore.gridtool;

import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygonSnapper;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.snapping.SnappingRule;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.dalmedex.icecore.move.moveaids.snap.DefaultSimpleSnapAspect;

public class GridOriginSnapAspect extends DefaultSimpleSnapAspect
{

    public GridOriginSnapAspect(TransformableEntity entity)
    {
        super(entity);
    }

    @Override
    protected void addSimpleSnapTargets(SimpleSnapTargetCollection targets)
    {
        super.addSimpleSnapTargets(targets);

        // Snap target at the host's base point in world space
        TransformableEntity hostEntity = getHostEntity();
        String snapId = getPolySnapID(hostEntity);
        if (snapId != null)
        {
            // A fresh Point3f is passed so the snap target does not hold the host's own point
            // object.
            targets.addWorldSpaceSnapPoint(snapId, new Point3f(hostEntity.getBasePointWorldSpace()), hostEntity.getRotationWorldSpace());
        }
    }

    private String getPolySnapID(TransformableEntity hostEntity)
    {
        return hostEntity.getAttributeValueAsString("PolygonSnapID");
    }

    @Override
    protected SimpleSnapper addSimpleSnappables(boolean requiresBasePoints, SimpleSnapper simpleSnapper)
    {
        TransformableEntity hostEntity = getHostEntity();

        SimpleSnapper grid = new SimplePolygonSnapper(hostEntity);
        String snapId = getPolySnapID(hostEntity);
        if (snapId != null)
        {
            // add edge points
            grid.addPointToPointSnapRule(snapId, new Point3f(), null, 5 * SnappingRule.qualityTreshold, true);

            // add on edge
            grid.addPointToLineSnapRule(snapId, new Point3f(), null, 5 * SnappingRule.qualityTreshold, true);
        }

        return grid;
    }

}
