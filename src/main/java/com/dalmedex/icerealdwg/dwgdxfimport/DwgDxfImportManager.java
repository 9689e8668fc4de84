package com.dalmedex.icerealdwg.dwgdxfimport;

import java.util.LinkedHashSet;
import java.util.Set;

import com.dalmedex.icerealdwg.icerealdwgwrappers.IceAcDbMeshable;
import com.dalmedex.icerealdwg.icerealdwgwrappers.tables.IceAcDbBlockTable;

/**
 * Reads what an importer has imported: the drawing unit and the meshed entities.
 */
public class DwgDxfImportManager
{
	private final DwgDxfImporter importer;

	public DwgDxfImportManager(DwgDxfImporter importer)
	{
		this.importer = importer;
	}

	public DwgDxfDrawingUnit getDrawingUnit()
	{
		return importer.getDrawingUnit();
	}

	/**
	 * Every meshed entity of the drawing's block table, in drawing order.
	 */
	public Set<IceAcDbMeshable> getAllMeshableEntities()
	{
		final Set<IceAcDbMeshable> meshables = new LinkedHashSet<IceAcDbMeshable>();
		final IceAcDbBlockTable blockTable = importer.getIceAcDbBlockTable();
		if (blockTable != null)
		{
			meshables.addAll(blockTable.getMeshableEntities());
		}
		return meshables;
	}
}
