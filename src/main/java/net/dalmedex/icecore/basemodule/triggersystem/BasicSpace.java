package net.dalmedex.icecore.basemodule.triggersystem;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Holds an id and the point and rotation strings of a space. Turning them into coordinates is left
 * to this instance's own LocationManager.
 */
public class BasicSpace {
	private String id;
	private LocationManager locationManager = new LocationManager();

	public BasicSpace(String id, String point1, String point2, String rotation) {
		setID(id);
		setPoint1(point1);
		setPoint2(point2);
		setRotation(rotation);
	}
	public String getID() {
		return id;
	}
	public boolean hasPoint1() {
		return locationManager.hasPoint1();
	}
	public boolean hasPoint2() {
		return locationManager.hasPoint2();
	}
	/**
	 * Resolves in world space for the given user. A null result is reported on stderr unless a
	 * subclass turns the warning off.
	 */
	public Point3f getPoint1(TriggerUser user) {
		return locationManager.getPoint1(user, true, showMissingPoint1Warning());
	}
	/**
	 * Resolves in world space. Unlike point 1, a missing point 2 is not reported unless a subclass
	 * asks for it.
	 */
	public Point3f getPoint2(TriggerUser user) {
		return locationManager.getPoint2(user, true, showMissingPoint2Warning());
	}
	//Some code could be calling getPoint1 when the point was not expected to exist. If it does
	//not exist then a warning will be displayed. The following method can be overridden
	//by subclasses if it is okay to not have a point 1. 
	protected boolean showMissingPoint1Warning() {
		return true;
	}
	//Some code could be calling getPoint2 when the point was not expected to exist. If it does
	//not exist then a warning will be displayed only if the following method, which can be
	//overridden by subclasses, returns true. 
	protected boolean showMissingPoint2Warning() {
		return false;
	}
	public Float getRotation(TriggerUser user) {
		return locationManager.getRotation(user, true);
	}
	public Vector3f getRotationVector(TriggerUser user) {
		return locationManager.getRotationVector(user, true);
	}
	public void setID(String id) {
		this.id = id;
	}
	public void setPoint1(String point1) {
		locationManager.setPoint1(point1);
	}
	public void setPoint2(String point2) {
		locationManager.setPoint2(point2);
	}
	public void setRotation(String rotation) {
		locationManager.setRotation(rotation);
	}
	
}
