/*
 * Writes a report to a text file. createFile asks the user for a file and makes sure it ends in
 * .txt. writeToFile stores the file, opens fWriter, calls writeReportHeader, then calls
 * writeQuoteBuckets with the report's nodes in breadth-first order, and finally closes the file.
 * Both hooks are empty here, so a subclass that overrides them writes its content through the
 * shared fWriter.
 */
package net.lanmerex.icelib.report;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.filehandling.FileFilters.TXTFileFilter;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.IceFileUtilities;

public class ReportWriter extends ReportNode
{
	public Report		report;
	public FileWriter	fWriter;
	public File			file;
	protected boolean	writeReportHeader	= true;

	public ReportWriter(Report report, Solution anOperation)
	{
		this.report = report;
	}

	public File createFile()
	{
		File f = IceFileUtilities.saveFile(new TXTFileFilter(), IceApp.getAAppFrame());
		File ff = f;
		// Appends the extension only when it is missing, so report becomes report.txt. A null
		// result passes through unchanged.
		if (f != null && !f.getAbsolutePath().endsWith(".txt"))
			f = new File(f.getAbsolutePath() + ".txt");
		return f;
	}

	public void writeToFile(File f)
	{
		file = f;
		try
		{
			openFileForWriting(file);
			writeReportHeader();
			writeQuoteBuckets(getReportNodes());
			closeFile();
		}
		catch (IOException e)
		{
			// Releases the writer before the partially written file is deleted.
			closeFile();
			f.delete();
			e.printStackTrace();
			// Shows the error on its own thread, so writeToFile returns without waiting for it.
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					IceApp.showLogError("A problem occurred while writing out Report. File could not be written.");
				};
			}).start();

		}
	}

	public Vector<ReportNode> getReportNodes()
	{
		// Each element is cast to ReportNode, and the Vector keeps the breadth-first order.
		Enumeration nodesFound = report.getBreadthFirstEnumeration();
		Vector<ReportNode> results = new Vector<ReportNode>();
		while (nodesFound.hasMoreElements())
			results.add((ReportNode) nodesFound.nextElement());
		return results;
	}

	public void setWriteReportHeader(boolean c)
	{
		writeReportHeader = c;
	}

	public void writeReportHeader() throws IOException
	{
	}

	public void writeQuoteBuckets(Vector<ReportNode> r) throws IOException
	{
	}

	/**
	 * The expression is compiled as a regex on every call, and $ and \ in the replacement follow
	 * Matcher group-reference rules.
	 */
	static String replaceAllWords(String text, String expression, String replacement)
	{
		final Pattern pattern = Pattern.compile(expression);
		return pattern.matcher(text).replaceAll(replacement);
	}

	public void openFileForWriting(File f) throws IOException
	{
		fWriter = new FileWriter(f);
	}

	public void closeFile()
	{
		try
		{
			// The writer is null when opening the file failed
			if (fWriter != null)
				fWriter.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
