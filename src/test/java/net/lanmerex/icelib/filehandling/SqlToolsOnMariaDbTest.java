package net.lanmerex.icelib.filehandling;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

import net.lanmerex.icebox.BehindTheCheck;

/**
 * data.dbLoc=ext: behind the licence check the program loads its reference data from the MariaDB
 * server that scripts/mariadb-reference.sh sets up on this machine, and the SQL tools run against
 * it. Skipped when the server is not running.
 */
public class SqlToolsOnMariaDbTest
{
	@Test(timeout = 240000)
	public void theProgramAndTheSqlToolsRunAgainstTheLocalMariaDb() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		Properties settings = settings();
		// The user's import in the sif database, in place of what it held: a desk top in two sizes
		// (priced, O1), each needing a finish, the finishes oak and walnut, and a part whose G0 is
		// the top.
		replaceRows(connect(settings, "sif"), new String[][] { { "type_po", "DESK_TOP" }, { "type_po", "FINISH" }, { "type_attributes", "DESK_TOP", "OG", "Top" },
				{ "type_attributes", "FINISH", "OG", "Finish" }, { "option_on", "1", "TOP60", "FINISH" }, { "option_on", "2", "TOP72", "FINISH" },
				{ "option_on", "3", "OAK", "" }, { "option_on", "4", "WALNUT", "" }, { "type_option", "DESK_TOP", "1" }, { "type_option", "DESK_TOP", "2" },
				{ "type_option", "FINISH", "3" }, { "type_option", "FINISH", "4" }, { "option_attributes", "1", "OD", "Top 60 in" },
				{ "option_attributes", "1", "O1", "420.00" }, { "option_attributes", "2", "OD", "Top 72 in" }, { "option_attributes", "2", "O1", "480.00" },
				{ "option_attributes", "3", "OD", "Oak" }, { "option_attributes", "4", "OD", "Walnut" }, { "option_go", "1", "DESK_TOP" },
				{ "type_option_pn", "DESK60", "1", "0" } });
		// The user's small import in the older schema that CostChecker reads: a top that costs
		// 420.00, one that costs 0 and a finish with no cost.
		replaceRows(connect(settings, "dataobjects2"), new String[][] { { "option_objects", "TOP60" }, { "option_objects", "TOP72" }, { "option_objects", "OAK" },
				{ "attributes_table", "Cost", "TOP60", "420.00" }, { "attributes_table", "Cost", "TOP72", "0" } });
		// The same settings with data.dbLoc=ext, first on the child's class path.
		File ext = Files.createTempDirectory("dbLocExt").toFile();
		new File(ext, "Property_Files").mkdirs();
		settings.setProperty("data.dbLoc", "ext");
		try (OutputStream out = new FileOutputStream(new File(ext, "Property_Files/ice.properties")))
		{
			settings.store(out, null);
		}
		System.setProperty("java.class.path", ext.getAbsolutePath() + File.pathSeparator + System.getProperty("java.class.path"));

