package com.dalmedex.icerealdwg.icerealdwgwrappers;

import java.awt.Color;

import com.dalmedex.icerealdwg.dwgdxfimport.DwgDxfImporter;
import com.dalmedex.icerealdwg.icerealdwgwrappers.tables.IceAcDbLayerTable;
import com.dalmedex.icerealdwg.icerealdwgwrappers.tables.IceAcDbLayerTableRecord;

/**
 * Where an entity's colour comes from.
 */
public enum IceAcDbColorType
{
	/** The colour of the entity's layer. */
	ByLayer,
	/** The colour of the block reference that placed the entity. */
	ByBlock,
	/** The entity's own colour. */
	ByColor;

	/**
	 * The colour the mesh shows. ByLayer looks the mesh's layer up in the importer's layer table
	 * and falls back to the mesh's own colour when the layer is not there.
	 */
	public Color getColor(DwgDxfImporter importer, IceAcDbMeshable mesh)
	{
		if (this == ByLayer && importer != null)
		{
			final IceAcDbLayerTable layerTable = importer.getIceAcDbLayerTable();
			final IceAcDbLayerTableRecord layer = layerTable != null ? layerTable.getLayer(mesh.getLayerId()) : null;
			if (layer != null && layer.getColor() != null)
			{
				return layer.getColor();
			}
		}
		return mesh.getColor();
	}
}
