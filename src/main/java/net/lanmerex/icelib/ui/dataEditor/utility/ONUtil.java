/*
 * Scans a MySQL database: for each option ID in option_on it finds the attributes attached to that
 * option's rows and flags each attribute holding more than one distinct value, writing per-option
 * and total counts to a report file. main opens the static writer from args[0], passes args[1] as
 * the database name and any further arguments as attribute IDs to skip, then closes the writer.
 * The constructor does the whole scan, so the writer must be open before it runs.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

import net.lanmerex.icebox.IceBoxApp;

/**
 * Tests the ON table in the specified databases attempting to make sure that each combination of Attributes is unique Allows the user to input attributes to ignore as well
 */
public class ONUtil
{

    private Connection con;
    private static BufferedWriter bw;

    public ONUtil(List<String> ignoreAtts, String databaseName) throws Exception
    {
        // Running total across all options; optionNonUnique counts flags for the current option
        // only.
        int notUnique = 0;
        connect(databaseName);
        // This one Statement serves every query, and running a new query closes its previous
        // ResultSet, so each result is read fully into a list before the next query.
        Statement s = con.createStatement();

        ResultSet rs = s.executeQuery("select distinct(option_id) from option_on");

        // get the distinct option ids
        List<String> optionIds = new LinkedList<String>();
        while (rs.next())
            optionIds.add(rs.getString("option_id"));

        int i = 1;
        for (String oid : optionIds)
        {
            int optionNonUnique = 0;
            write("Testing Option #" + i++ + ": " + oid);
            List<String> ids = toList(s.executeQuery("select id from option_on where option_id = '" + escape(oid) + "';"), "id");
            // For ids [7, 9] the IN clause is ('7','9'); with a trailing semicolon appended.
            List<String> atts = toList(s.executeQuery("select distinct(attribute_id) from option_attributes where id in " + getInStatement(ids)), "attribute_id");
            for (String att : atts)
            {
                if (!ignoreAtts.contains(att))
                {
                    // Counts distinct values of this attribute over the option's rows; values red,
                    // red, blue give 2, which is flagged.
                    ResultSet rs2 = s.executeQuery("select count(distinct(value)) from option_attributes where attribute_id = '" + escape(att) + "' and id in (select id from option_on where option_id = '" + escape(oid) + "')");
                    int count = 0;
                    // The count query returns a single row, so count ends as that row's value, or
                    // 0 if no row arrives.
                    while (rs2.next())
                        count = rs2.getInt(1);
                    if (count > 1)
                    {
                        optionNonUnique++;
                        notUnique++;
                        write("Option: " + oid + " Attribute: " + att + " has a non unique combination");
                    }

                }
            }
            write("Non Unique for Option " + oid + ": " + optionNonUnique);
            write("-------------------------------------");
        }

        write("Total Non Unique Found: " + notUnique);
        disconnect();

    }

    public static void main(String[] args) throws Exception
    {
        // Arguments: report file path, database name, then zero or more attribute IDs to ignore.
        bw = new BufferedWriter(new FileWriter(new File(args[0])));
        write("Starting ON Test...");
        write("===========================");
        List<String> ignoreAttributes = new LinkedList<String>();
        for (int i = 2; i < args.length; i++)
            ignoreAttributes.add(args[i]);
        new ONUtil(ignoreAttributes, args[1]);
        write("===========================");
        write("Complete");
        bw.close();
    }

    /**
     * Builds a quoted, escaped IN list: ["x", "o'k"] becomes ('x','o''k'); and an empty list
     * becomes ();.
     */
    public String getInStatement(List<String> list)
    {
        String in = "(";
        for (String s : list)
            in += "'" + escape(s) + "',";
        // The length exceeds 1 only when an element was added, so this drops just the trailing
        // comma.
        if (in.length() > 1)
            in = in.substring(0, in.length() - 1);
        return in + ");";
    }

    // Escapes a value for use inside a single-quoted SQL string literal.
    private static String escape(String value)
    {
        if (value == null)
            return null;
        // Doubles backslashes and single quotes, so it's becomes it''s and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Loading the driver class by name registers it with DriverManager; the URL is DATABASE_URL, a
     * colon, the host, a slash, then the database name.
     */
    private void connect(String databaseName) throws SQLException, IllegalAccessException, InstantiationException, ClassNotFoundException
    {
        Class.forName("com.mysql.jdbc.Driver").newInstance();
        // The server is the one the data.dbLoc settings name (data.dbLoc=ext: a MySQL server).
        con = DriverManager.getConnection(IceBoxApp.DATABASE_URL + ":" + IceBoxApp.DATABASE_HOST + "/" + databaseName, IceBoxApp.DATABASE_USERNAME, IceBoxApp.DATABASE_PASSWORD);
    }

    private void disconnect() throws Exception
    {
        con.close();
    }

    private List<String> toList(ResultSet rs, String colName) throws Exception
    {
        List<String> list = new LinkedList<String>();
        while (rs.next())
            list.add(rs.getString(colName));
        return list;
    }

    /**
     * Appends a newline to each line; bw must already be open, which main arranges.
     */
    private static void write(String s) throws Exception
    {
        bw.write(s + "\n");
    }

}
