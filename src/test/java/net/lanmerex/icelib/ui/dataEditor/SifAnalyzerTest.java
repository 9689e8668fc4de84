package net.lanmerex.icelib.ui.dataEditor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.lanmerex.icebox.BehindTheCheck;

/**
 * Behind the licence check SIFAnalyzer reads the user's configuration, opens its report window,
 * and its SIFBroker reads the named catalog's sdb and idx files under the catalog root in today's
 * folder. The user's small catalog (sif-analyzer/OWN_DESKS.sdb, three desks) is laid there with
 * its index as SIFBroker documents it; the report lists each UV3 name of the desks' model, then
 * the model, then the two desks of the world whose Base_SKU is a part of the catalog (the third
 * part has none). The same catalog without its utf8 marker gets SIFBroker's own message.
 */
public class SifAnalyzerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 240000)
	public void theSifAnalyzerReportsTheUsersCatalog() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		byte[] sdb = Files.readAllBytes(new File(getClass().getResource("/sif-analyzer/OWN_DESKS.sdb").toURI()).toPath());
		File good = catalogRoot("good", sdb);
		File broken = catalogRoot("broken", Arrays.copyOfRange(sdb, 5, sdb.length));
		String out = BehindTheCheck.run(SifAnalyzerJob.class, "-", good.getPath(), broken.getPath());
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB SIFAnalyzer " + good + " report rows=Report;"));
		String ase = new File(getClass().getResource("/sif-analyzer/desk.ASE").toURI()).getPath() + ";";
		String oak = "OAK-DESK-60 (Oak desk 60);", maple = "MAPLE-DESK-60 (Maple desk 60);";
		for (String uv3 : new String[] { ";Desk_Legs;", ";Desk_Top;" })
			assertTrue(out, out.contains(uv3 + ase + oak + maple) || out.contains(uv3 + ase + maple + oak));
		assertFalse(out, out.contains("OAK-DESK-72"));
		assertTrue(out, out.contains("JOB SIFAnalyzer threw java.io.IOException: Data File (" + broken + "/" + today()
				+ "/OWN_DESKS.sdb) is not encoded in UTF-8\n"));
		assertTrue(out, out.contains("JOB SIFAnalyzer " + broken + " report rows=Loading..; progress=true\n"));
	}

	/** Lays the sdb file and its idx (the offsets of the part records after the table of contents) in today's folder. */
	private File catalogRoot(String name, byte[] sdb) throws Exception
	{
		File root = folder.newFolder(name), day = new File(root, today());
		day.mkdirs();
		Files.write(new File(day, "OWN_DESKS.sdb").toPath(), sdb);
		ByteArrayOutputStream parts = new ByteArrayOutputStream();
		DataOutputStream entries = new DataOutputStream(parts);
		boolean records = false;
		for (int start = 0, end; (end = indexOf(sdb, start)) >= 0; start = end + 1)
		{
			String line = new String(sdb, start, end - start, StandardCharsets.UTF_8);
			if (records && line.startsWith("PN="))
			{
				byte[] part = line.substring(3).getBytes(StandardCharsets.UTF_8);
				entries.writeInt(part.length);
				entries.write(part);
				entries.writeLong(start);
			}
			records |= line.equals("END");
		}
		ByteArrayOutputStream idx = new ByteArrayOutputStream();
		DataOutputStream header = new DataOutputStream(idx);
		header.writeLong(16);
		header.writeLong(16 + parts.size());
		parts.writeTo(idx);
		Files.write(new File(day, "OWN_DESKS.idx").toPath(), idx.toByteArray());
		return root;
	}

	private static int indexOf(byte[] bytes, int from)
	{
		for (int i = from; i < bytes.length; i++)
			if (bytes[i] == '\n')
				return i;
		return -1;
	}

	private static String today()
	{
		return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
	}
}
