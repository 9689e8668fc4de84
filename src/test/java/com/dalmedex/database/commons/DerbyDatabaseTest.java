/*
 * Each test gets its own temporary folder, and dbName is an absolute path inside it, so every test
 * works on a fresh Derby database that the rule deletes afterwards. setUp builds one Database for
 * the embedded driver. tearDown shuts down the manager's databases first, when a test made a
 * manager, and then the Database, which releases the files before the folder goes.
 */
package com.dalmedex.database.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalmedex.database.commons.exceptions.DatabaseException;
import com.dalmedex.icebox.icecore.io.db.BaseDBStatementLessor;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The database commons over embedded Derby, used the way the program's own callers use them:
 * BaseDBStatementLessor (the data cache's statement lender) and the connection manager's
 * lease / connect / lease-again path of SolutionDatabaseUtilities.
 */
public class DerbyDatabaseTest {
	private static final String DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String dbName;
	private Database database;
	private ConnectionManager manager;

	@BeforeClass
	public static void keepDerbyLogOutOfTheWorkingFolder() {
		// Set only when nothing set it before, so a value given on the command line wins;
		// otherwise derby.log lands in the temp folder. It must be set before Derby first boots,
		// hence once per class.
		if (System.getProperty("derby.stream.error.file") == null) {
			System.setProperty("derby.stream.error.file", new File(System.getProperty("java.io.tmpdir"), "derby-test.log").getPath());
		}
	}

	@Before
	public void setUp() throws Exception {
		dbName = new File(folder.getRoot(), "cache").getAbsolutePath();
		database = new Database(DRIVER, "jdbc:derby", "", null, null);
	}

	@After
	public void tearDown() {
		// Only the second test makes a manager, so the first leaves it null.
		if (manager != null) {
			manager.shutDownDatabases();
		}
		database.shutDown();
	}

	@Test
	public void lessorCreatesDatabaseInsertsWithParametersAndReadsBack() throws Exception {
		// The name is handed over as a supplier; the last check shows the lessor creates the
		// database at that path.
		BaseDBStatementLessor lessor = new BaseDBStatementLessor(() -> dbName, database, true);

		Statement ddl = lessor.leaseStatement();
		ddl.executeUpdate("CREATE TABLE versions (table_name VARCHAR(64) PRIMARY KEY, version VARCHAR(32))");
		lessor.returnStatement(ddl);

		PreparedStatement insert = lessor.leasePreparedStatement("INSERT INTO versions (table_name, version) VALUES (?, ?)");
		insert.setString(1, "types");
		// The apostrophe goes through a parameter, so it needs no SQL quoting and must come back
		// unchanged.
		insert.setString(2, "O'Brien 3.28");
		assertEquals(1, insert.executeUpdate());
		lessor.returnStatement(insert);

		PreparedStatement select = lessor.leasePreparedStatement("SELECT version FROM versions WHERE table_name = ?");
		select.setString(1, "types");
		ResultSet rs = select.executeQuery();
		assertTrue(rs.next());
		assertEquals("O'Brien 3.28", rs.getString(1));
		assertFalse(rs.next());
		lessor.returnStatement(select);

		lessor.close();
		// Derby writes service.properties into every database folder, so the file proves the
		// database was made on disk.
		assertTrue("the database was created in the folder", new File(dbName, "service.properties").isFile());
	}

	@Test
	public void leasingFailsUntilConnectedAndMissingDatabaseIsRefused() throws Exception {
		// make the database exist, then let go of it
		database.createConnection(dbName, ConnectionParameters.NEW);
		// Now the database exists on disk but no connection to it is open, the state in which
		// leasing must be refused.
		database.shutDown();

		manager = new ConnectionManager(DRIVER, "jdbc:derby", "", "", "", null);
		try {
			manager.leaseStatement(dbName);
			fail("leasing on a database that is not connected must throw DatabaseException");
		} catch (DatabaseException expected) {
			// SolutionDatabaseUtilities.loadCatalogAssociation connects and leases again
		}
		// Connecting after the failed lease follows the caller's path; the lease that follows must
		// then succeed.
		manager.connect(dbName);
		Statement statement = manager.leaseStatement(dbName);
		ResultSet rs = statement.executeQuery("VALUES 1");
		assertTrue(rs.next());
		manager.returnStatement(dbName, statement);
		// Exactly one database, the one just connected, is listed.
		assertEquals(1, manager.getConnectedDatabases().size());

		String missing = new File(folder.getRoot(), "missing").getAbsolutePath();
		try {
			manager.connect(missing);
			fail("connecting to a database that does not exist must throw DatabaseException");
		} catch (DatabaseException expected) {
			// A failed connect must not create the database as a side effect.
			assertFalse(new File(missing).exists());
		}
		// The failed connect must not be recorded as connected either.
		assertFalse(manager.getConnectedDatabases().contains(missing));
	}
}
