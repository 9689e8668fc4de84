/*
 * Runs each job of PlanSlipsJob in a program run of its own behind the licence check and asserts
 * on the "JOB ..." lines it prints. Every test is skipped when no DISPLAY is set, first needs
 * BehindTheCheck.DONE in the output, and passes the whole output as the assertion message, so a
 * failure shows the full run.
 */
package net.lanmerex.icebox.planwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.stream.Collectors;

import net.lanmerex.icebox.BehindTheCheck;

import org.junit.Test;

/** Slips of the window's commands behind the licence check, one short test a job. */
public class PlanSlipsTest
{
	@Test(timeout = 240000)
	public void undoingAMoveAfterAnArcKeepsTheArc() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		// The job name after "-" picks the branch that PlanSlipsJob runs.
		String out = BehindTheCheck.run(PlanSlipsJob.class, "-", "arc");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB arc added circle (10.0, 10.0, 0.0) arcs=1"));
		// The arc centred at (40, 10) runs from (45, 10) to (40, 15), a quarter of radius 5, so x
		// spans 40..45 and y spans 10..15. The job asks twice into the same array, so a second
		// asking that widened it would fail here.
		assertTrue(out, out.contains("JOB arc extremes [40.0, 10.0, 45.0, 15.0]"));
		// After the undo the circle is back at (10, 10) and the arc is still there, so the undo
		// took back the move alone.
		assertTrue(out, out.contains("JOB arc undone circle (10.0, 10.0, 0.0) arcs=1"));
	}

	@Test(timeout = 240000)
	public void theDxfImportWizardRunsTheImport() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		File dxf = new File("target/planslips.dxf").getAbsoluteFile();
		// A DXF holding nothing but its end-of-file group, so the import has no entities to read.
		Files.write(dxf.toPath(), "0\nEOF\n".getBytes(StandardCharsets.US_ASCII));
		String out = BehindTheCheck.run(PlanSlipsJob.class, "-", "dxf", dxf.getPath());
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		// the import runs and ends where the native DWG library is missing (README)
		assertEquals(out, "DXF/DWG import error.: Failed to load dependent libraries for RealDWG.", PlanWorkTest.line(out, "JOB dxf said "));
	}

	@Test(timeout = 240000)
	public void instawallMakesWallsOfATypicalOfAWall() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		// no layout of the chooser is stored yet (a closed chooser stores one)
		File stored = new File("target/classes/Property_Files/WindowConfiguration.properties");
		// Read and written in ISO-8859-1, so the other lines come back as they were and only the
		// chooser's stored entries are dropped.
		if (stored.exists())
			Files.write(stored.toPath(), Files.readAllLines(stored.toPath(), StandardCharsets.ISO_8859_1).stream()
					.filter(l -> !l.startsWith("PaletteStampChooserDialog.")).collect(Collectors.toList()), StandardCharsets.ISO_8859_1);
		String out = BehindTheCheck.run(PlanSlipsJob.class, "-", "instawall");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		// the typical of the wall is made (its copy of the wall is cloned) and offered
		assertFalse(out, out.contains("Unexpected Critical Error"));
		assertTrue(out, out.contains("JOB instawall opened Instawall: Choose a Style or Typical offering Wall Style"));
		// The first wall is the drawn one and the next two lie along the two lines; lines=0 shows
		// that each line was replaced.
		assertEquals(out, " (0.0, 0.0, 0.0)-(120.0, 0.0, 0.0) (0.0, 100.0, 0.0)-(200.0, 100.0, 0.0) (200.0, 100.0, 0.0)-(200.0, 250.0, 0.0) lines=0",
				PlanWorkTest.line(out, "JOB instawall walls"));
	}

	@Test(timeout = 240000)
	public void aWallsSnapBoundaryKeepsBothEndCaps() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(PlanSlipsJob.class, "-", "snap");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		// Two sides plus two end caps make 4 edges.
		assertEquals(out, "4", PlanWorkTest.line(out, "JOB snap boundary edges="));
	}

	@Test(timeout = 240000)
	public void anEmptyGridSpacingIsAskedAgain() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(PlanSlipsJob.class, "-", "grid");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB grid asked Grid Space"));
		assertFalse(out, out.contains("Unexpected Critical Error"));
		assertTrue(out, out.contains("JOB grid said Sorry, \"\" isn't a valid response."));
		assertTrue(out, out.contains("JOB grid asked again Grid Space: Enter the desired grid spacing:"));
		// The second asking was answered with 2, which the job reads back from the Grid_Spacing
		// setting as the float 2.0.
		assertEquals(out, "2.0", PlanWorkTest.line(out, "JOB grid spacing="));
	}
}
