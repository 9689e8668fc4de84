package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;

/** 
* This is an abstract class for snapping entities together. The idea is to create an instance
* and specify the entity to be snapped, the tolerance to find an intersection, and the types of 
* entities to attempt to snap to, then call the findBestSnapHost and trySnap methods.
*
*/
public abstract class EntitySnapper
{
	private TypeableEntity 					entity;
	private Class<? extends EntityObject>[] toSnapTo;
	private float							tolerance = 0;
	
	/**
	 * The varargs array is stored as given.
	 */
	public EntitySnapper(TypeableEntity pEntity, float pTolerance, Class<? extends EntityObject>... pToSnapTo)
	{
		entity   = pEntity;
		toSnapTo = pToSnapTo;
		tolerance= pTolerance;
	}
	
	/** Returns the best entity to snap the entity specified in the constructor to */
	public abstract EntityObject findBestSnapHost();
	
	/** Hooks the entity up to the host entity */
	public abstract boolean trySnap();
	
	/** Returns the entity we're trying to snap*/
	public TypeableEntity getEntity()
	{
		return entity;
	} 
	
	/** Sets the entity we're trying to snap */
	public void setEntity(TypeableEntity pEntity)
	{
		entity = pEntity;
	}
	
	/** Returns an array of the EntityTypes we're trying to snap to*/
	public Class<? extends EntityObject>[] getToSnapTo()
	{
		return toSnapTo;
	} 
	
	/** Sets the array of the EntityTypes we're trying to snap to*/
	public void setToSnapTo(Class<? extends EntityObject>[] pToSnapTo)
	{
		toSnapTo = pToSnapTo;
	}
	
	/** Returns the tolerance to use when searching for intersection of bounds */
	public float getTolerance()
	{
		return tolerance;
	}
	
	/** Sets the tolerance to use when searching for intersection of bounds */
	public void setTolerance(float pTolerance)
	{
		tolerance = pTolerance;
	}
	
	/** Checks if the bounds of pEnt1 and pEnt2 intersect, using the given tolerance */
	public static boolean boundsIntersect(EntityObject pEnt1, EntityObject pEnt2, float pTolerance)
	{
		// A Solution never counts as intersecting anything.
		if ((pEnt1 instanceof Solution) || (pEnt2 instanceof Solution))
		{
			return false;
		}
		// An entity being destroyed never intersects. The tolerance widens the bounds of both
		// entities.
		return (!pEnt1.isDestroying() && !pEnt2.isDestroying()) && pEnt1.getRealBounds(pTolerance).intersects(pEnt2.getRealBounds(pTolerance));
	}
}
