/*
 * Stores named points, scales and rotations in three separate string-keyed hash maps, so one key
 * can name a point, a scale and a rotation at the same time. Getters return null for an unknown
 * key. Putting an existing key replaces the earlier value. The maps hold the passed objects by
 * reference, so later changes to a stored Point3f or Vector3f are seen by getters.
 */
package com.dalmedex.icebox.icecore.aspects;

import java.util.HashMap;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class CleanNamedDataProvisoryAspect implements IceNamedDataProvisoryAspect {
	private HashMap<String, Point3f> namedPoints = new HashMap<String, Point3f>();
	private HashMap<String, Vector3f> namedScales = new HashMap<String, Vector3f>();
	private HashMap<String, Vector3f> namedRotations = new HashMap<String, Vector3f>();

	@Override
	public void putNamedPoint( final String key, final Point3f point ) {
		this.namedPoints.put( key, point );
	}

	@Override
	public void putNamedScale( final String key, final Vector3f scale ) {
		this.namedScales.put( key, scale );
	}

	@Override
	public void putNamedRotation( final String key, final Vector3f rot ) {
		this.namedRotations.put( key, rot );
	}

	@Override
	public Point3f getNamedPoint( final String key ) {
		return this.namedPoints.get( key );
	}

	@Override
	public Vector3f getNamedScale( final String key ) {
		return this.namedScales.get( key );
	}

	@Override
	public Vector3f getNamedRotation( final String key ) {
		return this.namedRotations.get( key );
	}

}
