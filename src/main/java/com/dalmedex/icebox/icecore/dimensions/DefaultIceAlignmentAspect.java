package com.dalmedex.icebox.icecore.dimensions;

import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.snapping.Measureable;

/** Default implementation of IceAlignmentAspect for most node objects. **/
public class DefaultIceAlignmentAspect implements IceAlignmentAspect {
    /**
     * Null until assignHost runs. While null, the instanceof and null checks below skip all work.
     */
    private IceEntity entity;

    @Override
    public void assignHost(IceEntity host) {
        entity = host;
    }

    @Override
    public void initialize() {
        // Nothing for now...
    }

    @Override
    public boolean canBeAligned() {
        // Most aspects can be aligned so true by default...
        return true;
    }

    @Override
    public boolean canBeReferenced() {
        // Most aspects can be referenced so true by default...
        return true;
    }

    @Override
    public Collection<AlignmentPoint> getAlignmentPoints() {
        // Most aspects will just have dim points.
        return collectDimPointsFromMeasurable();
    }

    @Override
    public Collection<AlignmentPoint> getReferencePoints() {
        // Most aspects will just have dim points.
        return collectDimPointsFromMeasurable();
    }

    /**
     * Converts Measureable dim points to reference points.
     */
    private Collection<AlignmentPoint> collectDimPointsFromMeasurable() {
        // Returns null, not an empty collection, unless the host is both Measureable and
        // TransformableEntity. Callers of the point getters must allow for null.
        if (!(entity instanceof Measureable) || !(entity instanceof TransformableEntity))
            return null;
        
        double worldSpaceRotation = ((TransformableEntity)entity).getRotationWorldSpace();

        Collection<AlignmentPoint> points = new ArrayList<AlignmentPoint>();
        // Dimension point z is dropped, and every point gets the host's single world rotation.
        List<Point3f> dimPoints = ((Measureable) entity).getDimensionPoints();

        // Null dimension points give an empty collection.
        if (dimPoints != null) {
            for (Point3f pt : dimPoints)
                points.add(new AlignmentPoint(new Point3d(pt.x, pt.y, 0), worldSpaceRotation));
        }

        return points;
    }

    @Override
    public IceEntity getAlignmentObject() {
        // This should be the same thing as the host.
        return entity;
    }

    @Override
    /***
     * Destroys the 2D drawing of all elevation entities below the alignment object.
     */
    public void init() {
        // Each child found is cast to EntityObject, so every ElevationEntity below the host must
        // also be an EntityObject.
        IceEntity entity = getAlignmentObject();

        if (entity != null) {
            for (Object child : NodeAspectUtilities.getFilteredChildren(entity, new EntityClassFilter(ElevationEntity.class), Integer.MAX_VALUE))
                ((EntityObject) child).destroy2D();
        }
    }

    @Override
    /***
     * On pre-align, make sure to get rid of 2D drawing for stuff we're aligning,
     * including every entity object underneath it in the node tree.
     */
    public void cleanup2DForPreAlignment() {
        // Hosts that are not EntityObjects are left alone, even if they have EntityObject
        // children.
        IceEntity entity = getAlignmentObject();

        // Only do something for EntityObjects.
        if (entity != null && entity instanceof EntityObject) {
            // Always destroy the actual entity 2D.
            EntityObject entityObj = (EntityObject) entity;
            entityObj.destroy2D();

            // And destroy every entity object underneath it in the node tree.
            for (Object child : NodeAspectUtilities.getFilteredChildren(entity, new EntityClassFilter(EntityObject.class),
                    Integer.MAX_VALUE)) {
                ((EntityObject) child).destroy2D();
            }
        }
    }

    @Override
    /**
     * On Post-Align, make sure to re-mark 2D drawing as being immediately dirty and redraw everything.
     */
    public void cleanup2DForPostAlignment(Ice2DRootNode rootNode, int phase, SolutionSetting solnSetting) {
        IceEntity entity = getAlignmentObject();

        // Only do something for EntityObjects.
        if (entity != null && entity instanceof EntityObject) {
            // Make sure the entity is dirty.
            EntityObject entityObj = (EntityObject) entity;
            // Everything is marked dirty before the single draw2D call on the host. draw2D is not
            // called on the children here.
            entityObj.setDirty();

            // Then mark all the entity object children dirty.
            for (Object child : NodeAspectUtilities.getFilteredChildren(entity, new EntityClassFilter(EntityObject.class),
                    Integer.MAX_VALUE))
                ((EntityObject) child).setDirty();

            // Now force a redraw.
            entityObj.draw2D(phase, rootNode, solnSetting);
        }
    }
}
