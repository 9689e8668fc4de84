/*
 * Declares transform and geometry access for typeable entities. It covers dimensions, rotation and
 * base point in local and world forms, named points and rotations, point conversion between parent
 * and world space, dirty flags per int type, selection, and hit testing against a Ray.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import java.util.TreeMap;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.Ray;

public interface TransformableInterface extends TypeableInterface {

	/**
	 * The counterpart of convertPointToParentSpace below; both take and return a Point3f.
	 */
	public Point3f convertPointToWorldSpace(Point3f point3f);


	public float getXDimension();


	public float getYDimension();


	public float getZDimension();


	/**
	 * getRotation is the local value and getRotationWorldSpace the world one, as a single float
	 * each.
	 */
	public float getRotation();


	public float getRotationWorldSpace();


	public void setRotation(float rotation);


	/**
	 * The only dimension setter here, and it returns a boolean.
	 */
	public boolean setXDimension(float xSize);


	public float getLength();


	public float getHeight();


	public Point3f convertPointToParentSpace(Point3f transformedPoint);


	public void setRotationVector(float newX, float newY, float newZ);


	public Point3f getGeometricCenterPointLocal();


	public Point3f getGeometricCenterPointWorld();


	public float getThickness();


	public String getDefaultLayerName();


	public String getLayerName();


	/**
	 * Dirty state is tracked per int dirtyType, and setNotDirty clears one type.
	 */
	public boolean isDirty(int dirtyType);


	public void setNotDirty(int dirtyType);


	/**
	 * A one-argument form beside TypeableInterface's setSelected(boolean, Solution).
	 */
	public void setSelected(boolean selected);


	/**
	 * Takes a TreeMap of cached string values alongside the label and its int maximum size.
	 */
	public String solveElevationLabelForTag(String label, int maxLabelSize, TreeMap<String, String> cachedValues);


	public void calculate();


	public boolean contains(Ray ray);


	public void setBasePoint(Point3f point3f);


	/**
	 * Declared with the same signature in TypeableInterface as well, so one implementation
	 * satisfies both.
	 */
	public TypeObject getCurrentType();


	public void handleSelect(boolean onlySelect, boolean shiftDown, boolean controlDown);


	/**
	 * World and local forms of a named point; getNamedRotationLocal below has a local form only.
	 */
	public Point3f getNamedPointWorld(String pointName);


	public Point3f getNamedPointLocal(String pointName);


	public boolean isSelected();


	public Vector3f getNamedRotationLocal(String rotationName);


	/**
	 * Pairs with setBasePoint above, which has no Local suffix.
	 */
	public void setBasePointLocal(Point3f point);

}
