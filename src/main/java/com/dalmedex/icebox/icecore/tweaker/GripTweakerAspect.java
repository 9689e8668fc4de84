/*
 * Builds resize grips for the host entity's Custom_Width, Custom_Height and Custom_Depth
 * attributes and applies grip drags back to those attributes. createAndGetTweakerData calls
 * enumerateGrips, which reads the attributes aspect and, through addGripsToGripList, places one
 * grip per axis. It then copies every grip into a GripData and caches the grip list.
 * handleGripResize later searches that cached list by grip name, so createAndGetTweakerData must
 * have run first. resizeGrip adds the dragged distance to the attribute's current value and writes
 * the sum through the attributes aspect.
 */
package com.dalmedex.icebox.icecore.tweaker;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.vecmath.MathLibraryConversions;

public class GripTweakerAspect extends AbstractTweakerAspect<GripTweakerData> implements IceGripTweakerAspect
{

    /**
     * Grips from the last non-empty enumeration; handleGripResize matches names against this list,
     * not against a fresh enumeration.
     */
    private List<Grip> cachedGrips;

    @Override
    public boolean addsToSelectionMessage()
    {
        return true;
    }

    @Override
    public boolean addsToSolveMessage()
    {
        return false;
    }

    @Override
    public GripTweakerData createAndGetTweakerData()
    {
        GripTweakerData gripTweakerData = null;
        final List<Grip> gripList = enumerateGrips();
        // An empty list, which enumerateGrips returns when the host has no attributes aspect,
        // leaves the result null and keeps the previous cache.
        if(gripsChanged(gripList) && (gripList != null && gripList.size()>0))
        {
            gripTweakerData = new GripTweakerData();

            for(Grip grip : gripList)
            {
                GripData gripData = new GripData();
                gripData.setName(grip.getName());
                gripData.setPos(grip.getPos());
                gripData.setDir(grip.getDir());
                gripData.setColor(grip.getColor());
                gripData.setDimension(grip.getDimension());
                // The default path is set on the Grip itself, so it also stays in cachedGrips.
                if( grip.getCadAssetPath() == null)
                {
                    //TODO Here we need a more sophisticated handling of grip assets
                    grip.setCadAssetPath("resources/IceCad/blocks/tweaker/defaultgrip.dwg");
                }
                // A relative asset path is resolved against the process working directory before
                // it is stored.
                gripData.setCadAssetPath(new File(grip.getCadAssetPath()).getAbsolutePath());
                gripData.setPaints2d(grip.isPaints2d());
                gripData.setPaints3d(grip.isPaints3d());
                gripData.setGripPainter(grip.getGripPainter());
                gripData.setGripLineLength(grip.getGripLineLength());
                gripData.setAttribute(grip.getAttribute());
                gripTweakerData.add(gripData);
            }

            cachedGrips = gripList;
        }

        // The bounding box is added only when data was built and the host is a
        // TransformableEntity; otherwise min and max stay unset.
        if(gripTweakerData!=null && getHost() instanceof TransformableEntity)
        {
            final BoundingCube boundingCube = ((TransformableEntity) getHost()).getBoundingCube();
            final Point3f min = MathLibraryConversions.toJavaPoint3f(boundingCube.getLower());
            final Point3f max = MathLibraryConversions.toJavaPoint3f(boundingCube.getUpper());
            gripTweakerData.setMin(min);
            gripTweakerData.setMax(max);
        }

        return gripTweakerData;
    }

    /**
     * Returns true for every list, so createAndGetTweakerData rebuilds the grips on each call.
     */
    private boolean gripsChanged(List<Grip> gripList)
    {
        //TODO compare the grip list with the cached grip list
        //return true if we have to resend them
        return true;
    }


    /**
     * Uses bounding box points and the entity id only for a TransformableEntity host; any other
     * host gets null points and id -1, which sends addGripsToGripList to its attribute-based
     * positions.
     */
    public List<Grip> enumerateGrips() {
        final Point3f maxPoint;
        final Point3f centerPoint;
        final long uniqueId;
        if(getHost() instanceof  TransformableEntity) {
            maxPoint = getMaxPoint();
            centerPoint = getCenterPoint();
            uniqueId = ((TransformableEntity) getHost()).getUniqueId();
        }
        else
        {
            maxPoint = null;
            centerPoint = null;
            uniqueId = -1;
        }
		final IceAttributesProvisoryAspect attributeProvisoryAspectToApplyChange = getAttributeProvisoryAspectToApplyChange();
		final List<Grip> gripList = new ArrayList<Grip>();
        if(attributeProvisoryAspectToApplyChange != null){
			addGripsToGripList(maxPoint, centerPoint, uniqueId, attributeProvisoryAspectToApplyChange, gripList);
		}
        return gripList;
    }


