/*
 * Holds one snap rule: an id, a tolerance, a 2D comparison flag, the attribute names for two
 * points and a rotation, and the name of the class that performs the snapping. The attribute names
 * are stored in a LocationManager, which later reads the points and rotation off whatever
 * TransformableEntity is passed to the getters. getSnapper loads the named class by reflection
 * through the plugin class instantiator, checks that it is a SimpleSnapper, and builds a new
 * instance around the given entity on every call.
 */
package net.lanmerex.icelib.main.snapping.simple.snappableutils.database;

import java.lang.reflect.InvocationTargetException;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.dalmedex.icecore.basemodule.triggersystem.LocationManager;
import net.dalmedex.icecore.plugin.PluginManager;

public class SimpleSnapable {
	private String id;
	/**
	 * Owned by this rule; the point and rotation setters only store attribute names in it, and the
	 * getters resolve them against an entity at call time.
	 */
	private LocationManager locationManager = new LocationManager();
	private float tolerance;
	private boolean compare2D;
	private String snapperClassName;

	public SimpleSnapable(String id, String relativePoint1AttributeName,
			String relativePoint2AttributeName,
			String relativeOrientationAttributeName, float tolerance,
			boolean compare2D, String snapperClassName) {
		this.snapperClassName = snapperClassName;
		setID(id);
		setPoint1(relativePoint1AttributeName);
		setPoint2(relativePoint2AttributeName);
		setRotation(relativeOrientationAttributeName);
		setTolerance(tolerance);
		setComparison(compare2D);
	}

	public String getID() {
		return id;
	}

	/**
	 * Point 1 is read with true as the last flag, while point 2 below passes false, so the two
	 * points are not read with the same settings; keep that difference when changing either
	 * getter.
	 */
	public Point3f getPoint1(TransformableEntity transformable) {
		return locationManager.getPoint1(transformable, false, true);
	}

	public Point3f getPoint2(TransformableEntity transformable) {
		return locationManager.getPoint2(transformable, false, false);
	}

	public Float getRotation(TransformableEntity transformable) {
		return locationManager.getRotation(transformable, false);
	}

	public Vector3f getRotationVector(TransformableEntity transformable) {
		return locationManager.getRotationVector(transformable, false);
	}

	public void setID(String attributeName) {
		this.id = attributeName;
	}

	public void setPoint1(String attributeName) {
		locationManager.setPoint1(attributeName);
	}

	public void setPoint2(String attributeName) {
		locationManager.setPoint2(attributeName);
	}

	public void setRotation(String attributeName) {
		locationManager.setRotation(attributeName);
	}

	@SuppressWarnings("unchecked")
	private SimpleSnapper initSnapper(TransformableEntity entity) {
		try {
			Class snapperClass = PluginManager.getIceClassInstantiator().forName(snapperClassName);
			// Checking the type before the constructor lookup makes a wrong class fail with a
			// clear message instead of a ClassCastException at the cast.
			if(!SimpleSnapper.class.isAssignableFrom(snapperClass))
				throw new IllegalArgumentException("Snapper class does not implement SimpleSnapper");
			// Needs a public constructor taking exactly one TransformableEntity, because
			// getConstructor finds only public ones; otherwise NoSuchMethodException is raised. No
			// snapper is cached, so each call yields a fresh instance.
			return (SimpleSnapper) snapperClass.getConstructor(TransformableEntity.class).newInstance(entity);
			
		} catch (ClassNotFoundException e) {
			// Every reflection failure becomes an unchecked IllegalArgumentException, so callers
			// need no checked handling; only the message of the caught exception is kept, not the
			// exception itself as a cause.
			throw new IllegalArgumentException("Snapper class undefined. " + e.getMessage());
		} catch (SecurityException e) {
			throw new IllegalArgumentException("Cannot create Snapper. " + e.getMessage());
		} catch (InstantiationException e) {
			throw new IllegalArgumentException("Cannot create Snapper. " + e.getMessage());
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Cannot create Snapper. " + e.getMessage());
		} catch (InvocationTargetException e) {
			throw new IllegalArgumentException("Cannot create Snapper. " + e.getMessage());
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("Cannot create Snapper. " + e.getMessage());
		} 
	}

	public SimpleSnapper getSnapper(TransformableEntity entity) {
		// A null entity is rejected before any class is loaded.
		if(entity != null)
			return initSnapper(entity);
		else
			throw new IllegalArgumentException("Entity for Snapper cannot be null. ");
	}

	/**
	 * setComparison and setCompare2D write the same field, so either can be used.
	 */
	public void setComparison(boolean compare2D) {
		this.compare2D = compare2D;
	}

	public void setTolerance(float tolerance) {
		this.tolerance = tolerance;
	}

	public float getTolerance() {
		return tolerance;
	}

	public boolean isCompare2D() {
		return this.compare2D;
	}

	public void setCompare2D(boolean compare2D) {
		this.compare2D = compare2D;
	}

}
