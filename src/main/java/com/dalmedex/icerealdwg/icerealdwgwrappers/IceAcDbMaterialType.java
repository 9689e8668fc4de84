package com.dalmedex.icerealdwg.icerealdwgwrappers;

import com.dalmedex.icerealdwg.dwgdxfimport.DwgDxfImporter;
import com.dalmedex.icerealdwg.icerealdwgwrappers.tables.IceAcDbLayerTable;
import com.dalmedex.icerealdwg.icerealdwgwrappers.tables.IceAcDbLayerTableRecord;

/**
 * Where an entity's material comes from.
 */
public enum IceAcDbMaterialType
{
	/** The material of the entity's layer. */
	ByLayer,
	/** The material of the block reference that placed the entity. */
	ByBlock,
	/** The entity's own material. */
	ByMaterial;

	/**
	 * The id of the material the mesh uses, a key of the importer's material dictionary. ByLayer
	 * looks the mesh's layer up in the importer's layer table and falls back to the mesh's own
	 * material id when the layer is not there.
	 */
	public long getMaterialId(DwgDxfImporter importer, IceAcDbMeshable mesh)
	{
		if (this == ByLayer && importer != null)
		{
			final IceAcDbLayerTable layerTable = importer.getIceAcDbLayerTable();
			final IceAcDbLayerTableRecord layer = layerTable != null ? layerTable.getLayer(mesh.getLayerId()) : null;
			if (layer != null)
			{
				return layer.getMaterialId();
			}
		}
		return mesh.getMaterialId();
	}
}