		String out = BehindTheCheck.run(SqlToolsJob.class, "-", new File("src/test/resources/sif-import/MFR_LINE.import").getAbsolutePath());
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB dbLoc=ext url=jdbc:mySQL://localhost types="));
		assertTrue(out, out.contains("SolutionType=true"));
		// CostChecker lists the import's options by their cost; LoadTest reads each of its tables.
		assertTrue(out, out.contains("Number of all options: 3\nNumber of no-cost options: 1\n--- No Cost Options ---\nOAK\n--- 1 items printed\n"
				+ "Number of zero-cost options: 1\n--- Zero-Cost Options ---\nTOP72\n--- 1 items printed\n"));
		assertTrue(out, out.matches("(?s).*Completed retrieving data for possible_options \\([1-9][0-9]* records\\).*"));
		assertTrue(out, out.contains("Completed retrieving data for option_objects (3 records)") && !out.contains("SQL Exception occured while dealing with"));
		assertTrue(out, out.contains("JOB ONUtil Total Non Unique Found: 0\nJOB ONUtil ===========================\nJOB ONUtil Complete"));
		// SQLExport, then SQLExportRemover, each get the import spec and run to the end.
		assertTrue(out, out.matches("(?s).*PNs: 0\n.*Finishes!\n.*Finishes!\n.*") && out.split("JOB import spec chosen true").length == 3 && !out.contains(" threw "));
		// SQLExport logs the import as rows of the finish database (Core) under the prefix MFR_LINE_.
		for (String insert : new String[] { "types values ('MFR_LINE_DESK_TOP','Top','net.lanmerex.icelib.main.TypeObject')",
				"attribute_proxies values ('MFR_LINE_Finish', 'Finish', 'net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy', 'true',",
				"options values ('MFR_LINE_TOP60','Top 60 in')", "attributes values ('Finish_Texture_File','MFR_LINE_OAK','null_option','OAK.jpg')",
				"attributes values ('MFR_LINE_Top','MFR_LINE_TOP72','null_option','Top 72 in')", "possible_options values ('MFR_LINE_DESK_TOP','MFR_LINE_TOP60','0')",
				"priorities values ('MFR_LINE_DESK_TOP','MFR_LINE_Top',0,0)",				"possible_required_types values('MFR_LINE_TOP72','MFR_LINE_DESK_TOP','MFR_LINE_FINISH','0','1','1')",
				"pricing_values values('MFR_LINE_TOP60','MFR_LINE_DESK_TOP','O1','420.00')", "pricing_values values('MFR_LINE_TOP72','MFR_LINE_DESK_TOP','O1','480.00')" })
			assertTrue(insert + "\n" + out, out.contains("JOB logged insert into " + insert));
	}

	/**
	 * DBMirrorApp from its main with three arguments (a config of the user's, the MariaDB database,
	 * the Derby database): it copies the config's tables out of the reference database (Core) on
	 * the MariaDB server, with the account of the data.extDatabase* settings, and counts the rows
	 * copied against those read.
	 */
	@Test(timeout = 120000)
	public void theMirrorCopiesTablesOutOfTheLocalMariaDb() throws Exception
	{
		connect(settings(), "Core").close();
		File work = Files.createTempDirectory("mirror").toFile();
		File config = new File(work, "net/lanmerex/icelib/filehandling/mirror.cfg");
		config.getParentFile().mkdirs();
		Files.write(config.toPath(), ("Source_Database_URL=localhost\nTable_Names=types|options\n"
				+ "Table_Create_types=type_id VARCHAR(4000)|description VARCHAR(4000)|class_name VARCHAR(4000)\n"
				+ "Table_Create_options=option_id VARCHAR(4000)|description VARCHAR(4000)\n").getBytes());
		new File(work, "Property_Files/log4j").mkdirs();
		Files.copy(new File("target/classes/Property_Files/log4j/log4j.properties").toPath(), new File(work, "Property_Files/log4j/log4j.properties").toPath());
		Process mirror = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				DBMirrorApp.class.getName(), "mirror.cfg", "Core", "Mirror").directory(work).redirectErrorStream(true).start();
		String out = new String(mirror.getInputStream().readAllBytes());
		assertTrue(out, mirror.waitFor() == 0 && out.contains("Opened MySQL connection"));
		assertTrue(out, out.matches("(?s).*Completed dumping types table \\(.*\\) Records: \\[([1-9][0-9]*)/\\1\\].*"));
		assertTrue(out, out.matches("(?s).*Completed dumping options table \\(.*\\) Records: \\[([1-9][0-9]*)/\\1\\].*"));
		assertTrue(out, new File(work, "catalogs/Mirror/service.properties").isFile());
	}

	private static Properties settings() throws Exception
	{
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream("target/classes/Property_Files/ice.properties"))
		{
			settings.load(in);
		}
		return settings;
	}

	/** A connection to the database on the MariaDB server of the settings; the test skips without it. */
	private static Connection connect(Properties settings, String database)
	{
		try
		{
			return DriverManager.getConnection(settings.getProperty("data.extDatabaseURL") + ":" + settings.getProperty("data.extDatabaseHost") + "/" + database,
					settings.getProperty("data.extDatabaseUsername"), settings.getProperty("data.extDatabasePassword"));
		}
		catch (Exception e)
		{
			assumeTrue("MariaDB is not running (scripts/mariadb-reference.sh): " + e.getMessage(), false);
			return null;
		}
	}

	/** The rows ({ table, value... }) in place of what their tables held, inserted with parameters. */
	private static void replaceRows(Connection c, String[][] rows) throws Exception
	{
		try (c; Statement clear = c.createStatement())
		{
			for (String[] row : rows)
				clear.executeUpdate("delete from " + row[0]);
			for (String[] row : rows)
			{
				try (PreparedStatement insert = c.prepareStatement("insert into " + row[0] + " values (?" + ", ?".repeat(row.length - 2) + ")"))
				{
					for (int i = 1; i < row.length; i++)
						insert.setString(i, row[i]);
					insert.executeUpdate();
				}
			}
		}
	}
}
