/*
 * Moves a transformable entity under a new parent while keeping its placement, by recomputing
 * parent-space matrices, converting its base point and rotation into the new parent's space, and
 * then moving it in the tree.
 */
package net.lanmerex.utilities;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;

public class EntitySpaceUtility
{
	public static void reparent(TransformableEntity entity, EntityObject newParent, boolean removeLwTypeCreatedFrom)
	{
		calculateSpace(newParent);
		calculateSpace(entity);
		
		Point3f oldBase = entity.getBasePoint3f();
		// Converted before cutFromTree, while getParentEntity still returns the old parent.
		Point3f newBase = MathUtilities.convertSpaces(oldBase, entity.getParentEntity(), newParent);
			
		Vector3f rotation = MathUtilities.convertRotations(entity, newParent);
		
		entity.cutFromTree();
		newParent.addToTree(entity);		
		
		entity.setBasePoint(newBase);
		entity.setRotationVector(rotation);
		if (removeLwTypeCreatedFrom)
		{
			entity.setLwTypeCreatedFrom(null);
		}
		newParent.setModified(true);
		entity.setModified(true);		
	}
	
	/**
	 * Recurses to the nearest transformable ancestor first, so each ancestor's matrix is computed
	 * before the object's own.
	 */
	private static void calculateSpace(EntityObject obj)
	{
		if (obj != null)
		{
			calculateSpace(obj.getParent(TransformableEntity.class));
			if (obj instanceof TransformableEntity)
			{
				((TransformableEntity) obj).calculateEntityParentSpaceMatrix();	
			}
		}
	}
}
