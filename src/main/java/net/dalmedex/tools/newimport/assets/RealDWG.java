package net.dalmedex.tools.newimport.assets;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.dalmedex.icebox.utilities.AssetFileException;
import net.dalmedex.tools.newimport.icedwgwrappers.IceAcDbObject;
import net.dalmedex.tools.newimport.icedwgwrappers.entities.IceAcDbBlockReference;
import net.dalmedex.tools.newimport.icedwgwrappers.tables.IceAcDbBlockTable;
import net.dalmedex.tools.newimport.icedwgwrappers.tables.IceAcDbLayerTable;

import org.apache.log4j.Logger;

/**
 * Wraps one CAD file read through the native IceRealDWG library. The objects it loads are kept in
 * acdbObjects by id.
 */
public class RealDWG	
{
	/** Configure logging for this class.*/
	private static Logger logger = Logger.getLogger(RealDWG.class);

	// RealDWG file
	private File cadFile;
	
	// RealDB objects
	private IceAcDbLayerTable layerTable;
	private IceAcDbBlockTable blockTable;
	// Every DWG object created while parsing this file, keyed by object id
	private Map<Integer, IceAcDbObject> acdbObjects = new HashMap<Integer, IceAcDbObject>();
	
	// load the native RealDWG wrapper library
	static {
		// The 32/64-bit decision only feeds the log line. The same library name is loaded either
		// way.
		String arhitecture = System.getProperty("os.arch");
		boolean is32 = arhitecture.contains("86");
		String userDir = System.getProperty("user.dir");
		logger.info("DWG parser to load: " + (is32 ? "32" : "64") + " bit.");
		logger.info("user.dir : " + userDir);
		String javaLibraryPath = System.getProperty("java.library.path");
		logger.info("java.library.path");
		for (String s : javaLibraryPath.split(System.getProperty("path.separator"))) {
			logger.info(s);
		}

		logger.info("Start to loading RealDWG dlls.........");

		// If IceRealDWG is not on the logged library path, this throws UnsatisfiedLinkError. Class
		// initialisation then fails, and every later use of RealDWG fails with it.
		System.loadLibrary("IceRealDWG");
		
		logger.info("RealDWG dlls are loaded.");
		
	}
	
	
	//////////////////////
	// Public Methods
	//////////////////////
	
	public RealDWG()
	{
		
	}
	
	public RealDWG(File artFile)
	{
		this.cadFile = artFile;
	}
	
	/**
	 * Will populate all objects within this CAD file.
	 * 
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws AssetFileException
	 */
	public void loadFile() throws FileNotFoundException, IOException, AssetFileException
	{
		// Checked before the native open, so a missing or unreadable file fails with a Java
		// exception.
		if (this.cadFile == null)
		{
			throw new NullPointerException("Cannot open null file");
		}
		if (!this.cadFile.exists())
		{
			throw new FileNotFoundException("File not found " + this.cadFile.getAbsolutePath());
		}
		if (!this.cadFile.canRead())
		{
			throw new IOException("Unable to read file " + this.cadFile.getAbsolutePath());
		}

		// open the file through the native RealDWG library
		this.open(cadFile.getAbsolutePath(), isDwgFile(cadFile));
		// read and populate all objects from the file
		try
		{
			// Parse database objects
			layerTable = this.getLayerTable();
			blockTable = this.getBlockTable();
			
			// add database objects to the acdbObjects map
			populateAcDbObjectMapWithTables();
			
			// Set the blockTableRecordName of every block reference
			// from its corresponding block record
			for (final IceAcDbObject object : acdbObjects.values())
			{			
				// Each block reference must find its block record by id among the table objects.
				// Otherwise loading stops with AssetFileException, and the file is still closed.
				if (object instanceof IceAcDbBlockReference)
				{
					IceAcDbBlockReference blockReference = (IceAcDbBlockReference) object;
					int bId = blockReference.getBlockTableRecordId();
					IceAcDbObject blockRecord = acdbObjects.get(bId);
					if (blockRecord == null){
						throw new AssetFileException("\nERROR[RealDWG.loadFile]: Block Record ID(" + bId + ") is invalid." +
								"\nThis is most likely caused by an error when exporting the DWG file.");
					}
					blockReference.setBlockTableRecordName(blockRecord.getName());
				}
			}
		}
		finally
		{
			// Closes after parsing whether or not it succeeded. A failing open happens before the
			// try, so close is not called for it.
			this.close();
		}
	}
	
	/**
	 * Requires both tables, so calling this before loadFile throws NullPointerException. An entry
	 * with an id already in the map replaces the earlier one.
	 */
	public void populateAcDbObjectMapWithTables()
	{
		layerTable.addToObjectMap(acdbObjects);
		blockTable.addToObjectMap(acdbObjects);
	}
	
	/**
	 * Log (info) information for all currently mapped acdbObjects
	 */
	public void displayAllObjects() {
		logger.info("********************* AcDb Objects *******************");
		layerTable.showInfo();
		blockTable.showInfo();
	}
	
	//////////////////////////
	// Get Wrapper Objects
	//////////////////////////
	
	public IceAcDbLayerTable getIceLayerTable()
	{
		return layerTable;
	}
	
	public IceAcDbBlockTable getIceBlockTable()
	{
		return blockTable;
	}
	
	/**
	 * Returns the live map, so changes by the caller show up here.
	 */
	public Map<Integer, IceAcDbObject> getAcdbObjects() {
		return acdbObjects;
	}
	
	////////////////
	// Reflections
	////////////////
	
	public boolean isDwgFile(File artFile)
	{
		// Case-insensitive suffix test without a dot, so "plandwg" also counts. Any other name is
		// opened with isDwg false.
		String filename = artFile.getName().toLowerCase();
		if(filename.endsWith("dwg"))
			return true;
		else
			return false;
	}
	
	public boolean isDxfFile(File artFile)
	{
		String filename = artFile.getName().toLowerCase();
		if(filename.endsWith("dxf"))
			return true;
		else
			return false;		
	}

	
	//////////////////////
	// RealDWG Native C++ functions
	//////////////////////
	
	private native void open(String artFile, boolean isDwg) throws RealDWGException;

	/**
	 * These throw the unchecked RealDWGException, so the Java signatures need no throws clause to
	 * pass it on.
	 */
	private native void close() throws RealDWGException;
	
	private native IceAcDbLayerTable getLayerTable() throws RealDWGException;
	
	private native IceAcDbBlockTable getBlockTable() throws RealDWGException;

}
