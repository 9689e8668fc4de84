package net.lanmerex.icebox.canvas2d;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.ILinePaintable;

/**
 * PolyDrawBroadcasterEntity holds the start and end points taken from an
 * ILinePaintable
 * 
 * @see ILinePaintable
 */
public class PolyDrawBroadcasterEntity {
	private ILinePaintable entityObject;
	private Point3f startPoint;
	private Point3f endPoint;

	/**
	 * Both points are read once here. Later changes to the entity show up only if the setters are
	 * called.
	 */
	public PolyDrawBroadcasterEntity(ILinePaintable entityObject) {
		this.entityObject = entityObject;
		this.startPoint = entityObject.getStartPoint3f();
		this.endPoint = entityObject.getEndPoint3f();
	}

	/**
	 * @return the startPoint
	 */
	public Point3f getStartPoint() {
		return startPoint;
	}

	/**
	 * @param startPoint
	 *            the startPoint to set
	 */
	public void setStartPoint(Point3f startPoint) {
		this.startPoint = startPoint;
	}

	/**
	 * @return the endPoint
	 */
	public Point3f getEndPoint() {
		return endPoint;
	}

	/**
	 * @param endPoint
	 *            the endPoint to set
	 */
	public void setEndPoint(Point3f endPoint) {
		this.endPoint = endPoint;
	}

}
