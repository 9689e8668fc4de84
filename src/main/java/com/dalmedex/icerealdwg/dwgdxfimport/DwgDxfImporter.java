/*
 * The DWG/DXF reader behind this importer is a native SDK (RealDWG) that can't be had here, so
 * importDwgFile finds the file and then reports that no DWG reader is available, with the
 * RealDWGException its callers already handle. The tables, dictionary and drawing unit it hands
 * out stay as they are before any import: empty, and unitless.
 */
package com.dalmedex.icerealdwg.dwgdxfimport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;

import com.dalmedex.icerealdwg.icerealdwgwrappers.IceAcDbMeshable;
import com.dalmedex.icerealdwg.icerealdwgwrappers.dictionaries.IceAcDbMaterial;
import com.dalmedex.icerealdwg.icerealdwgwrappers.dictionaries.IceAcDbMaterialDictionary;
import com.dalmedex.icerealdwg.icerealdwgwrappers.tables.IceAcDbBlockTable;
import com.dalmedex.icerealdwg.icerealdwgwrappers.tables.IceAcDbLayerTable;
import com.dalmedex.icerealdwg.icerealdwgwrappers.tables.IceAcDbLayerTableRecord;

import net.dalmedex.tools.newimport.assets.RealDWGException;

import org.apache.log4j.Logger;

/**
 * Reads a DWG or DXF file into the drawing's layer table, block table, material dictionary and
 * drawing unit, faceting its entities with the import properties.
 */
public class DwgDxfImporter
{
	/** Configure logging for this class.*/
	private static Logger logger = Logger.getLogger(DwgDxfImporter.class);

	private final DwgDxfImportProperties importProperties = new DwgDxfImportProperties();

	private IceAcDbLayerTable layerTable = new IceAcDbLayerTable(Collections.<IceAcDbLayerTableRecord>emptyList());
	private IceAcDbBlockTable blockTable = new IceAcDbBlockTable(Collections.<IceAcDbMeshable>emptyList());
	private IceAcDbMaterialDictionary materialDictionary = new IceAcDbMaterialDictionary(Collections.<Long, IceAcDbMaterial>emptyMap());
	private DwgDxfDrawingUnit drawingUnit = DwgDxfDrawingUnit.Unitless;

	public DwgDxfImporter()
	{
	}

	/**
	 * The settings the next import facets with; change them before importDwgFile.
	 */
	public DwgDxfImportProperties getImportProperties()
	{
		return importProperties;
	}

	/**
	 * Imports a DWG or DXF file.
	 *
	 * @throws FileNotFoundException when the file is not there
	 * @throws RealDWGException as no DWG/DXF reader is available
	 */
	public void importDwgFile(File file) throws IOException
	{
		if (file == null || !file.isFile())
		{
			throw new FileNotFoundException(file != null ? file.getAbsolutePath() : "no file");
		}
		logger.warn("No DWG/DXF reader is available; not imported: " + file.getAbsolutePath());
		throw new RealDWGException("No DWG/DXF reader is available: " + file.getAbsolutePath() + " was not imported");
	}

	public IceAcDbLayerTable getIceAcDbLayerTable()
	{
		return layerTable;
	}

	public IceAcDbBlockTable getIceAcDbBlockTable()
	{
		return blockTable;
	}

	public IceAcDbMaterialDictionary getIceAcDbMaterialDictionary()
	{
		return materialDictionary;
	}

	/**
	 * The unit the drawing's coordinates are in.
	 */
	public DwgDxfDrawingUnit getDrawingUnit()
	{
		return drawingUnit;
	}
}
