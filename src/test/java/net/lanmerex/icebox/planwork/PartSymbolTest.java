package net.lanmerex.icebox.planwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.file.Files;

import net.lanmerex.icebox.BehindTheCheck;

import org.junit.Test;

/** A catalog part with a plan symbol of its own, behind the licence check. */
public class PartSymbolTest
{
	@Test(timeout = 240000)
	public void aPartWithItsOwnSymbolIsDrawnInThePlanAndWrittenInTheDxfExport() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		File dxf = new File("target/part-symbol.dxf").getAbsoluteFile();
		dxf.delete();
		String out = BehindTheCheck.run(PlanWorkTest.ownCatalogSettings(), PartSymbolJob.class, "-", dxf.getPath());
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		String[] part = PlanWorkTest.line(out, "JOB part CAT_OWN_DESKS_P_DSK-1200 at ").split(" ");
		assertEquals(out, "node=Ice2DLightGVTNode symbol=DSK-1200.svg", part[2] + " " + part[3]);
		// the part takes its size from its symbol (48 x 24), which is found by its file: address
		assertTrue(out, out.contains("JOB part size 48.0 x 24.0 bounds 48.0 x 24.0 catalogSVG=true"));
		assertTrue(out, !out.contains("IceGVTObject could not load file"));
		assertTrue(out, out.contains("JOB 2D outline drawn=40/40 grommet drawn=12/12 inside drawn=0/10"));
		// the desk's outline (one closed polyline on its four corners) and its grommet (a polyline
		// on the circle) are written where the part stands
		float x = Float.parseFloat(part[0]), y = Float.parseFloat(part[1]);
		String written = new String(Files.readAllBytes(dxf.toPath())).replace('\n', '|');
		String[] polylines = written.split("\\|0\\|POLYLINE\\|");
		assertEquals(written, 3, polylines.length);
		assertVertices(polylines[1], x, y, new float[][] { { 1, -1 }, { 47, -1 }, { 47, -23 }, { 1, -23 } }, 0);
		assertVertices(polylines[2], x + 40, y - 7, null, 2);
	}

	/** Every vertex is one of the corners (each met), or lies r from (cx, cy). */
	private static void assertVertices(String polyline, float cx, float cy, float[][] corners, float r)
	{
		String[] v = polyline.substring(0, polyline.indexOf("|0|SEQEND|")).split("\\|0\\|VERTEX\\|");
		assertTrue(polyline, v.length > 4);
		boolean[] met = new boolean[corners == null ? 0 : corners.length];
		for (int i = 1; i < v.length; i++)
		{
			String[] g = v[i].split("\\|");
			double px = Double.parseDouble(g[3]), py = Double.parseDouble(g[5]);
			boolean on = false;
			for (int c = 0; c < met.length; c++)
				if (Math.hypot(px - cx - corners[c][0], py - cy - corners[c][1]) < 0.01)
					on = met[c] = true;
			assertTrue(v[i], corners == null ? Math.abs(Math.hypot(px - cx, py - cy) - r) < 0.01 : on);
		}
		for (boolean m : met)
			assertTrue(polyline, m);
	}
}
