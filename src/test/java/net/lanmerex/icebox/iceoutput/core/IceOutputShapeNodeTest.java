package net.lanmerex.icebox.iceoutput.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Ellipse2D;
import java.io.BufferedWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4f;

import org.junit.Test;

/**
 * The polyline path of DXF export: a circle's shape is flattened (FLATNESS) into one closed
 * POLYLINE, its start point repeated at the end. The number of vertices follows the circle's size
 * at the fixed flatness (a larger circle gets 514, a smaller one 258), not a doubled path.
 */
public class IceOutputShapeNodeTest
{
	@Test
	public void aCircleIsOneClosedPolylineWhoseVerticesFollowItsSize() throws Exception
	{
		assertCircle(30f, 40f, 10f, 514);
		assertCircle(12f, 10f, 10f, 258);
	}

	private static void assertCircle(float r, float cx, float cy, int vertices) throws Exception
	{
		Matrix4f world = new Matrix4f();
		world.setIdentity();
		world.setTranslation(new javax.vecmath.Vector3f(cx, cy, 0));
		IceOutputShapeNode node = new IceOutputShapeNode(new Ellipse2D.Float(-r, -r, 2 * r, 2 * r), world);
		StringWriter text = new StringWriter();
		BufferedWriter writer = new BufferedWriter(text);
		node.writeDXFEntity(writer);
		writer.flush();
		String[] lines = text.toString().split("\n");
		int polylines = 0;
		List<float[]> points = new ArrayList<float[]>();
		for (int i = 0; i + 1 < lines.length; i += 2)
		{
			if (lines[i].equals("0") && lines[i + 1].equals("POLYLINE"))
				polylines++;
			if (lines[i].equals("0") && lines[i + 1].equals("VERTEX"))
				points.add(new float[] { Float.parseFloat(lines[i + 5]), Float.parseFloat(lines[i + 7]) });
		}
		assertEquals(1, polylines);
		assertEquals(vertices, points.size());
		assertEquals(points.get(0)[0], points.get(points.size() - 1)[0], 0f);
		assertEquals(points.get(0)[1], points.get(points.size() - 1)[1], 0f);
		for (float[] p : points)
		{
			double d = Math.hypot(p[0] - cx, p[1] - cy);
			assertTrue(d + " from the centre", Math.abs(d - r) < 0.01);
		}
	}
}
