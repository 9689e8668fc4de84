package net.lanmerex.icebox.view3d;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import net.lanmerex.icebox.BehindTheCheck;

import org.junit.Test;

/** The 3D view, IFC export and the 3D-engine link from the main window behind the licence check, one short test a job. */
public class View3DTest
{
	@Test(timeout = 240000)
	public void theViewShowsThePlansItemsMovesItsCameraAndPicksAnItem() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(View3DJob.class, "-", "view");
		System.out.println(out);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
	}

	@Test(timeout = 240000)
	public void ifcExportWritesThePlansItems() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		java.io.File ifc = new java.io.File("target/view3d.ifc").getAbsoluteFile();
		ifc.delete();
		String out = BehindTheCheck.run(View3DJob.class, "-", "ifc", ifc.getPath());
		System.out.println(out);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
	}

	@Test(timeout = 240000)
	public void connectingToTheEngineSendsThePlansItemsAndASelection() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(View3DJob.class, "-", "engine");
		System.out.println(out);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
	}
}
