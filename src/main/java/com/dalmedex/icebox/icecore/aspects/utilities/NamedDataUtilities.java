/*
 * Looks up named points, rotations and scales held in an entity's named-data aspect, either in
 * local coordinates or converted to world coordinates with SpaceAspectUtilities.localToWorld. Each
 * World method first calls its Local counterpart and passes a null result straight through, so
 * null means the aspect or value was not found. The geometric-centre helpers take a different path
 * for TypeableEntity, which supplies its own centre. Other entities fall back to the named point
 * "geometricCenterPoint", and then to the origin.
 */
package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.aspects.IceNamedDataProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.TypeableEntity;

public class NamedDataUtilities
{
	public static Point3f getNamedPointLocal(IceEntity entity, String name)
	{
		IceNamedDataProvisoryAspect aspect = entity.findAspect(IceNamedDataProvisoryAspect.class);
		// A missing aspect yields null rather than an exception, and the World variants rely on
		// that to short-circuit.
		if (aspect == null) return null;
		return aspect.getNamedPoint(name);
	}
	
	public static Vector3f getNamedRotationLocal(IceEntity entity, String name)
	{
		IceNamedDataProvisoryAspect aspect = entity.findAspect(IceNamedDataProvisoryAspect.class);
		if (aspect == null) return null;
		return aspect.getNamedRotation(name);
	}
	
	public static Vector3f getNamedScaleLocal(IceEntity entity, String name)
	{
		IceNamedDataProvisoryAspect aspect = entity.findAspect(IceNamedDataProvisoryAspect.class);
		if (aspect == null) return null;
		return aspect.getNamedScale(name);
	}
	
	public static Point3f getNamedPointWorld(IceEntity entity, String name)
	{
		Point3f localPoint = getNamedPointLocal(entity, name);
		if (localPoint == null) return null;
		return SpaceAspectUtilities.localToWorld(entity, localPoint);
	}
	
	public static Vector3f getNamedRotationWorld(IceEntity entity, String name)
	{
		Vector3f localRotation = getNamedRotationLocal(entity, name);
		if (localRotation == null) return null;
		return SpaceAspectUtilities.localToWorld(entity, localRotation);
	}
	
	public static Vector3f getNamedScaleWorld(IceEntity entity, String name)
	{
		Vector3f localScale = getNamedScaleLocal(entity, name);
		if (localScale == null) return null;
		return SpaceAspectUtilities.localToWorld(entity, localScale);
	}
	
	public static Point3f getGeometricCenterPointLocal(IceEntity entity)
	{
		// Typeable entities compute their own centre, and the named point is never consulted for
		// them.
		if(entity instanceof TypeableEntity)
			return ((TypeableEntity)entity).getGeometricCenterPointLocal();
		Point3f point = getNamedPointLocal(entity, "geometricCenterPoint");
		// With no stored centre the local origin (0,0,0) is used, so for non-typeable entities
		// this method does not return null.
		if(point == null)
			point = new Point3f();
		return point;
	}
	
	public static Point3f getGeometricCenterPointWorld(IceEntity entity)
	{
		if(entity instanceof TypeableEntity)
			return ((TypeableEntity)entity).getGeometricCenterPointWorld();
		Point3f point = getNamedPointWorld(entity, "geometricCenterPoint");
		// Mirrors the local fallback by converting the local origin to world space, which keeps
		// both variants consistent for entities with no stored centre.
		if(point == null)
			point = SpaceAspectUtilities.localToWorld(entity, new Point3f());
		return point;
	}
}
