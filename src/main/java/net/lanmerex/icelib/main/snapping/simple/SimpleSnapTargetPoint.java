/*
 * Holds a point snap target: a world-space position, an optional angle and rotation vector, a
 * creator and a light-weight type. isTargetOccupied and transferLWTypeInformationToSnappable both
 * act only when a light-weight type is attached. The occupancy check also needs a creator, and it
 * caches what it finds in two fields so later calls reuse them.
 */
package net.lanmerex.icelib.main.snapping.simple;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleSnapTarget;

public class SimpleSnapTargetPoint extends SimpleSnapTarget
{
	private LightWeightTypeObject lwType;
	private Point3f worldSpacePoint;
	private Float worldRotation;
	private Vector3f worldRotationVector;

	/**
	 * Holds the creator's child that was made from this target's light-weight type; it is set on
	 * the first match and kept afterwards.
	 */
	private TypeableEntity occupiedEntity;
	private Boolean isInfinateMaxLWType;

	public SimpleSnapTargetPoint(Point3f worldSpacePoint, Float worldRotation)
	{
		this.worldSpacePoint = worldSpacePoint;
		this.worldRotation = worldRotation;
	}

	public SimpleSnapTargetPoint(Point3f worldSpacePoint, Float worldRotation, Vector3f worldRotationVector, EntityObject creator, LightWeightTypeObject lwType)
	{
		this.worldSpacePoint = worldSpacePoint;
		this.worldRotation = worldRotation;
		this.worldRotationVector = worldRotationVector;
		this.lwType = lwType;
		this.setCreator(creator);
	}

	public Point3f getWorldSpaceSnapPoint()
	{
        return worldSpacePoint;
    }

    public Float getWorldSpaceSnapRotation()
	{
        return worldRotation;
    }

    public Vector3f getWorldSpaceSnapRotationVector()
	{
    	return worldRotationVector;
    }

	public LightWeightTypeObject getLWType()
	{
		return lwType;
	}

	/**
	 * Returns null when the type or creator is missing, so callers must test for null before
	 * unboxing.
	 */
	public Boolean isTargetOccupied(EntityObject creator)
    {
	    if (this.lwType != null && this.getCreator() != null)
		{
			if (this.occupiedEntity == null)
				for (TypeableEntity typeableEntity : this.getCreator().getChildrenByClass(TypeableEntity.class, false, true))
				{
					// Types are compared by reference, so only the same instance matches.
					if (typeableEntity.getLwTypeCreatedFrom() == this.lwType)
					{
						this.occupiedEntity = typeableEntity;
						break;
					}
				}

			if (this.isInfinateMaxLWType == null)
			{
				if (getCreator() instanceof TypeableEntity)
					for (RequiredChildTypeContainer requiredChildTypeContainer : ((TypeableEntity)this.getCreator()).getCurrentOption().getTypeKeyList())
						if (requiredChildTypeContainer.getLwType() == this.lwType)
							if (requiredChildTypeContainer.getMaxRequired() == -1)
								this.isInfinateMaxLWType = true;

				if (this.isInfinateMaxLWType == null)
					this.isInfinateMaxLWType = false;
			}

			// For example, a limited type whose cached child is the given creator yields true,
			// while an unlimited type always yields false.
			return !this.isInfinateMaxLWType && this.occupiedEntity == creator;
		}
	    return null;
    }
	
	
	public void transferLWTypeInformationToSnappable(TransformableEntity snappingEntity)
    {
	    if (this.getLWType() != null)
	    {
	    	// The scale is reset to unit and recalculated before the type is attached, so the
	    	// type's scale, say (2,1,1), becomes the final scale.
	    	snappingEntity.setScaleVector(1, 1, 1);
	    	snappingEntity.calculate();
			snappingEntity.setLwTypeCreatedFrom(this.getLWType());
			Point3f scale = snappingEntity.getLwTypeCreatedFrom().getScale();
			snappingEntity.setScaleVector(scale.x, scale.y, scale.z);
	    }
    }
}
