/*
 * Abstract arm of an intersection: one wall set and segment leaving the joint, with its world
 * rotation, fixed and variable pull-backs, sub-wall placement, and checks of segment and ceiling
 * types against IntersectionArmAttribute rules.
 */
package net.dalmedex.industry.walls;

import net.lanmerex.icelib.main.attributes.IntersectionArmAttribute;

public abstract class AbstractIntersectionArm implements Cloneable {
    public static final float ANGLE_TOLERANCE = 1.001f;

    /**
     * Where the arm sits on its sub-wall; AbstractIntersection.getPullBack also takes this enum.
     */
    public enum SubwallLocation {
        SUBWALL_START,
        SUBWALL_MID,
        SUBWALL_END,
        UNDEFINED;
    };

    public abstract AbstractWallSet getWallSet();

    public abstract AbstractWallSegment getSegment();

    public abstract void setSubWall(AbstractSubWall subWall);

    public abstract float getWorldRotation();

    public abstract void setWorldRotation(float newRotation);

    public abstract void setVariablePullBack(float pullBack);

    public abstract void setPullBack(float pullBack);

    public abstract float getVariablePullBack();

    public abstract float getPullBack();

    public abstract AbstractSubWall getSubWall();

    public abstract void setSegmentType(String segmentType);

    public abstract void setCeilingType(String ceilingType);

    public abstract void setLocationOnSubwall(SubwallLocation locationOnSubwall);

    public abstract String getCeilingTypeDescription();

    public abstract boolean isAllowableCeilingCondition(IntersectionArmAttribute ceilingTypesAllowed);

    public abstract boolean isAllowableSegment(IntersectionArmAttribute attributeObject);

    public abstract String getSegmentType();

    /**
     * Redeclared public and abstract, so each arm type must supply its own copy.
     */
    @Override
    public abstract Object clone();
}
