/*
 * Moves points and 4×4 matrices between vecmath types and the double arrays carried in a
 * MessageData. Points go through ConversionUtilities in both directions.
 */
package net.dalmedex.icecore.icecad.ice.util;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;

import net.lanmerex.utilities.ConversionUtilities;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class CadValueUtils {

	private static final String CANCELLED_KEY = "CANCELLED";
	
	public static Point3f extractPoint(MessageData data, String key) {
		Point3f point = null;
		// If the message carries the CANCELLED flag, the point key is never read and null is
		// returned.
		if (!data.containsBoolean(CANCELLED_KEY)) {
			point = ConversionUtilities.getIcePoint(data.getDoubleArray(key));
		}
		return point;
	}

	public static void addPoint(MessageData data, Point3f point, String key) {
		data.putDoubleArray(key, ConversionUtilities.getCADPoint(point));
	}

	public static void addPoint(MessageData data, Point2f point, String key) {
		data.putDoubleArray(key, ConversionUtilities.getCADPoint(point));
	}
	
	public static Matrix4d extractMatrix(MessageData data, String key) {
		Matrix4d matrix = null;
		// Returns null when the key is absent; otherwise the array is given to Matrix4d's double[]
		// constructor, which reads 16 values in row-major order.
		if (data.containsDoubleArray(key)) {
			matrix = new Matrix4d(data.getDoubleArray(key));
		}
		return matrix;
	}
}
