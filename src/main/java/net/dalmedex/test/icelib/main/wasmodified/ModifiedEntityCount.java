package net.dalmedex.test.icelib.main.wasmodified;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;

import org.apache.log4j.Logger;

/**
 * Counts, for the entities of a solution, how many of each class there are and how many of them
 * are marked modified, so a test can check that a change modifies only what it should.
 */
public final class ModifiedEntityCount
{
	private static Logger logger = Logger.getLogger(ModifiedEntityCount.class);

	private static final ModifiedEntityCount instance = new ModifiedEntityCount();

	private Solution solution;

	private ModifiedEntityCount()
	{
	}

	public static ModifiedEntityCount getInstance()
	{
		return instance;
	}

	/**
	 * The short name of this test, used in the names of its files.
	 */
	public static String getShortString()
	{
		return "MEC";
	}

	public void setSolution(Solution solution)
	{
		this.solution = solution;
	}

	/**
	 * Writes "Class,Count,Modified" lines for the entities of the solution, by class name.
	 */
	public void saveToCSV(String path)
	{
		Map<String, int[]> counts = new TreeMap<String, int[]>();
		if (solution != null)
		{
			for (Iterator<?> it = solution.getBreadthFirstEnumerationIterator(EntityObject.class); it.hasNext();)
			{
				EntityObject entity = (EntityObject) it.next();
				if (entity == solution)
				{
					continue;
				}
				int[] count = counts.get(entity.getClass().getName());
				if (count == null)
				{
					count = new int[2];
					counts.put(entity.getClass().getName(), count);
				}
				count[0]++;
				if (entity.isModified())
				{
					count[1]++;
				}
			}
		}
		try
		{
			PrintWriter out = new PrintWriter(new File(path), StandardCharsets.UTF_8.name());
			try
			{
				out.print("Class,Count,Modified\r\n");
				for (Map.Entry<String, int[]> entry : counts.entrySet())
				{
					out.print(entry.getKey() + "," + entry.getValue()[0] + "," + entry.getValue()[1] + "\r\n");
				}
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			logger.error("Could not write " + path, e);
		}
	}
}
