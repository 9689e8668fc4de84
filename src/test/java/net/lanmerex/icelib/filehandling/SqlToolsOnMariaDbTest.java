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
		try (Connection c = DriverManager.getConnection(settings.getProperty("data.extDatabaseURL") + ":" + settings.getProperty("data.extDatabaseHost") + "/Core",
				settings.getProperty("data.extDatabaseUsername"), settings.getProperty("data.extDatabasePassword")))
		{
		}
		catch (Exception e)
		{
			assumeTrue("MariaDB is not running (scripts/mariadb-reference.sh): " + e.getMessage(), false);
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

		String out = BehindTheCheck.run(SqlToolsJob.class);
		assertTrue(out, out.contains(BehindTheCheck.DONE));
		assertTrue(out, out.contains("JOB dbLoc=ext url=jdbc:mySQL://localhost types="));
		assertTrue(out, out.contains("SolutionType=true"));
		// CostChecker and LoadTest ask for tables of an older schema too: they answer for each.
		assertTrue(out, out.contains("ERROR compiling a list of options\nNumber of all options: 0"));
		assertTrue(out, out.matches("(?s).*Completed retrieving data for possible_options \\([1-9][0-9]* records\\).*"));
		assertTrue(out, out.contains("SQL Exception occured while dealing with type_lw. Message: Table 'dataobjects2.type_lw' doesn't exist"));
		assertTrue(out, out.contains("JOB ONUtil MySQLSyntaxErrorException: Table 'Core.option_on' doesn't exist"));
	}
}
