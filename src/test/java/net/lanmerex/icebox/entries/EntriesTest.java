package net.lanmerex.icebox.entries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;

/**
 * Behind the licence check, entries of the main window open without an error: Current File
 * Settings, Draw Area, Properties and Finishes, Non-visible Items (listing an item added as
 * non-visible), Configure ICE Memory; a colour chosen in the colour selector leaves a swatch that
 * is read back.
 */
public class EntriesTest
{
	@Test(timeout = 240000)
	public void theEntriesOpenWithoutAnError() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(EntriesJob.class);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB settings Elevations: ") && out.contains("|Elevation dimension offset|") && out.contains("|Elevation row spacing|"));
		assertTrue(out, out.contains("Finished executing DrawSelectionAreaCommand (class DrawSelectionAreaCommand) Result:true"));
		assertTrue(out, out.contains("JOB properties Properties(icon);Finishes(icon);"));
		assertTrue(out, out.contains("JOB finishes Properties(icon);Finishes(icon);"));
		assertTrue(out, out.contains("JOB non-visible rows=0"));
		assertTrue(out, out.contains("JOB non-visible rows=1 [Item=NV-100, Description=Delivery, Quantity=2]"));
		assertTrue(out, out.contains("JOB swatch written resources/images/colors/012200034.jpg true\nJOB swatch read resources/images/colors/012200034.jpg the colour\n"));
		assertTrue(out, out.contains("JOB memory ICE has detected"));
		assertFalse(out, out.contains("is null"));
		assertFalse(out, out.contains("FATAL"));
		assertFalse(out, out.contains("Unexpected Critical Error"));
	}

	/**
	 * The toolbar's Draw Area: an area of four corners drawn in the plan is added under the plan's
	 * area manager with its name label, and its outline is painted.
	 */
	@Test(timeout = 240000)
	public void anAreaDrawnWithTheToolbarsDrawAreaIsInThePlan() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(DrawAreaJob.class);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB area managers=1\nJOB area Area 1 corners=4 outline drawn=8/8 centre at the clicks' middle=true\nJOB area label Area 1\n"));
		// the area's name label stands inside the area, as a part placed there does
		assertTrue(out, out.contains("JOB area label in areas [Area 1]\n"));
		assertFalse(out, out.contains("is null"));
		assertFalse(out, out.contains("FATAL"));
		assertFalse(out, out.contains("Unexpected Critical Error"));
	}

	/**
	 * The update that the data editor logs for an attribute with no reference option (see
	 * DataEditorEditsTest) finds its row in the reference database that the build made.
	 */
	@Test
	public void theDataEditorsLoggedUpdateMatchesAShippedRow() throws Exception
	{
		// (Derby's own log goes where the other Derby tests put it, not into the project)
		if (System.getProperty("derby.stream.error.file") == null)
			System.setProperty("derby.stream.error.file", new File(System.getProperty("java.io.tmpdir"), "derby-test.log").getPath());
		String url = "jdbc:derby:target/classes/catalogs/Core";
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement())
		{
			assertEquals(1, s.executeUpdate("update attributes set value = '48' where attribute_id = 'BasicFloorGridSize' and option_id = 'BasicFloor'"
					+ " and reference_option = 'null_option'"));
		}
		finally
		{
			// the child JVMs of the other tests open this database after it
			try
			{
				DriverManager.getConnection(url + ";shutdown=true");
			}
			catch (SQLException shutDown)
			{
			}
		}
	}
}