    /**
     * Adds the width, height and depth grips in that order. Each position is either a face centre
     * of the bounding box or, when there is no box, a point built from the attribute sizes. Both
     * the position and the axis direction go through the entity's world matrix, which is the
     * identity for non-transformable hosts. Example without a box and with an identity matrix:
     * width 2, depth 4 and height 6 give a width grip at (2,2,3), a height grip at (1,2,6) and a
     * depth grip at (1,4,3).
     */
    public void addGripsToGripList(Point3f maxPoint, Point3f centerPoint, long uniqueId, IceAttributesProvisoryAspect attributeProvisoryAspectToApplyChange, List<Grip> gripList) {
        final float width = attributeProvisoryAspectToApplyChange.floatValue("Custom_Width");
        final float depth = attributeProvisoryAspectToApplyChange.floatValue("Custom_Depth");
        final float height = attributeProvisoryAspectToApplyChange.floatValue("Custom_Height");
        final Matrix4f entWorldSpaceMatrix;
        if(getHost() instanceof TransformableEntity) {
            entWorldSpaceMatrix = ((TransformableEntity) getHost()).getEntWorldSpaceMatrix();
        } else {
            entWorldSpaceMatrix = new Matrix4f();
            entWorldSpaceMatrix.setIdentity();
        }
        Point3f gripPoint = new Point3f();
        if(maxPoint != null){
            // Centre of the +X face of the box: max x with centre y and z.
            gripPoint = new Point3f(maxPoint.x, centerPoint.y, centerPoint.z);
        }else{
            gripPoint = new Point3f(width, depth/2,height/2);
        }
        entWorldSpaceMatrix.transform(gripPoint);
        Vector3f direction = new Vector3f(1,0,0);
        // Transforming a Vector3f applies only the matrix's rotation and scale, so directions do
        // not pick up the translation that points receive.
        entWorldSpaceMatrix.transform(direction);
        Grip widthGrip = new Grip("Width", "Custom_Width", width, gripPoint,direction, Color.RED, uniqueId);
        gripList.add(widthGrip);
        if(maxPoint != null){
            gripPoint = new Point3f(centerPoint.x, centerPoint.y, maxPoint.z);
        }else{
            gripPoint = new Point3f(width/2,depth/2,height);
        }
        entWorldSpaceMatrix.transform(gripPoint);
        direction = new Vector3f(0,0,1);
        entWorldSpaceMatrix.transform(direction);
        Grip heightgrip = new Grip("Height", "Custom_Height", height, gripPoint, direction, Color.BLUE, uniqueId);
        gripList.add(heightgrip);
        if(maxPoint != null){
            gripPoint = new Point3f(centerPoint.x, maxPoint.y, centerPoint.z);
        }else{
            gripPoint = new Point3f(width/2,depth,height/2);
        }
        entWorldSpaceMatrix.transform(gripPoint);
        direction = new Vector3f(0,1,0);
        entWorldSpaceMatrix.transform(direction);
        Grip depthgrip = new Grip("Depth", "Custom_Depth", depth, gripPoint,direction, Color.GREEN, uniqueId);
        gripList.add(depthgrip);
    }

    /**
     * Returns the bounding box centre; the cast assumes a TransformableEntity host, which
     * enumerateGrips checks before calling.
     */
    public Point3f getCenterPoint() {
        final BoundingCube boundingCube = ((TransformableEntity) getHost()).getBoundingCube();
        final Point3f min = new Point3f(boundingCube.getCenterX(), boundingCube.getCenterY(), boundingCube.getCenterZ());
        return min;
    }

    public Point3f getMaxPoint() {
        final BoundingCube boundingCube = ((TransformableEntity) getHost()).getBoundingCube();
        final Point3f max = MathLibraryConversions.toJavaPoint3f(boundingCube.getUpper());
        return max;
    }

    /**
     * Applies the drag to the first cached grip whose name matches and returns true; returns false
     * when no name matches.
     */
    @Override
    public boolean handleGripResize(String name, float dist) {
        for(Grip cachedGrip : cachedGrips) {
            if(cachedGrip.getName().equals(name)) {
               resizeGrip(dist, cachedGrip);
               return true;
            }
        }
        return false;
    }

    /**
     * Example: with Custom_Width at 2.0, a drag of 0.5 writes the text "2.5". Does nothing when
     * the host has no attributes aspect.
     */
    public void resizeGrip(float dist, Grip grip) {
        final IceAttributesProvisoryAspect attributeProvisoryAspectToApplyChange = getAttributeProvisoryAspectToApplyChange();
        if(attributeProvisoryAspectToApplyChange != null){
            final float value = attributeProvisoryAspectToApplyChange.floatValue(grip.getAttribute());
            updateAttribute(attributeProvisoryAspectToApplyChange, value+dist, grip.getAttribute());
        }
    }

    public IceAttributesProvisoryAspect getAttributeProvisoryAspectToApplyChange() {
        return getHost().findAspect(IceAttributesProvisoryAspect.class);

    }

    public void updateAttribute(IceAttributesProvisoryAspect attributeProvisoryAspectToApplyChange, float value, String attribute) {
        attributeProvisoryAspectToApplyChange.applyChangesForAttribute(attribute, String.valueOf(value), false, false, false);
    }

    /**
     * The host must carry a selection aspect, because the result of getAspect is used without a
     * check; grips are offered only while the host is selected.
     */
    @Override
    public boolean isTweakable() {
        return this.getHost().getAspect(IceSelectionProvisoryAspect.class).isSelected();
    }
}
