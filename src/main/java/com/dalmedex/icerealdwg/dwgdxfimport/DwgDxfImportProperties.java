package com.dalmedex.icerealdwg.dwgdxfimport;

/**
 * Settings for faceting a drawing's entities into meshes on import.
 */
public class DwgDxfImportProperties
{
	private int faceterMeshType;
	private int faceterMaxGrid;

	/**
	 * The kind of mesh the faceter makes (the SDK's mesh type number; 2 gives triangles and quads).
	 */
	public void setFaceterMeshType(int faceterMeshType)
	{
		this.faceterMeshType = faceterMeshType;
	}

	/**
	 * The most grid lines the faceter lays across a surface in each direction.
	 */
	public void setFaceterMaxGrid(int faceterMaxGrid)
	{
		this.faceterMaxGrid = faceterMaxGrid;
	}
}
