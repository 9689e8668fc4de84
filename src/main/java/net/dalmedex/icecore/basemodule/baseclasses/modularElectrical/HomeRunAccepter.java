package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;

/**
 * The intent comes first, then the point, which is the reverse of getConnectionPoint. Callers must
 * treat null as no connection made. BasicZoneBox's method with this signature always returns null.
 */
public interface HomeRunAccepter {

	/**
	 * Returns the absolute point for the home run connection.  If successful, the point
	 * is reserved for connection to the wire intent, and other wire intents
	 * will not be connected to this point.
	 * <br><br>
	 * If no connection is successful, the method returns null.
	 * @param parentPoint The point the intent is trying to connect to - should
	 * be in world coordinates.
	 * @param intent The intent that wants to connect to a connection point
	 * @return The location of the closest valid point, or null if no valid point
	 * is found.  Will not connect to points already in use.
	 */
	public Point3f createHomeRunConnection(BasicWireIntent intent, Point3f parentPoint);
}
