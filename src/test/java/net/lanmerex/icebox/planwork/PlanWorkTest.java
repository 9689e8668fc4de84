package net.lanmerex.icebox.planwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lanmerex.icebox.BehindTheCheck;

import org.junit.Test;

/** Plan work in the main window behind the licence check, one short test a job. */
public class PlanWorkTest
{
	@Test(timeout = 240000)
	public void aCatalogOfTheUsersOwnLoadsAndItsItemsShowInThePalette() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(ownCatalogSettings(), PlanWorkJob.class, "-", "catalog");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB catalog OWN_DESKS Own Furniture / Desks and Storage"));
		assertTrue(out, out.contains("JOB stamp DSK-1200 [Catalogs, Own Furniture, Desks and Storage, Desks] part=CAT_OWN_DESKS_P_DSK-1200 description=Desk 1200 x 600"));
		assertTrue(out, out.contains("JOB stamp DSK-1600 [Catalogs, Own Furniture, Desks and Storage, Desks] part=CAT_OWN_DESKS_P_DSK-1600 description=Desk 1600 x 800"));
		assertTrue(out, out.contains("JOB stamp CAB-3D [Catalogs, Own Furniture, Desks and Storage, Storage] part=CAT_OWN_DESKS_P_CAB-3D description=Cabinet, three drawers"));
	}

	@Test(timeout = 240000)
	public void twoItemsOfTheCatalogArePlacedOneMovedUndoneAndRedone() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(ownCatalogSettings(), PlanWorkJob.class, "-", "place");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		String placed = line(out, "JOB items placed=");
		Matcher m = Pattern.compile("2 \\(CAT_OWN_DESKS_P_DSK-1200 (\\(.*?\\))\\) \\(CAT_OWN_DESKS_P_CAB-3D \\((.*?), (.*?), (.*?)\\)\\)").matcher(placed);
		assertTrue(out, m.matches());
		// the cabinet moves 50 along the plan's y axis, the desk stays; undo takes the move back, redo does it again
		String moved = line(out, "JOB items moved=");
		assertEquals(out, "2 (CAT_OWN_DESKS_P_DSK-1200 " + m.group(1) + ") (CAT_OWN_DESKS_P_CAB-3D (" + m.group(2) + ", "
				+ (Float.parseFloat(m.group(3)) - 50) + ", " + m.group(4) + "))", moved);
		assertEquals(out, placed, line(out, "JOB items undone="));
		assertEquals(out, moved, line(out, "JOB items redone="));
	}

	@Test(timeout = 240000)
	public void fileSaveWritesThePlanAndFileOpenBringsItBackAMissingAndABrokenFileReported() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		File folder = new File("target/planwork-files").getAbsoluteFile();
		folder.mkdirs();
		File plan = new File(folder, "plan.ice");
		plan.delete();
		File missing = new File(folder, "missing.ice");
		missing.delete();
		File broken = new File(folder, "broken.ice");
		Files.write(broken.toPath(), "<?xml version=\"1.0\"?>\n<solution><broken".getBytes(StandardCharsets.UTF_8));
		String out = BehindTheCheck.run(ownCatalogSettings(), PlanWorkJob.class, "-", "save", plan.getPath(), missing.getPath(), broken.getPath());
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		String saved = line(out, "JOB saved items=");
		assertTrue(out, saved.matches("2 \\(CAT_OWN_DESKS_P_DSK-1200 .*\\) \\(CAT_OWN_DESKS_P_CAB-3D .*\\) "
				+ "\\[Desk 1200 x 600 catalog=.* PL=450.0\\] \\[Cabinet, three drawers catalog=.* PL=310.0\\]"));
		assertTrue(out, plan.length() > 0);
		// the same items, positions and attributes come back
		assertEquals(out, saved, line(out, "JOB opened plan.ice items="));
		// a missing and a broken file are reported by name and open nothing
		for (String name : new String[] { "missing.ice", "broken.ice" })
		{
			assertTrue(out, out.matches("(?s).*JOB dialog ICEBox: [^\\n]*- " + name + "[^\\n]*Cannot open the following file.*"));
			assertEquals(out, "0", line(out, "JOB opened " + name + " items="));
		}
	}

	@Test(timeout = 240000)
	public void aPlanWithAFlippedPartListsItsWarningAndTheReviewBoardReceivesIt() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(ownCatalogSettings(), PlanWorkJob.class, "-", "warnings");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		// the review board's ports are fixed in the code; another run on this machine may hold them
		assumeTrue(out, out.contains("JOB ports board=true server=true"));
		String warning = "Notification 226: \tPart has been flipped! : DSK-1200 \tPlease make sure the part number is correct. "
				+ "\tChanges you made may require replacement of this part.";
		assertTrue(out, out.contains("JOB warning " + warning));
		// the board gets the plan's warnings when it registers, and again when the plan changes
		assertEquals(out, "[" + warning + "]", line(out, "JOB registered warnings="));
		assertTrue(out, out.contains("JOB board INVOKE CMD_REFRESH MessageData warnings=[" + warning + "]"));
	}

	@Test(timeout = 240000)
	public void thePlanDrawsPlacedCirclesIn2D() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(PlanWorkJob.class, "-", "draw");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		// the outline is drawn where the view puts it, the inside is left empty
		assertTrue(out, out.contains("JOB 2D circle r=100.0 at (0.0, 0.0, 0.0) layer=Circle outline drawn=36/36 inside drawn=0/36"));
		assertTrue(out, out.contains("JOB 2D circle r=30.0 at (200.0, 0.0, 0.0) layer=Circle outline drawn=36/36 inside drawn=0/36"));
	}

	@Test(timeout = 240000)
	public void anElevationOfAnArchitecturalWallDrawsTheWallsFace() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(PlanWorkJob.class, "-", "elevation");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB wall Arch_WallSet (0.0, 0.0, 0.0) (120.0, 0.0, 0.0) height=108.0 thickness=4.0"));
		// the face fills the wall's length and height from the elevation's place, and no more
		assertTrue(out, out.contains("JOB elevation A of Arch_WallSet side=0 at (0.0, -200.0, 0.0) size=120.0x108.0 face drawn=10/10 around empty=30/30"));
	}

	public static String line(String out, String start)
	{
		Matcher m = Pattern.compile("(?m)^" + Pattern.quote(start) + "(.*)$").matcher(out);
		return m.find() ? m.group(1) : null;
	}

	/**
	 * The settings of an install with the user's catalog: the program's own settings files with
	 * the catalog list (catalog.DatabaseName) and the catalog folder (catalog.ResourceLocation).
	 */
	static File ownCatalogSettings() throws IOException
	{
		File settings = new File("target/planwork-settings");
		File folder = new File(settings, "Property_Files");
		folder.mkdirs();
		Files.write(new File(folder, "ice.properties").toPath(), (new String(Files.readAllBytes(Paths.get("target/classes/Property_Files/ice.properties")),
				StandardCharsets.ISO_8859_1) + "\ncatalog.DatabaseName=OWN_DESKS:01-06-2024\n").getBytes(StandardCharsets.ISO_8859_1));
		Files.write(new File(folder, "iceDebug.properties").toPath(), (new String(Files.readAllBytes(Paths.get("target/classes/Property_Files/iceDebug.properties")),
				StandardCharsets.ISO_8859_1) + "\ncatalog.ResourceLocation=" + new File("src/test/resources/catalogs").getAbsolutePath() + "/\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		return settings;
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
	public void defineNamedPointAsksForTheNameWhenNoneWasGivenBefore() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(PlanWorkJob.class, "-", "namedpoint");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB named point asked Input: Name:"));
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
		assertTrue(written, written.contains("|TABLE|2|LAYER|70|1|0|LAYER|2|Circle|70|0|62|1|6|CONTINUOUS|0|ENDTAB|"));
		// each circle, drawn in the plan, is written as its 2D shape: one closed polyline on the
		// circle (the vertex count follows the size at the export's flatness)
		String[] polylines = written.split("\\|0\\|POLYLINE\\|");
		assertEquals(written, 3, polylines.length);
		assertPolylineOnCircle(polylines[1], 10, 10, 5, 194);
		assertPolylineOnCircle(polylines[2], 40, 10, 2, 130);
	}

	private static void assertPolylineOnCircle(String polyline, float cx, float cy, float r, int vertices)
	{
		String[] v = polyline.substring(0, polyline.indexOf("|0|SEQEND|")).split("\\|0\\|VERTEX\\|");
		assertEquals(polyline, vertices, v.length - 1);
		assertEquals(polyline, v[1], v[v.length - 1]);
		for (int i = 1; i < v.length; i++)
		{
			String[] g = v[i].split("\\|");
			double d = Math.hypot(Double.parseDouble(g[3]) - cx, Double.parseDouble(g[5]) - cy);
			assertTrue(v[i] + " lies " + d + " from the centre", Math.abs(d - r) < 0.01);
		}
	}
}
