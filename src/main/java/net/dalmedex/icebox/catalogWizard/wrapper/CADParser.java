package net.dalmedex.icebox.catalogWizard.wrapper;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.ComLib;
import com.inzoom.comjni.Dll;
import com.inzoom.comjni.Variant;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import jcw.AutoCAD.AcadApplication;
import jcw.AutoCAD.AcadAttribute;
import jcw.AutoCAD.AcadDocument;
import jcw.AutoCAD.AcadEntity;
import jcw.AutoCAD.AcadPoint;
import jcw.AutoCAD.AcadText;
import jcw.AutoCAD._DAcadApplicationEvents;

import net.dalmedex.icebox.catalogWizard.utility.MySqlUtility;

import org.apache.log4j.Logger;

/**
 * Uses AutoCAD to parse .DWG files.
 */
public class CADParser implements _DAcadApplicationEvents
{
	/**
	 * The three IDs are entity type codes compared with getEntityType() to pick out points, texts
	 * and attributes.
	 */
	private static Logger			logger			= Logger.getLogger(CADParser.class);
	private static int				ACAD_POINT_ID	= 22;
	private static int				ACAD_TEXT_ID	= 32;
	private static int				ACAD_ATTRIBUTE_ID	= 5;

	/**
	 * This is set by initCad or startCad. init must run before runParser or close, because both
	 * dereference it.
	 */
	private AcadApplication			acadApp;
	private String catalogName;
	private String createdDate; 
	/**
	 * This is opened by init and closed by close. Each document appends its rows here as SQL
	 * insert statements.
	 */
	private BufferedWriter writer;

	/**
	 * Constructor for the CADParser
	 * 
	 * @param catalog
	 *            Name of the catalog the parsed data belongs to
	 * @param date
	 *            Creation date of the catalog
	 */
	public CADParser(String catalog, String date)
	{		
		catalogName = catalog;
		createdDate = date;
	}

	/**
	 * i is the caller's file counter. The restart also happens at i = 0, which replaces the
	 * session started by init. The check is reached only for CAD files, so if file 1000 is not a
	 * .dwg, that block gets no restart.
	 */
	public void runParser(File directory, int i) throws ComJniException, IOException
	{
		if (isCadFile(directory))
		{
			// Restart AutoCAD every 1000 files
			if (i % 1000 == 0)
			{
				stopCad();
				startCad();
			}

			processDocument(directory);
		}
	}
	
	public void init(File dir)
	{
		try
		{
			// The output is <dir>/<catalogName>.sql. FileWriter truncates any existing file of
			// that name.
			writer = new BufferedWriter(new FileWriter(dir.getAbsolutePath() + "/" + catalogName + ".sql"));
			initCad();
		} catch (IOException e)
		{
			// Failures are only printed, so writer or acadApp can stay null after init returns.
			e.printStackTrace();
		} catch (ComJniException e)
		{
			e.printStackTrace();
		}
	}

