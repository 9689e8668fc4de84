/*
 * Builds three tables in an in-memory Derby database: one type, Desks with id 1, which has a sub
 * type, Oak desks with id 2, and one option per type. It checks that refreshing the SL for Desks
 * lists its option PN first and the sub type SL after it, with the sub type holding its own
 * option.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

public class SIFFilterFile1Test
{
	@Test
	public void refreshChildrenKeepsTheOptionsBesideTheSubTypes() throws Exception
	{
		// Derby's error log goes to the temporary folder unless a location is already set.
		if (System.getProperty("derby.stream.error.file") == null)
			System.setProperty("derby.stream.error.file", new File(System.getProperty("java.io.tmpdir"), "derby-test.log").getPath());
		Connection connection = DriverManager.getConnection("jdbc:derby:memory:sifFilterFile1Test;create=true");
		Statement statement = connection.createStatement();
		statement.execute("create table type_sl (id int, type_id varchar(40))");
		statement.execute("create table sub_type_sl (type_id int, child_id int)");
		statement.execute("create table type_option_sl (type_id int, option_id varchar(40))");
		statement.execute("insert into type_sl values (1, 'Desks'), (2, 'Oak desks')");
		statement.execute("insert into sub_type_sl values (1, 2)");
		statement.execute("insert into type_option_sl values (1, 'DESK-LEG'), (2, 'OAK-DESK-60')");
		// SL is an inner class of SIFFilterFile1, so an outer object on this statement is built
		// first to make it.
		SIFFilterFile1.SL desks = new SIFFilterFile1(statement, null).new SL("Desks", "1", null);

		desks.refreshChildren();

		assertEquals(2, desks.getChildCount());
		assertEquals("DESK-LEG", ((SIFFilterFile1.PN) desks.getChildAt(0)).getLine());
		SIFFilterFile1.SL oak = (SIFFilterFile1.SL) desks.getChildAt(1);
		assertEquals("Oak desks", oak.getLine());
		assertEquals(1, oak.getChildCount());
		assertTrue(oak.getChildAt(0) instanceof SIFFilterFile1.PN);
		connection.close();
	}
}
