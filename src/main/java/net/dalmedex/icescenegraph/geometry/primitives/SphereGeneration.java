package net.dalmedex.icescenegraph.geometry.primitives;

import java.util.ArrayList;

import javax.vecmath.Point2f;
import javax.vecmath.Point3f;

/**
 * Builds the quads of a sphere or an upper hemisphere around the z axis (z up).
 */
public class SphereGeneration
{
	public enum SphereType
	{
		/** The whole sphere. */
		SPHERE,
		/** The half with z >= 0. */
		HEMISPHERE_TOP
	}

	/**
	 * Appends four corners per quad, counter-clockwise seen from outside, with texture
	 * coordinates u around (0..1 from the +x axis) and v up (0 at the lowest ring, 1 at the top).
	 * @param offset the centre (null for the origin)
	 * @param sections quads around the axis
	 * @param detail rings of quads between the equator and the pole
	 * @param poleAngle latitude of the pole ring in radians (pi/2 closes the sphere)
	 */
	public static void generateSphereCoordinates(double radius, Point3f offset, int sections, int detail, SphereType type, double poleAngle, ArrayList<Point3f> coordinates, ArrayList<Point2f> textureCoordinates)
	{
		float ox = offset != null ? offset.x : 0.0f;
		float oy = offset != null ? offset.y : 0.0f;
		float oz = offset != null ? offset.z : 0.0f;
		double lowest = (type == SphereType.SPHERE) ? -poleAngle : 0.0;
		int rings = (type == SphereType.SPHERE) ? detail * 2 : detail;
		double ringStep = (poleAngle - lowest) / rings;
		double sectionStep = 2.0 * Math.PI / sections;
		for (int r = 0; r < rings; r++)
		{
			double lat0 = lowest + r * ringStep;
			double lat1 = lat0 + ringStep;
			float v0 = (float) r / rings;
			float v1 = (float) (r + 1) / rings;
			for (int s = 0; s < sections; s++)
			{
				double lon0 = s * sectionStep;
				double lon1 = lon0 + sectionStep;
				float u0 = (float) s / sections;
				float u1 = (float) (s + 1) / sections;
				add(coordinates, textureCoordinates, radius, lat0, lon0, u0, v0, ox, oy, oz);
				add(coordinates, textureCoordinates, radius, lat0, lon1, u1, v0, ox, oy, oz);
				add(coordinates, textureCoordinates, radius, lat1, lon1, u1, v1, ox, oy, oz);
				add(coordinates, textureCoordinates, radius, lat1, lon0, u0, v1, ox, oy, oz);
			}
		}
	}

	private static void add(ArrayList<Point3f> coordinates, ArrayList<Point2f> textureCoordinates, double radius, double lat, double lon, float u, float v, float ox, float oy, float oz)
	{
		double ring = radius * Math.cos(lat);
		coordinates.add(new Point3f((float) (ring * Math.cos(lon)) + ox, (float) (ring * Math.sin(lon)) + oy, (float) (radius * Math.sin(lat)) + oz));
		textureCoordinates.add(new Point2f(u, v));
	}
}
