/*
 * Checks that the float and double arc nodes keep their given start and end angles through a write
 * into a CAD block, and that their Java 2D arc has the right frame and span; angles are in
 * radians.
 */
package net.lanmerex.icecad.cadtree;

import static org.junit.Assert.assertEquals;

import java.awt.geom.Arc2D;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import jcw.AutoCAD.AcadBlock;

import net.lanmerex.icelib.main.DXFUtilities.DXFArc;

import org.junit.Test;

public class ICadArcNodeTest
{
	@Test
	public void refreshKeepsStartAndEndAngleOfAddedArc()
	{
		ICadArcNode node = new ICadArcNode(new DXFArc(new Point3f(1, 2, 0), 10f, 30f, 120f), new Point3f(1, 2, 0), 0.5f, 2.0f, 10f);
		new ICadRootNode().addChild(node);
		// addToCad writes the node into an empty block; the refresh below reads it back, and the
		// angles must stay the 0.5 and 2.0 given to the node.
		node.addToCad(new AcadBlock());

		node.refreshValuesFromCadEntity();

		assertEquals(0.5f, node.getStartAngle(), 1e-4f);
		assertEquals(2.0f, node.getEndAngle(), 1e-4f);
	}

	@Test
	public void refreshKeepsStartAndEndAngleOfAddedArcD()
	{
		ICadArcNodeD node = new ICadArcNodeD(new DXFArc(new Point3f(1, 2, 0), 10f, 30f, 120f), new Point3d(1, 2, 0), 0.5, 2.0, 10);
		new ICadRootNode().addChild(node);
		node.addToCad(new AcadBlock());

		node.refreshValuesFromCadEntity();

		assertEquals(0.5, node.getStartAngle(), 1e-4);
		assertEquals(2.0, node.getEndAngle(), 1e-4);
	}

	@Test
	public void arc2DIsCenteredOnTheArcAndSpansFromStartToEndAngle()
	{
		assertArc(new ICadArcNode(new DXFArc(new Point3f(1, 2, 0), 10f, 30f, 120f), new Point3f(1, 2, 0), 0.5f, 2.0f, 10f).getArc2D(), 0.5, 1.5);
		// an arc that runs counterclockwise through angle 0
		assertArc(new ICadArcNode(new DXFArc(new Point3f(1, 2, 0), 10f, 30f, 120f), new Point3f(1, 2, 0), 5.5f, 0.5f, 10f).getArc2D(), 5.5, 0.5 - 5.5 + 2 * Math.PI);

		assertArc(new ICadArcNodeD(new DXFArc(new Point3f(1, 2, 0), 10f, 30f, 120f), new Point3d(1, 2, 0), 0.5, 2.0, 10).getArc2D(), 0.5, 1.5);
		// Start 5.5 to end 0.5 wraps past 2π, so the expected extent is 0.5 - 5.5 + 2π ≈ 1.283 rad
		// (about 73.5°), not -5.0.
		assertArc(new ICadArcNodeD(new DXFArc(new Point3f(1, 2, 0), 10f, 30f, 120f), new Point3d(1, 2, 0), 5.5, 0.5, 10).getArc2D(), 5.5, 0.5 - 5.5 + 2 * Math.PI);
	}

	private static void assertArc(Arc2D arc, double start, double extent)
	{
		// Frame of a circle at centre 1,2 with radius 10: corner 1 - 10 = -9 and 2 - 10 = -8, side
		// 2 × 10 = 20.
		assertEquals(-9, arc.getX(), 1e-4);
		assertEquals(-8, arc.getY(), 1e-4);
		assertEquals(20, arc.getWidth(), 1e-4);
		assertEquals(20, arc.getHeight(), 1e-4);
		// Arc2D works in degrees, so both are converted; the extent is end minus start, as 2.0 -
		// 0.5 = 1.5.
		assertEquals(Math.toDegrees(start), arc.getAngleStart(), 1e-3);
		assertEquals(Math.toDegrees(extent), arc.getAngleExtent(), 1e-3);
	}
}
