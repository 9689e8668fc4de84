package net.lanmerex.icebox.view3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lanmerex.icebox.BehindTheCheck;

import org.junit.Test;

/**
 * The 3D view, IFC and i3Dx export and the 3D-engine link from the main window behind the licence check,
 * one short test a job, on a plan with two custom items of the user's own (an imported i3Dx box,
 * 24 x 24 x 30, at plan points 0,0 and 100,50).
 */
public class View3DTest
{
	@Test(timeout = 240000)
	public void theViewOpensFromTheMenuShowsThePlansItemsMovesTurnsAndTiltsItsCameraByMenuAndHeldKeysAndPicksAnItem() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(View3DJob.class, "-", "view");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB 3D view open true"));
		String first = id(out, "0.0, 0.0, 0.0");
		String second = id(out, "100.0, 50.0, 0.0");
		// the 3D view is y up: plan y becomes -z
		assertTrue(out, out.contains("JOB in scene " + first + " true shape Box origin 0,0,0 bounds 0,0,-24..24,30,0"));
		assertTrue(out, out.contains("JOB in scene " + second + " true shape Box origin 100,0,-50 bounds 100,0,-74..124,30,-50"));
		assertTrue(out, out.contains("JOB view moved true"));
		assertTrue(out, out.matches("(?s).*JOB picked at \\d+,\\d+ selected \\[" + second + "\\].*"));
		// Navigate's steps are degrees: a turn 12, a tilt 8, up to the pitch limit of 88.8
		assertTrue(out, out.contains("JOB Turn Left heading 12.0 pitch 0.0"));
		assertTrue(out, out.contains("JOB Turn Right heading -12.0 pitch 0.0"));
		assertTrue(out, out.contains("JOB Tilt Up heading 0.0 pitch 8.0"));
		assertTrue(out, out.contains("JOB Tilt Down heading 0.0 pitch -8.0"));
		assertTrue(out, out.contains("JOB Tilt Up 12 times pitch 88.8"));
		// the keys that Navigate names move the camera while held on the canvas and stop on release
		assertTrue(out, out.contains("JOB key W moves [forward] stopped true"));
		assertTrue(out, out.contains("JOB key A moves [turn left] stopped true"));
		assertTrue(out, out.contains("JOB key Page Up moves [tilt up] stopped true"));
		assertTrue(out, out.contains("JOB key Left moves [left] stopped true"));
		// with Ctrl or Alt a key is no step, and Alt+E opens the Edit menu; a held key stops on release when a modifier goes down or up meanwhile
		assertTrue(out, out.contains("JOB keys +Ctrl +W -W -Ctrl moves [] stopped true"));
		assertTrue(out, out.contains("JOB keys +Alt +E -E -Alt moves [] stopped true Edit open true"));
		assertTrue(out, out.matches("(?s).*JOB keys \\+W \\+Ctrl -W -Ctrl moves \\[forward[^\\n]* stopped true.*"));
		assertTrue(out, out.matches("(?s).*JOB keys \\+W \\+Alt -Alt -W moves \\[forward[^\\n]* stopped true.*"));
		assertTrue(out, out.contains("JOB keys +Ctrl +W -Ctrl -W moves [] stopped true"));
		assertTrue(out, out.matches("(?s).*JOB keys \\+Up \\+Shift -Up -Shift moves \\[forward[^\\n]* stopped true.*"));
		assertTrue(out, out.contains("JOB keys +Shift +Up -Shift -Up moves [up] stopped true"));
		assertFalse(out, out.contains("FATAL"));
	}

	@Test(timeout = 240000)
	public void theCustomizationEditors3DTabStepsAnItemsNudgeAndRotation() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(View3DJob.class, "-", "customize");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB 3D tab spinners stepped 6 of 6"));
		assertFalse(out, out.contains("FATAL"));
	}

	@Test(timeout = 240000)
	public void aNewFloorSizeRebuildsTheShownFloor() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(View3DJob.class, "-", "floor");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB floor size 100 corner 100,0,100"));
		assertFalse(out, out.contains("FATAL"));
	}

	@Test(timeout = 240000)
	public void theToolbarAndF3OpenTheView() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(View3DJob.class, "-", "entries");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.matches("(?s).*JOB 3D view open true.*JOB 3D view closed true.*JOB 3D view open true.*"));
		assertFalse(out, out.contains("FATAL"));
	}

	@Test(timeout = 240000)
	public void i3dxExportWritesThePlansItemsThatReadBack() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		File i3dx = new File("target/view3d.i3Dx").getAbsoluteFile();
		i3dx.delete();
		String out = BehindTheCheck.run(View3DJob.class, "-", "i3dx", i3dx.getPath());
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		// the two boxes (124 x 74 x 30 together), as the exporter writes them: z up, centred on the plan
		assertTrue(out, out.contains("JOB i3dx read 2 shapes bounds -62,-37,0..62,37,30"));
		assertFalse(out, out.contains("FATAL"));
	}

	@Test(timeout = 240000)
	public void aCustomItemsModelKeepsAFloorLikeBasePlacedByAReference() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		File folder = new File("target/view3d-base").getAbsoluteFile();
		folder.mkdirs();
		String out = BehindTheCheck.run(View3DJob.class, "-", "base", folder.getPath());
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		// a custom item keeps a floor-like shape, both where the model holds it and where a reference places it
		assertTrue(out, out.contains("JOB base read for a custom item 2 shapes, last Base"));
		assertFalse(out, out.contains("FATAL"));
	}

	@Test(timeout = 240000)
	public void ifcExportWritesThePlansItems() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		File ifc = new File("target/view3d.ifc").getAbsoluteFile();
		ifc.delete();
		String out = BehindTheCheck.run(View3DJob.class, "-", "ifc", ifc.getPath());
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		String text = new String(Files.readAllBytes(ifc.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.startsWith("ISO-10303-21;") && text.trim().endsWith("END-ISO-10303-21;"));
		Matcher proxies = Pattern.compile("IFCBUILDINGELEMENTPROXY\\('[^']*',#\\d+,'Custom item:").matcher(text);
		int count = 0;
		while (proxies.find())
		{
			count++;
		}
		assertEquals(text, 2, count);
		// one solid a box (a shown child of a switch is written once)
		assertEquals(text, 2, text.split("=IFCFACETEDBREP\\(", -1).length - 1);
		// the corners of the two boxes, in the plan's inches, with a decimal point in a decimal-comma language
		assertTrue(text, text.contains("IFCCARTESIANPOINT((24.0,24.0,30.0))"));
		assertTrue(text, text.contains("IFCCARTESIANPOINT((100.0,50.0,0.0))"));
		assertTrue(text, text.contains("IFCCARTESIANPOINT((124.0,74.0,30.0))"));
		assertFalse(out, out.contains("FATAL"));
	}

	@Test(timeout = 240000)
	public void connectingToTheEngineSendsThePlansItemsAndASelection() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(View3DJob.class, "-", "engine");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		String first = id(out, "0.0, 0.0, 0.0");
		String second = id(out, "100.0, 50.0, 0.0");
		assertTrue(out, out.contains("JOB engine got CONNECTED"));
		assertTrue(out, out.contains("JOB engine got INVOKE INIT_ENT_DRAG MessageData{ID=" + first + "}"));
		assertTrue(out, out.contains("JOB engine got INVOKE INIT_ENT_DRAG MessageData{ID=" + second + "}"));
		assertTrue(out, out.contains("JOB engine selection id " + second));
	}

	@Test(timeout = 240000)
	public void wrlExportFromTheViewsFileMenuWritesTheViewsTurnAndTilt() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(View3DJob.class, "-", "wrl", new File("target/view3d-fresh.wrl").getAbsolutePath(), new File("target/view3d-turned.wrl").getAbsolutePath());
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		// the viewpoint's rotations are the view's turn and tilt in degrees; the geometry does not change with them
		assertTrue(out, out.contains("JOB wrl fresh camera heading 0.0 pitch 0.0 viewpoint turn 0.0 tilt 0.0 shapes 4"));
		assertTrue(out, out.contains("JOB wrl turned camera heading 36.0 pitch 8.0 viewpoint turn 36.0 tilt 8.0 shapes 4"));
		assertTrue(out, out.contains("JOB wrl geometry same true"));
		assertFalse(out, out.contains("FATAL"));
	}

	/** The id of the item the job placed at the plan point. */
	private static String id(String out, String point)
	{
		Matcher m = Pattern.compile("JOB item (\\d+) at \\(" + Pattern.quote(point) + "\\)").matcher(out);
		assertTrue(out, m.find());
		return m.group(1);
	}
}
