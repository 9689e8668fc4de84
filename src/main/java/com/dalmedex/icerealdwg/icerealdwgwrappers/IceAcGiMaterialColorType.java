package com.dalmedex.icerealdwg.icerealdwgwrappers;

import java.awt.Color;

import com.dalmedex.icerealdwg.dwgdxfimport.DwgDxfImporter;
import com.dalmedex.icerealdwg.icerealdwgwrappers.dictionaries.IceAcDbMaterial;

/**
 * How a material's diffuse colour is chosen.
 */
public enum IceAcGiMaterialColorType
{
	/** The material takes the colour of the entity that uses it. */
	Inherit,
	/** The material's own diffuse colour is used. */
	Override;

	/**
	 * The colour the material shows on the mesh. Inherit gives the mesh's colour, Override the
	 * material's diffuse colour (or the mesh's colour when the material has none).
	 */
	public Color getMaterialColor(DwgDxfImporter importer, IceAcDbMeshable mesh, IceAcDbMaterial material)
	{
		if (this == Override && material != null && material.getDiffuseColor() != null)
		{
			return material.getDiffuseColor();
		}
		return mesh.getColorType().getColor(importer, mesh);
	}
}
