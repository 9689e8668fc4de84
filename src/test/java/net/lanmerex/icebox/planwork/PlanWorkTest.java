package net.lanmerex.icebox.planwork;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;

import net.lanmerex.icebox.BehindTheCheck;

import org.junit.Test;

/** Plan work in the main window behind the licence check, one short test a job. */
public class PlanWorkTest
{
	@Test(timeout = 240000)
	public void aCatalogOfTheUsersOwnLoadsAndItsItemsShowInThePalette() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(PlanWorkJob.class, "-", "catalog", new File("src/test/resources/catalogs").getAbsolutePath());
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB catalog OWN_DESKS Own Furniture / Desks and Storage"));
	}

	@Test(timeout = 240000)
	public void circlesArePlacedMovedUndoneAndRedone() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(PlanWorkJob.class, "-", "circles");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB circles added=2 ((10.0, 10.0, 0.0) r=5.0) ((40.0, 10.0, 0.0) r=2.0)"));
		// undoing the move takes back the move alone: the circle added before it stays
		assertTrue(out, out.contains("JOB circles undone=2 ((10.0, 10.0, 0.0) r=5.0) ((40.0, 10.0, 0.0) r=2.0)"));
		assertTrue(out, out.matches("(?s).*JOB circles moved=2 \\(\\(10.0, 10.0, 0.0\\) r=5.0\\) \\(\\(40.0, (-?[0-9.]+), 0.0\\) r=2.0\\).*"
				+ "JOB circles redone=2 \\(\\(10.0, 10.0, 0.0\\) r=5.0\\) \\(\\(40.0, \\1, 0.0\\) r=2.0\\).*"));
	}

	@Test(timeout = 240000)
	public void dxfExportWritesTheCirclesAndTheLayerTable() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		File dxf = new File("target/planwork.dxf").getAbsoluteFile();
		dxf.delete();
		String out = BehindTheCheck.run(PlanWorkJob.class, "-", "dxf", dxf.getPath());
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		String written = new String(java.nio.file.Files.readAllBytes(dxf.toPath())).replace('\n', '|');
		// the LAYER table's count (group 70) is the number of LAYER records that follow
		assertTrue(written, written.contains("|TABLE|2|LAYER|70|1|0|LAYER|2|IceLayer1|70|0|62|1|6|CONTINUOUS|0|ENDTAB|"));
		assertTrue(written, written.contains("CIRCLE|100|AcDbCircle|8|IceLayer1|10|10.0|20|10.0|30|0.0|40|5.0|"));
		assertTrue(written, written.contains("CIRCLE|100|AcDbCircle|8|IceLayer1|10|40.0|20|10.0|30|0.0|40|2.0|"));
	}
}
