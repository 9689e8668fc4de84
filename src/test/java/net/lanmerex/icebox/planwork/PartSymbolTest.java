package net.lanmerex.icebox.planwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import net.dalmedex.common.io.FileUtilities;
import net.lanmerex.icebox.BehindTheCheck;

import org.junit.Test;

/** A catalog part with a plan symbol of its own, behind the licence check. */
public class PartSymbolTest
{
	@Test(timeout = 240000)
	public void aPartWithItsOwnSymbolIsDrawnAroundItsInsertionPointWrittenInTheDxfExportAndSnapsToAnother() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		File dxf = new File("target/part-symbol.dxf").getAbsoluteFile();
		dxf.delete();
		File mapping = new File("target/classes/catalogs/Catalog_Mapping_OWN").getAbsoluteFile();
		String out;
		try
		{
			mappingDatabase(mapping);
			out = BehindTheCheck.run(PlanWorkTest.ownCatalogSettings(), PartSymbolJob.class, "-", dxf.getPath());
		}
		finally
		{
			FileUtilities.deleteAllFilesTree(mapping);
		}
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		String[] part = PlanWorkTest.line(out, "JOB part CAT_OWN_DESKS_P_DSK-1200 at ").split(" ");
		assertEquals(out, "node=Ice2DLightGVTNode symbol=DSK-1200.svg", part[2] + " " + part[3]);
		// the part takes its size from its symbol (48 x 24), which is found by its file: address
		assertTrue(out, out.contains("JOB part size 48.0 x 24.0 bounds 48.0 x 24.0 catalogSVG=true"));
		assertTrue(out, !out.contains("IceGVTObject could not load file"));
		// the symbol's origin stands 10 left of and 6 above the part's place (its insertion point
		// 10,-6 of the mapping database), and the part's 3D box is the symbol's 48 x 24 there
		assertTrue(out, out.contains("JOB part base point -10.0 6.0 cube -10.0 6.0 0.0 .. 38.0 -18.0 1.0"));
		assertTrue(out, out.contains("JOB 2D outline drawn=40/40 grommet drawn=12/12 inside drawn=0/10"));
		// the snap points 0,-12 and 48,-12 from the insertion point; a second desk dragged near the
		// first with Snap on puts its left snap point on the first's right one
		assertTrue(out, out.contains("JOB part snap points from its place (-10.00, -6.00) (38.00, -6.00)"));
		assertTrue(out, out.matches("(?s).*JOB dragged [1-9][0-9.]*, snap points apart 0.0000\n.*"));
		// the desk's outline (one closed polyline on its four corners) and its grommet (a polyline
		// on the circle) are written where the symbol stands
		float x = Float.parseFloat(part[0]) - 10, y = Float.parseFloat(part[1]) + 6;
		String written = new String(Files.readAllBytes(dxf.toPath())).replace('\n', '|');
		String[] polylines = written.split("\\|0\\|POLYLINE\\|");
		assertEquals(written, 3, polylines.length);
		assertVertices(polylines[1], x, y, new float[][] { { 1, -1 }, { 47, -1 }, { 47, -23 }, { 1, -23 } }, 0);
		assertVertices(polylines[2], x + 40, y - 7, null, 2);
	}

	/**
	 * The catalog's mapping database as the README gives it (embedded Derby, in the working folder's
	 * catalogs/): DSK-1200's insertion point and its two snap points for the catalog OWN_DESKS.
	 */
	private static void mappingDatabase(File folder) throws SQLException
	{
		if (System.getProperty("derby.stream.error.file") == null)
			System.setProperty("derby.stream.error.file", new File(System.getProperty("java.io.tmpdir"), "derby-test.log").getPath());
		FileUtilities.deleteAllFilesTree(folder);
		String url = "jdbc:derby:" + folder.getPath();
		try (Connection c = DriverManager.getConnection(url + ";create=true"); Statement s = c.createStatement())
		{
			s.execute("CREATE TABLE base_point (file_name VARCHAR(255), insertion_point VARCHAR(255), name VARCHAR(255), created DATE)");
			s.execute("CREATE TABLE snap_point (file_name VARCHAR(255), snap_point VARCHAR(255), name VARCHAR(255), created DATE)");
			for (String[] row : new String[][] { { "base_point", "10,-6,0" }, { "snap_point", "0,-12,0" }, { "snap_point", "48,-12,0" } })
				try (PreparedStatement p = c.prepareStatement("INSERT INTO " + row[0] + " VALUES (?, ?, ?, ?)"))
				{
					p.setString(1, "DSK-1200");
					p.setString(2, row[1]);
					p.setString(3, "OWN_DESKS");
					p.setDate(4, Date.valueOf("2024-06-01"));
					p.executeUpdate();
				}
		}
		try
		{
			DriverManager.getConnection(url + ";shutdown=true");
		}
		catch (SQLException shutDown)
		{
			// Derby tells a database's shut down by this exception; the program opens it next
		}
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
