/*
 * Prints a console report about the options in one database. It first collects every option_id,
 * then lists the options that have no Cost attribute row and the options whose Cost value is zero.
 * run opens the connection through the inherited DatabaseInteractor and calls the three steps in
 * order, because both later steps walk the list that the first one fills.
 */
package net.lanmerex.icelib.filehandling;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class CostChecker extends DatabaseInteractor
{
	/**
	 * Filled by getListOfAllOptions and read by both compose methods. Each of the three lists is
	 * cleared before it is rebuilt, so run can be repeated.
	 */
	private Vector allOptions = new Vector();
	private Vector optionsWithNoCost = new Vector();
	private Vector optionsWithZeroCost = new Vector();

	private String databaseName = new String("dataobjects2");
	
	private void composeOptionsWithNoCost(Statement stmt)
	{
		optionsWithNoCost.clear();
		
		try
		{	
			ResultSet rsCost;
			int cost;
			// Prepared once and reused for every option. A count of 0 means the option has no Cost
			// row at all.
			PreparedStatement countStmt = stmt.getConnection().prepareStatement("SELECT COUNT(*) FROM attributes_table WHERE attribute_key = 'Cost' AND option_id = ?");
			
			// One try surrounds the whole loop, so the first SQLException ends the scan and keeps
			// only the matches found so far.
			for (int i=0; i<allOptions.size(); i++)
			{
				countStmt.setString(1, (String)allOptions.elementAt(i));
				rsCost = countStmt.executeQuery();
				if (rsCost.next())
				{
					cost = rsCost.getInt("COUNT(*)");
					if (cost == 0)
					{
						optionsWithNoCost.addElement(allOptions.elementAt(i));
					}
				}
			}
		}
		catch (SQLException e)
		{
			System.out.println("ERROR compiling a list of NO COST options: " + e.getMessage());
		}
	}
	
	
	private void composeOptionsWithZeroCost(Statement stmt)
	{
		optionsWithZeroCost.clear();
		
		for (int i=0; i<allOptions.size(); i++)
		{
			ResultSet rsCost;
			
			try
			{	
				// The first Cost row is read as a float, and an SQL NULL reads as 0. Options with
				// no Cost row produce no row here, so they never enter this list.
				PreparedStatement costStmt = stmt.getConnection().prepareStatement("SELECT cost FROM attributes_table WHERE attribute_key = 'Cost' AND option_id = ?");
				costStmt.setString(1, (String)allOptions.elementAt(i));
				rsCost = costStmt.executeQuery();
				if (rsCost.next())
				{
					float cost = rsCost.getFloat(1);
					if (cost == 0)
					{
						optionsWithZeroCost.addElement(allOptions.elementAt(i));
					}
				}
			}
			catch (SQLException e)
			{
				// Options whose cost can't be read are skipped
			}
		}	
	}
	
	
	private void getListOfAllOptions(Statement stmt)
	{
		int i = 0;
		String option = "";
		
		allOptions.clear();
		
		try
		{	
			// Get all the options
			ResultSet rsOptions = stmt.executeQuery("SELECT option_id FROM option_objects");
			// If a query fails, the list keeps the options read before the failure.
			while(rsOptions.next())
			{
				option = rsOptions.getString("option_id");
				allOptions.addElement(option);
			}
			
		}
		catch (SQLException e)
		{
			System.out.println("ERROR compiling a list of options");
		}
		
	}

	/**
	 * Prints a header line, one line per element in order, and a footer with the element count.
	 */
	public void printVector(String name, Vector v)
	{
		System.out.println("--- " + name + " ---");
		for (int i=0; i<v.size(); i++)
		{
			System.out.println(v.elementAt(i));
		}
		System.out.println("--- " + v.size() + " items printed");
	}

	
	public void run()
	{
		Statement stmt;
		
		// The server is the one the data.dbLoc settings name (data.dbLoc=ext: a MySQL server). The
		// connection is not kept in the connection map, so the statement comes from it directly.
		stmt = getStatement(connect(databaseName));
		
		getListOfAllOptions(stmt);
		composeOptionsWithNoCost(stmt);
		composeOptionsWithZeroCost(stmt);
		
		System.out.println("Number of all options: " + allOptions.size());
		System.out.println("Number of no-cost options: " + optionsWithNoCost.size());
		printVector("No Cost Options", optionsWithNoCost);
		
		System.out.println("Number of zero-cost options: " + optionsWithZeroCost.size());
		printVector("Zero-Cost Options", optionsWithZeroCost);
	}


	public static void main(String[] args)
	{
		new CostChecker().run();
	}
}
