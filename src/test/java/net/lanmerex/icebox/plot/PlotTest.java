package net.lanmerex.icebox.plot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Test;

import com.sun.jna.platform.unix.LibC;

import net.lanmerex.icebox.BehindTheCheck;

/**
 * File > Plot behind the licence check: a plan with two circles is plotted to the default printer,
 * CUPS's PDF printer that scripts/cups-pdf.sh sets up, and the PDF file it writes shows them; with
 * no printer at all the window says "No Printer Found".
 */
public class PlotTest
{
	@Test(timeout = 240000)
	public void aPlanWithItemsIsPlottedToThePdfPrinter() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		File conf = new File("/etc/cups/cups-pdf.conf");
		PrintService printer = PrintServiceLookup.lookupDefaultPrintService();
		assumeTrue("no PDF printer (scripts/cups-pdf.sh)", conf.canRead() && printer != null);
		// cups-pdf writes to the folder of its Out line: ${HOME}/PDF of the user in Debian's config
		String out = Files.readAllLines(conf.toPath()).stream().filter(l -> l.startsWith("Out ")).findFirst().get().substring(4).trim();
		File folder = new File(out.replace("${HOME}", System.getProperty("user.home")).replace("${USER}", System.getProperty("user.name")));
		List<String> before = Arrays.asList(folder.list() == null ? new String[0] : folder.list());
		String said = BehindTheCheck.run(PlotJob.class, "-", "circles");
		assertTrue(said, said.contains(BehindTheCheck.DONE));
		assertTrue(said, said.contains("JOB printers=" + printer.getName() + " of "));
		assertFalse(said, said.contains("JOB message"));
		assertTrue(said, said.contains("JOB closed showing=false"));
		assertFalse(said, said.contains("Unexpected Critical Error"));
		// the PDF of the job, once cups-pdf has written it: one page with the circles drawn on it (thin
		// lines: the page is looked at in fine dots)
		BufferedImage page = null;
		for (int i = 0; i < 60 && page == null; i++)
		{
			Thread.sleep(500);
			for (String name : folder.list())
			{
				if (name.endsWith(".pdf") && !before.contains(name))
				{
					try (PDDocument pdf = PDDocument.load(new File(folder, name)))
					{
						assertEquals(1, pdf.getNumberOfPages());
						page = new PDFRenderer(pdf).renderImageWithDPI(0, 300);
						new File(folder, name).delete();
					}
					catch (IOException e)
					{
						// not all written yet
					}
				}
			}
		}
		assertTrue("no PDF written in " + folder, page != null);
		int drawn = 0;
		for (int x = 0; x < page.getWidth(); x++)
			for (int y = 0; y < page.getHeight(); y++)
				if ((page.getRGB(x, y) & 0xff) < 0xff)
					drawn++;
		assertTrue("drawn pixels: " + drawn, drawn > 100);
	}

	@Test(timeout = 240000)
	public void withNoPrinterThePlotWindowSaysNoPrinterFound() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		// the child inherits this process's environment: its CUPS client asks a loopback port where
		// no CUPS server listens
		LibC.INSTANCE.setenv("CUPS_SERVER", "localhost:1", 1);
		String said;
		try
		{
			said = BehindTheCheck.run(PlotJob.class, "-");
		}
		finally
		{
			LibC.INSTANCE.unsetenv("CUPS_SERVER");
		}
		assertTrue(said, said.contains(BehindTheCheck.DONE));
		assertTrue(said, said.contains("JOB printers=No Printer Found of 1 enabled=false"));
		assertTrue(said, said.contains("JOB closed showing=false"));
		assertFalse(said, said.contains("Unexpected Critical Error"));
	}

	@Test(timeout = 240000)
	public void aTruncatedPlotViewFileIsToldAsCorrupted() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		// a saved view cut short after its view point: no target, scale or title block fields
		File view = File.createTempFile("truncated", ".iceplot");
		Files.write(view.toPath(), "plan.ice||0.0||250.0||225.0".getBytes("UTF-8"));
		String said;
		try
		{
			said = BehindTheCheck.run(PlotJob.class, "-", "load", view.getAbsolutePath());
		}
		finally
		{
			view.delete();
		}
		assertTrue(said, said.contains(BehindTheCheck.DONE));
		assertTrue(said, said.contains("JOB chose true"));
		assertTrue(said, said.contains("JOB message File Error: File is currpted or contains invalid plot view info."));
		assertTrue(said, said.contains("JOB closed showing=false"));
	}
}
