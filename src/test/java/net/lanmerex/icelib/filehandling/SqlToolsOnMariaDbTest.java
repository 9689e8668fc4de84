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
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream("target/classes/Property_Files/ice.properties"))
		{
			settings.load(in);
		}
		Connection sif = null;
		try
		{
			sif = DriverManager.getConnection(settings.getProperty("data.extDatabaseURL") + ":" + settings.getProperty("data.extDatabaseHost") + "/sif",
					settings.getProperty("data.extDatabaseUsername"), settings.getProperty("data.extDatabasePassword"));
		}
		catch (Exception e)
		{
			assumeTrue("MariaDB is not running (scripts/mariadb-reference.sh): " + e.getMessage(), false);
		}
		// The user's import in the sif database, in place of what it held: a desk top in two sizes
		// (priced, O1), each needing a finish, the finishes oak and walnut, and a part whose G0 is
		// the top.
		String[][] rows = { { "type_po", "DESK_TOP" }, { "type_po", "FINISH" }, { "type_attributes", "DESK_TOP", "OG", "Top" },
				{ "type_attributes", "FINISH", "OG", "Finish" }, { "option_on", "1", "TOP60", "FINISH" }, { "option_on", "2", "TOP72", "FINISH" },
				{ "option_on", "3", "OAK", "" }, { "option_on", "4", "WALNUT", "" }, { "type_option", "DESK_TOP", "1" }, { "type_option", "DESK_TOP", "2" },
				{ "type_option", "FINISH", "3" }, { "type_option", "FINISH", "4" }, { "option_attributes", "1", "OD", "Top 60 in" },
				{ "option_attributes", "1", "O1", "420.00" }, { "option_attributes", "2", "OD", "Top 72 in" }, { "option_attributes", "2", "O1", "480.00" },
				{ "option_attributes", "3", "OD", "Oak" }, { "option_attributes", "4", "OD", "Walnut" }, { "option_go", "1", "DESK_TOP" },
				{ "type_option_pn", "DESK60", "1", "0" } };
		try (Connection c = sif; Statement clear = c.createStatement())
		{
			for (String table : new String[] { "type_po", "type_attributes", "option_on", "type_option", "option_attributes", "option_go", "type_option_pn" })
				clear.executeUpdate("delete from " + table);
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
		// CostChecker and LoadTest ask for tables of an older schema too: they answer for each.
		assertTrue(out, out.contains("ERROR compiling a list of options\nNumber of all options: 0"));
		assertTrue(out, out.matches("(?s).*Completed retrieving data for possible_options \\([1-9][0-9]* records\\).*"));
		assertTrue(out, out.contains("SQL Exception occured while dealing with type_lw. Message: Table 'dataobjects2.type_lw' doesn't exist"));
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
}
