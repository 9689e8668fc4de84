package net.lanmerex.icebox.entries;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;

/**
 * Behind the licence check, the Properties and Finishes Editor lists a selected catalog part and a
 * drawn area with rows that take input: what is typed or chosen there reaches the plan, and a value
 * out of its range gets the proxy's own message. A drawn wall's colour is a swatch that takes no
 * typing, and the colour chosen there is the one its elevation, placed before, paints.
 */
public class PropertiesTest
{
	@Test(timeout = 240000)
	public void thePropertiesAndFinishesEditorEditsAPartAnAreaAndAWall() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(PropertiesJob.class, "-", new File("src/test/resources/catalogs").getAbsolutePath());
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB part rows [List price=450.0][Description=Desk 1200 x 600][Tag=][Height from floor=0.0]\n"));
		assertTrue(out, out.contains("JOB part description=Standing desk base z=30.0\n"));
		assertTrue(out, out.contains("JOB part refused [Invalid value for \"Height from floor\", value must be between 0.0 and 100000.0] base z=30.0\n"));
		assertTrue(out, out.contains("JOB area rows [Area name=Area 1]\n"));
		assertTrue(out, out.contains("JOB area name=Kitchen\n"));
		assertTrue(out, out.contains("JOB area finishes [Area colour=255,255,255]\n"));
		assertTrue(out, out.contains("JOB area colour=12,200,34 fill=java.awt.Color[r=12,g=200,b=34]\n"));
		assertTrue(out, out.contains("JOB wall elevation fill=java.awt.Color[r=200,g=200,b=180]\n"));
		assertTrue(out, out.contains("JOB wall finishes [Wall colour=200,200,180] swatch=true typing=false\n"));
		assertTrue(out, out.contains("JOB wall colour=40,90,160 fill=java.awt.Color[r=40,g=90,b=160]\n"));
		assertFalse(out, out.contains("is null"));
		assertFalse(out, out.contains("FATAL"));
		assertFalse(out, out.contains("Unexpected Critical Error"));
	}
}
