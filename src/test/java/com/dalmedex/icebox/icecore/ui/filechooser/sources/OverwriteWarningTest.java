package com.dalmedex.icebox.icecore.ui.filechooser.sources;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;

/**
 * File > Save As behind the licence check onto a file that exists: closing the overwrite warning
 * answers no, so the file is kept and the chooser stays open.
 */
public class OverwriteWarningTest
{
	@Test(timeout = 240000)
	public void closingTheOverwriteWarningKeepsTheFile() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		File existing = File.createTempFile("kept", ".ice");
		try
		{
			Files.write(existing.toPath(), "keep me".getBytes(StandardCharsets.UTF_8));
			String said = BehindTheCheck.run(OverwriteWarningJob.class, "-", existing.getAbsolutePath());
			assertTrue(said, said.contains(BehindTheCheck.DONE));
			assertTrue(said, said.contains("JOB warning=true"));
			assertTrue(said, said.contains("JOB chooser showing=true"));
			assertTrue(said, said.contains("JOB file holds keep me\n"));
		}
		finally
		{
			existing.delete();
		}
	}
}
