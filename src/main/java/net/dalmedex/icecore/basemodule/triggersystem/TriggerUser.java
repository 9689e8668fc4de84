/*
 * Lets an entity that takes part in the trigger system expose named points and rotations in local
 * and world space, its current option and type, its trigger cube, and its solve and trigger
 * managers.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.interfaces.EntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.NamedPoint;

public interface TriggerUser extends EntityInterface
{
	public Point3f convertPointToWorldSpace(Point3f point);

	public NamedPoint getNamedPoint(String name);

	/**
	 * The world and local variants look up the same named point, one converted to world space and
	 * one left in the entity's own space.
	 */
	public Point3f getNamedPointWorld(String name);

	public Point3f getNamedPointLocal(String name);

	public OptionObject getCurrentOption();

	public Vector3f getNamedRotationLocal(String name);

	public float getRotationWorldSpace();

	public Vector3f getRotationVectorWorldSpace();

	public EntitySolveManager getSolveManager();

	public TypeObject getCurrentType();

	public TriggerManager getTriggerManager();

	public BoundingCube getTriggerCube();
	public boolean filterLocalPossibleOptions();
}
