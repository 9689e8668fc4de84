package net.lanmerex.icelib.main.DXFUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.lanmerex.icebox.BehindTheCheck;
import net.lanmerex.icebox.planwork.PlanWorkTest;

import org.junit.Test;

/** A DXF file read behind the licence check, as a catalog's DXF asset is read. */
public class ParseDXFTest
{
	@Test(timeout = 240000)
	public void anEntitiesSectionThatRunsToTheEndOfFileIsRead() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		File dxf = new File("target/noendsec.dxf").getAbsoluteFile();
		// one line from (0, 0) to (10, 0), then EOF with no ENDSEC before it
		Files.write(dxf.toPath(), "0\nSECTION\n2\nENTITIES\n0\nLINE\n8\n0\n10\n0.0\n20\n0.0\n11\n10.0\n21\n0.0\n0\nEOF\n"
				.getBytes(StandardCharsets.US_ASCII));
		String out = BehindTheCheck.run(DXFReadJob.class, "-", dxf.getPath());
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertEquals(out, "ended=true objects=1", PlanWorkTest.line(out, "JOB dxf read "));
	}
}
