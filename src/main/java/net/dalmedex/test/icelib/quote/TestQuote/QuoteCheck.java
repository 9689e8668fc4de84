package net.dalmedex.test.icelib.quote.TestQuote;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A quote written as CSV, compared row by row with another. Rows are matched by their first
 * cell (the part number); the first line holds the headings. Differences are collected in the
 * failure log of the check that compares.
 */
public class QuoteCheck
{
	private static Logger logger = Logger.getLogger(QuoteCheck.class);

	private final String name;
	private final String[] headings;
	private final Map<String, String[]> rows = new LinkedHashMap<String, String[]>();
	private final StringBuilder failureLog = new StringBuilder();

	/**
	 * @param csvPath the CSV file of the quote.
	 * @param name the name the quote is reported under.
	 */
	public QuoteCheck(String csvPath, String name)
	{
		this.name = name;
		List<String> lines = read(new File(csvPath));
		headings = lines.isEmpty() ? new String[0] : lines.get(0).split(",", -1);
		for (int i = 1; i < lines.size(); i++)
		{
			String line = lines.get(i);
			if (line.trim().isEmpty())
			{
				continue;
			}
			String[] cells = line.split(",", -1);
			String key = cells[0];
			// A repeated part number gets the row number added, so no row is lost.
			if (rows.containsKey(key))
			{
				key = key + "#" + i;
			}
			rows.put(key, cells);
		}
	}

	private List<String> read(File file)
	{
		List<String> lines = new ArrayList<String>();
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
			try
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					lines.add(line);
				}
			}
			finally
			{
				reader.close();
			}
		}
		catch (IOException e)
		{
			logger.error("Could not read " + file, e);
			failureLog.append("Could not read ").append(file).append(": ").append(e.getMessage()).append("\r\n");
		}
		return lines;
	}

	/**
	 * Compares this quote with the expected one and adds each difference to this check's
	 * failure log.
	 *
	 * @return the number of differences found.
	 */
	public int compareTo(QuoteCheck expected)
	{
		int differences = 0;
		for (Map.Entry<String, String[]> entry : expected.rows.entrySet())
		{
			String[] mine = rows.get(entry.getKey());
			if (mine == null)
			{
				log("Row " + entry.getKey() + " of " + expected.name + " is missing from " + name);
				differences++;
				continue;
			}
			String[] theirs = entry.getValue();
			int columns = Math.max(mine.length, theirs.length);
			for (int c = 0; c < columns; c++)
			{
				String a = c < mine.length ? mine[c] : "";
				String b = c < theirs.length ? theirs[c] : "";
				if (!a.equals(b))
				{
					String heading = c < headings.length ? headings[c] : ("column " + (c + 1));
					log("Row " + entry.getKey() + ", " + heading + ": " + name + " has '" + a + "', " + expected.name + " has '" + b + "'");
					differences++;
				}
			}
		}
		for (String key : rows.keySet())
		{
			if (!expected.rows.containsKey(key))
			{
				log("Row " + key + " of " + name + " is not in " + expected.name);
				differences++;
			}
		}
		return differences;
	}

	private void log(String message)
	{
		failureLog.append(message).append("\r\n");
	}

	/**
	 * The differences found so far; empty when there are none.
	 */
	public String getFailureLog()
	{
		return failureLog.toString();
	}
}
