package Quality.core;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import junit.textui.TestRunner;

import org.apache.commons.io.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.lanmerex.ToolMain;

/**
 * The first commit's own integrity suite run over a copy of the reference database, in the build's
 * working folder, as its runner does.
 */
public class IceCoreTestSuiteTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A report subheading whose main heading is missing is reported as a broken reference. */
	@Test(timeout = 180000)
	public void aSubheadingWithoutItsMainHeadingFailsTheIntegrityCheck() throws Exception
	{
		FileUtils.copyDirectory(new File("target/classes/catalogs/Core"), new File(folder.getRoot(), "Core"));
		String out = ToolMain.run(new File("target/classes"), 150, IceCoreTestSuiteTest.class, folder.getRoot().getAbsolutePath());
		assertTrue(out, out.contains("Constraint Fail - Record in Corereport_subheading is pointing to missing main_heading_id"));
	}

	/** The child: adds a main heading, a subheading under it and one under a missing heading, then runs the suite. */
	public static void main(String[] args) throws Exception
	{
		System.setProperty("derby.system.home", args[0]);
		System.setProperty("derby.stream.error.file", new File(args[0], "derby.log").getPath());
		try (Connection connection = DriverManager.getConnection("jdbc:derby:Core"))
		{
			String[][] rows = { { "INSERT INTO report_main_heading VALUES (?, ?, ?, ?)", "1", "Main", "1", "R" },
					{ "INSERT INTO report_subheading VALUES (?, ?, ?, ?, ?)", "10", "Sub", "1", "1", "R" },
					{ "INSERT INTO report_subheading VALUES (?, ?, ?, ?, ?)", "11", "Lost", "2", "2", "R" } };
			for (String[] row : rows)
			{
				try (PreparedStatement statement = connection.prepareStatement(row[0]))
				{
					for (int i = 1; i < row.length; i++)
					{
						statement.setString(i, row[i]);
					}
					statement.executeUpdate();
				}
			}
		}
		TestRunner.run(IceCoreTestSuite.suite());
		System.exit(0);
	}
}
