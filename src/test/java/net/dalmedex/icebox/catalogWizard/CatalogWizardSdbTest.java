package net.dalmedex.icebox.catalogWizard;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;

/**
 * Behind the licence check the catalog wizard goes through its steps with the user's own SIF
 * files to its last step, and its Product Parse step writes the catalog's sdb and idx files, which the catalog
 * loader reads with LegacySIFBroker. Needs the local MariaDB of scripts/mariadb-reference.sh (the
 * wizard's basic databases); skipped without it.
 */
public class CatalogWizardSdbTest
{
	@Test(timeout = 240000)
	public void theWizardWritesTheUsersCatalogAndTheLoaderReadsIt() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream("target/classes/Property_Files/ice.properties"))
		{
			settings.load(in);
		}
		try (Connection c = DriverManager.getConnection(settings.getProperty("data.extDatabaseURL") + ":" + settings.getProperty("data.extDatabaseHost")
				+ "/catalog_mapping", settings.getProperty("data.extDatabaseUsername"), settings.getProperty("data.extDatabasePassword")))
		{
		}
		catch (Exception e)
		{
			assumeTrue("MariaDB is not set up (scripts/mariadb-reference.sh): " + e.getMessage(), false);
		}
		String out = BehindTheCheck.run(CatalogWizardSdbJob.class);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB wizard Run Current Step at 8-Product Parse\nJOB wizard Next -> at 9-Asset Search\n"));
		// Find Catalogs finds the basic databases, and Asset Processing reads catalog_mapping's
		// attribute mapping: both go on without a message.
		assertTrue(out, out.contains("Executing : SELECT * FROM catalog_mapping.attribute_mapping WHERE name LIKE '%OWN%'\nJOB wizard Next -> at 11-Resource Map\n"));
		assertTrue(out, out.contains("Database found : Base_Furniture") && !out.contains("Basic Catalogs not found") && !out.contains("doesn't exist"));
		assertTrue(out, out.contains("JOB wizard Next -> at 13-Reports\nJOB wizard wrote OWN_DESKS.sdb=true OWN_DESKS.idx=true\n"));
		assertTrue(out, out.contains("JOB sdb Own Furniture\nJOB sdb OWN\nJOB sdb NA\nJOB sdb DESKS\nJOB sdb 01/01/2001\nJOB sdb SL;0=Desks\nJOB sdb SL;1;0=Oak desks\n"
				+ "JOB sdb PN=OAK-DESK-60\nJOB sdb PD=\nJOB sdb PN=OAK-DESK-72\nJOB sdb PD=\nJOB sdb SL;2;0=Maple desks\nJOB sdb PN=MAPLE-DESK-60\nJOB sdb PD=\nJOB sdb END\n"));
		assertTrue(out, out.contains("JOB catalog loader LegacySIFBroker Own Furniture / NA parts=[MAPLE-DESK-60, OAK-DESK-60, OAK-DESK-72]\n"));
		// The report's total row sums the catalog rows, discrepancies (products less images) too.
		assertTrue(out, out.contains("JOB wizard report DESKS;3;3;4;0;0;0;3;3;\nJOB wizard report Total;3;3;4;0;0;0;3;3;\n"));
	}

	/** Extract unpacks the 2D archive and removes it, and keeps the 3D archive that it cannot unpack. */
	@Test(timeout = 240000)
	public void extractKeepsAnArchiveItCannotUnpack() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(CatalogWizardSdbJob.class, "-", "archives");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB wizard extracted desk2d.svg=true kept 2d.zip=false 3d.zip=true\n"));
	}

	/** Extract moves the files of a 3D asset folder into the catalog's CAD 3D folder, as it does a single 3D file. */
	@Test(timeout = 240000)
	public void extractMovesA3DFolderIntoTheCad3DFolder() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = BehindTheCheck.run(CatalogWizardSdbJob.class, "-", "folders");
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB wizard moved desk3d.max to CAD 3D=true\n"));
	}
}
