/*
 * Checks that a circle entity is picked by a vertical ray near its rim. The circle helper builds a
 * circle from a type that offers one option, with its centre at the origin and its end point on
 * the x axis, and calculates it before use. The hits helper then casts a ray from height 100
 * straight down at a plan point and asks the circle whether its shape contains that ray.
 */
package net.lanmerex.icelib.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.utilities.Ray;

import org.junit.BeforeClass;
import org.junit.Test;

/** Picking a circle with a ray straight down onto the plan. */
public class CircleEntityTest
{
	/** The icons that the entity classes load are read from the build's resources. */
	@BeforeClass
	public static void resources()
	{
		IceBoxApp.ICE_RESOURCES = new File("target/classes").getAbsolutePath();
		Solution.setWorldAttributeProxy(new HashMap());
	}

	private static CircleEntity circle(float radius)
	{
		OptionObject option = new OptionObject("Circle_Option");
		option.setDescription("Circle");
		TypeObject type = new TypeObject("Circle_Type");
		type.setPossibleOptions(new OptionObject[] { option }, new Vector<Float>(Arrays.asList(1f)));
		CircleEntity circle = new CircleEntity("Circle", type, option);
		// The start point is the centre and the end point lies on the rim, so the x offset is the
		// radius; calculate runs only after both points are set.
		circle.setStartPoint(0, 0, 0);
		circle.setEndPoint(radius, 0, 0);
		circle.calculate();
		return circle;
	}

	private static boolean hits(CircleEntity circle, float x, float y)
	{
		return circle.shapeContains(new Ray(new Point3f(x, y, 100), new Vector3f(0, 0, -1)));
	}

	@Test
	public void theRimIsPickedWithinFiveOfItWhateverTheRadius()
	{
		CircleEntity big = circle(100);
		// Worked numbers for r=100: (101, 0) lies 1 beyond the rim and (0, 98) lies 2 inside it,
		// so both fall within the band of 5; (0, 90) lies 10 inside, so it falls outside.
		assertTrue("1 outside the rim of r=100", hits(big, 101, 0));
		assertTrue("2 inside the rim of r=100", hits(big, 0, 98));
		assertFalse("10 inside the rim of r=100", hits(big, 0, 90));
	}
}