	public void close()
	{
		try
		{
			stopCad();
		} catch (ComJniException e)
		{
			e.printStackTrace();
		}finally
		{
			// The writer is closed even when quitting AutoCAD throws.
			if(writer != null)
			{
				try
				{
					writer.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}		
	}

	/**
	 * Determines if our directory is a cad file
	 * 
	 * @param chosenDir
	 *            Our chosen directory (will only have a '.dwg' for a
	 *            filename)
	 * @return If it is a CAD file
	 */
	private final boolean isCadFile(File chosenDir)
	{
		// The file must be a readable regular file whose name ends in .dwg in any letter case. For
		// example, "Desk.DwG" passes and "desk.dwg.bak" does not.
		return chosenDir.isFile() && chosenDir.canRead()
				&& chosenDir.getName().matches(".*\\.[dD][wW][gG]$");
	}

	/**
	 * Extracts all important data from the given CAD file.
	 * 
	 * @param chosenDir
	 *            The CAD file to open
	 * @throws ComJniException
	 *             If we can't open the file
	 * @throws IOException 
	 */
	private final void processDocument(File chosenDir) throws ComJniException, IOException
	{
		// Open the file in AutoCAD
		AcadDocument doc = acadApp.getDocuments()
				.open(chosenDir.getAbsolutePath());

		// Change to Plan mode
		doc.sendCommand("PLAN  ");

		// Disable point representation
		doc.sendCommand("PDMODE 0 ");

		// Disable description text
		disableText(doc, ".*DESC.*");

		// Disable attributes
		disableAttributes(doc);

		// Extract the base insertion point
		Point basePoint = new Point(doc.getVariable("INSBASE"));

		// Each document opens its own connection, commits once after all rows are batched, and
		// closes it.
		MySqlUtility mysql = new MySqlUtility();

		// The key is the file name with ".dwg" removed wherever it occurs. For example,
		// "a.dwg.b.dwg" becomes "a.b".
		mysql.addToBatch(mysql.formatBasePoint(chosenDir.getName().replaceAll("\\.[dD][wW][gG]", ""), basePoint.x, basePoint.y, basePoint.z, catalogName, createdDate));
		// The same row goes to the .sql file. Coordinates are joined into one string, so (1.0,
		// 2.5, 0.0) is written as '1.0,2.5,0.0'.
		writer.write("insert into base_point values ('" + sqlString(chosenDir.getName().replaceAll("\\.[dD][wW][gG]", "")) + "','" + basePoint.x + "," + basePoint.y + "," + basePoint.z + "','" + sqlString(catalogName) + "','" + sqlString(createdDate) + "');\n");
		
		for (Point p : getSnapPoints(doc))
		{
			mysql.addToBatch(mysql.formatSnapPoint(chosenDir.getName().replaceAll("\\.[dD][wW][gG]", ""), p.x, p.y, p.z, catalogName, createdDate));
			writer.write("insert into snap_point values ('" + sqlString(chosenDir.getName().replaceAll("\\.[dD][wW][gG]", "")) + "','" + p.x + "," + p.y + "," + p.z + "','" + sqlString(catalogName) + "','" + sqlString(createdDate) + "');\n");
		}

		mysql.commitBatch();

		mysql.closeConnections();

		// Close the file in AutoCAD
		doc.close(new Variant(true));
	}

	/**
	 * Escapes a value for use inside a quoted SQL string literal.
	 */
	private static String sqlString(Object value)
	{
		// Backslashes are doubled and single quotes doubled. For example, O'Brien becomes O''Brien
		// and a\b becomes a\\b. A null value becomes the text "null".
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Connects to a running instance of AutoCAD, or starts a new one if none is running.
	 * 
	 * @throws ComJniException
	 *             If we can't start AutoCAD, or AutoCAD is not installed
	 */
	private final void initCad() throws ComJniException
	{
		// Try to start AutoCad, if running then use active AutoCad object, else
		// start new AutoCad session.
		try
		{
			// This runs at most once per process, because later calls find the DLL already loaded.
			if (!Dll.isLoaded())
			{
				Dll.runRoyaltyFree(643829846);
			}
			logger.debug("Trying to connect with a current session of AutoCad...");
			// Any ComJniException here, including one from attaching to a running instance, falls
			// through to startCad.
			acadApp = AcadApplication
					.getAcadApplicationFromUnknown(ComLib
							.getActiveObject(AcadApplication.ClassID));
			acadApp.add_DAcadApplicationEventsListener(this);

		} catch (ComJniException e)
		{
			// We need to start a AutoCad
			startCad();
		}

		// A ComJniException thrown by startCad propagates out of initCad before this line is
		// reached.
		logger.debug("Found Autocad " + acadApp.getVersion());
	}

	/**
	 * Starts a session of AutoCAD
	 * 
	 * @throws ComJniException
	 *             If AutoCAD is not installed
	 */
	private final void startCad() throws ComJniException
	{
		logger.debug("Trying to start new session of AutoCad...");
		acadApp = new AcadApplication();
		acadApp.add_DAcadApplicationEventsListener(this);
		acadApp.setVisible(true);

		// Pause Thread to give time for AutoCad to load
		try
		{
			// This is a fixed 2-second wait. An interrupt is ignored and startup carries on.
			Thread.sleep(2000);
		} catch (InterruptedException ignore)
		{}

		// Close an existing default drawing, not required, but leaving around
		// empty documents creates a lot of clutter when AutoCad is in the tray.
		AcadDocument doc = acadApp.getActiveDocument();
		if (doc != null)
			doc.close(new Variant(false));
	}

	/**
	 * Stops our session of AutoCAD
	 * 
	 * @throws ComJniException
	 *             Shouldn't ever throw
	 */
	private final void stopCad() throws ComJniException
	{
		// The 2-second pause gives AutoCAD time to quit before runParser calls startCad again.
		acadApp.quit();
		try
		{
			Thread.sleep(2000);
		} catch (InterruptedException ignore)
		{}
	}

	/**
	 * Disable and delete all CAD attributes in this document
	 * 
	 * @param doc
	 *            Document to disable info from
	 * @throws ComJniException
	 *             Shouldn't ever be thrown
	 */
	@SuppressWarnings("unchecked")
	private final void disableAttributes(AcadDocument doc) throws ComJniException
	{
		// Matches are collected first and deleted in a second pass. Deleting during the index loop
		// would shift the positions still to be visited.
		List set = new LinkedList();

		// Find all attributes in document
		int count = doc.getModelSpace().getCount();
		for (int i = 0; i < count; i++)
		{
			AcadEntity e = doc.getModelSpace().item(new Variant(i));
			if (e.getEntityType() == ACAD_ATTRIBUTE_ID)
				set.add(AcadAttribute.getAcadAttributeFromComPtr(e.getPtr()));
		}

		// Delete all attributes
		for (Iterator iter = set.iterator(); iter.hasNext();)
		{
			AcadAttribute element = (AcadAttribute) iter.next();
			element.delete();
		}
	}

	/**
	 * Remove all text objects whose layer matches the given regex
	 * 
	 * @param doc
	 *            The document to remove text from
	 * @param regex
	 *            The regex to match text against
	 * @throws ComJniException
	 *             Shouldn't ever be thrown
	 */
	@SuppressWarnings("unchecked")
	private final void disableText(AcadDocument doc, String regex)
			throws ComJniException
	{
		List set = new LinkedList();

		// Find all text objects in document
		int count = doc.getModelSpace().getCount();
		for (int i = 0; i < count; i++)
		{
			AcadEntity e = doc.getModelSpace().item(new Variant(i));
			if (e.getEntityType() == ACAD_TEXT_ID)
			{
				AcadText t = AcadText.getAcadTextFromComPtr(e.getPtr());
				// The whole layer name must match, case-sensitively. With ".*DESC.*", this means
				// any layer whose name contains DESC.
				if (t.getLayer().matches(regex))
					set.add(t);
			}
		}

		// Delete all text matching our pattern
		for (Iterator iter = set.iterator(); iter.hasNext();)
		{
			AcadText element = (AcadText) iter.next();
			element.delete();
		}
	}

	/**
	 * Helper method to extract all CAD points from within a document.
	 * 
	 * @param doc
	 *            The document to search through
	 * @return An array of all points found in the document
	 * @throws ComJniException
	 *             If search fails
	 */
	private final Point[] getSnapPoints(AcadDocument doc)
			throws ComJniException
	{
		// The TreeSet orders by compareTo, so points with equal x, y and z are kept once. The
		// result is sorted by x, then y, then z. For example, (0,5,0) comes before (1,0,0).
		SortedSet set = new TreeSet();

		// Find all points in document
		int count = doc.getModelSpace().getCount();
		for (int i = 0; i < count; i++)
		{
			AcadEntity e = doc.getModelSpace().item(new Variant(i));
			if (e.getEntityType() == ACAD_POINT_ID)
				set.add(new Point(AcadPoint.getAcadPointFromComPtr(
						e.getPtr()).getCoordinates()));
		}

		// Convert to ordered array
		return (Point[]) set.toArray(new Point[0]);
	}

	/**
	 * Private class to hold 3d points.
	 */
	private class Point implements Comparable<Point>
	{
		public double	x;
		public double	y;
		public double	z;

		/**
		 * Creates point from Variant array.
		 * 
		 * @param var
		 *            The variant structure
		 * @throws ComJniException
		 *             If we can't read it
		 */
		public Point(Variant var) throws ComJniException
		{
			// The array needs at least three values, or indexing throws. Any values beyond the
			// third are ignored.
			double[] p = var.getSafeArray().getDoubleArray();
			x = p[0];
			y = p[1];
			z = p[2];
		}

		/**
		 * Compare two Point objects
		 * 
		 * @param r
		 *            The point to compare it to
		 * @return -1,1,or 0 depending on less than greater than or equal
		 */
		@Override
		public int compareTo(Point r)
		{
			// This orders by x, then y, then z. It compares with ==, so 0.0 and -0.0 count as
			// equal.
			int ret = x == r.x ? 0 : x > r.x ? 1 : -1;
			ret = ret == 0 ? (y == r.y ? 0 : y > r.y ? 1 : -1) : ret;
			ret = ret == 0 ? (z == r.z ? 0 : z > r.z ? 1 : -1) : ret;
			return ret;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jcw.AutoCAD._DAcadApplicationEvents#aRXLoaded(java.lang.String)
	 */
	public int aRXLoaded(String arg0)
	{
		// This and every callback below ignore their arguments and return 0. They exist so this
		// object can be registered as the event listener.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jcw.AutoCAD._DAcadApplicationEvents#aRXUnloaded(java.lang.String)
	 */
	public int aRXUnloaded(String arg0)
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jcw.AutoCAD._DAcadApplicationEvents#appActivate()
	 */
	public int appActivate()
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jcw.AutoCAD._DAcadApplicationEvents#appDeactivate()
	 */
	public int appDeactivate()
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * jcw.AutoCAD._DAcadApplicationEvents#beginCommand(java.lang.String)
	 */
	public int beginCommand(String arg0)
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * jcw.AutoCAD._DAcadApplicationEvents#beginFileDrop(java.lang.String,
	 * boolean[])
	 */
	public int beginFileDrop(String arg0, boolean[] arg1)
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jcw.AutoCAD._DAcadApplicationEvents#beginLisp(java.lang.String)
	 */
	public int beginLisp(String arg0)
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jcw.AutoCAD._DAcadApplicationEvents#beginModal()
	 */
	public int beginModal()
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jcw.AutoCAD._DAcadApplicationEvents#beginOpen(java.lang.String[])
	 */
	public int beginOpen(String[] arg0)
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jcw.AutoCAD._DAcadApplicationEvents#beginPlot(java.lang.String)
	 */
	public int beginPlot(String arg0)
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jcw.AutoCAD._DAcadApplicationEvents#beginQuit(boolean[])
	 */
	public int beginQuit(boolean[] arg0)
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jcw.AutoCAD._DAcadApplicationEvents#beginSave(java.lang.String)
	 */
	public int beginSave(String arg0)
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jcw.AutoCAD._DAcadApplicationEvents#endCommand(java.lang.String)
	 */
	public int endCommand(String arg0)
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jcw.AutoCAD._DAcadApplicationEvents#endLisp()
	 */
	public int endLisp()
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jcw.AutoCAD._DAcadApplicationEvents#endModal()
	 */
	public int endModal()
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jcw.AutoCAD._DAcadApplicationEvents#endOpen(java.lang.String)
	 */
	public int endOpen(String arg0)
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jcw.AutoCAD._DAcadApplicationEvents#endPlot(java.lang.String)
	 */
	public int endPlot(String arg0)
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jcw.AutoCAD._DAcadApplicationEvents#endSave(java.lang.String)
	 */
	public int endSave(String arg0)
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jcw.AutoCAD._DAcadApplicationEvents#lispCancelled()
	 */
	public int lispCancelled()
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jcw.AutoCAD._DAcadApplicationEvents#newDrawing()
	 */
	public int newDrawing()
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * jcw.AutoCAD._DAcadApplicationEvents#sysVarChanged(java.lang.String,
	 * com.inzoom.comjni.Variant)
	 */
	public int sysVarChanged(String arg0, Variant arg1)
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jcw.AutoCAD._DAcadApplicationEvents#windowChanged(int)
	 */
	public int windowChanged(int arg0)
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * jcw.AutoCAD._DAcadApplicationEvents#windowMovedOrResized(int,
	 * boolean)
	 */
	public int windowMovedOrResized(int arg0, boolean arg1)
	{
		return 0;
	}

}
