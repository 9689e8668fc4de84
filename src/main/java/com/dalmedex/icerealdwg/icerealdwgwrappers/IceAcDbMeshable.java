package com.dalmedex.icerealdwg.icerealdwgwrappers;

import java.awt.Color;

import javax.vecmath.Point3d;

/**
 * One drawing entity turned into a mesh by the DWG reader's faceter: its vertices, its faces and
 * how its colour and material are found.
 * <p>
 * vertexIndices is a run of faces, each a vertex count followed by that many indices into the
 * vertices, so [3,0,1,2, 4,2,3,4,5] holds a triangle and a quad. A negative index marks an
 * invisible edge; its absolute value is the vertex. faceMaterialIds, when present, holds one
 * material id per face (0 meaning the entity's own material).
 * <p>
 * color and materialId are the entity's own values. For ByBlock entities they are those of the
 * block reference that placed the entity, since the reader hands entities over with their block
 * references already resolved.
 */
public class IceAcDbMeshable
{
	private final long layerId;
	private final IceAcDbColorType colorType;
	private final Color color;
	private final IceAcDbMaterialType materialType;
	private final long materialId;
	private final Point3d[] vertices;
	private final int[] vertexIndices;
	private final long[] faceMaterialIds;
	private final Point3d[] textureVertices;

	public IceAcDbMeshable(long layerId, IceAcDbColorType colorType, Color color, IceAcDbMaterialType materialType, long materialId,
			Point3d[] vertices, int[] vertexIndices, long[] faceMaterialIds, Point3d[] textureVertices)
	{
		this.layerId = layerId;
		this.colorType = colorType;
		this.color = color;
		this.materialType = materialType;
		this.materialId = materialId;
		this.vertices = vertices != null ? vertices : new Point3d[0];
		this.vertexIndices = vertexIndices != null ? vertexIndices : new int[0];
		this.faceMaterialIds = faceMaterialIds;
		this.textureVertices = textureVertices;
	}

	/**
	 * The object id of the layer the entity is on.
	 */
	public long getLayerId()
	{
		return layerId;
	}

	/**
	 * How the entity's colour is found: from its layer, its block reference or itself.
	 */
	public IceAcDbColorType getColorType()
	{
		return colorType;
	}

	public Color getColor()
	{
		return color;
	}

	/**
	 * How the entity's material is found: from its layer, its block reference or itself.
	 */
	public IceAcDbMaterialType getMaterialType()
	{
		return materialType;
	}

	public long getMaterialId()
	{
		return materialId;
	}

	/**
	 * The number of faces in the vertex index run.
	 */
	public int getFaceCount()
	{
		int count = 0;
		for (int i = 0; i < vertexIndices.length; i += Math.max(vertexIndices[i], 0) + 1)
		{
			count++;
		}
		return count;
	}

	/**
	 * One material id per face, or null when the faces carry none.
	 */
	public long[] getFaceMaterialIds()
	{
		return faceMaterialIds;
	}

	/**
	 * One texture coordinate per vertex (x and y are used), or null when the mesh has none.
	 */
	public Point3d[] getTextureVertices()
	{
		return textureVertices;
	}

	public int getVertexCount()
	{
		return vertices.length;
	}

	public int[] getVertexIndices()
	{
		return vertexIndices;
	}

	public Point3d[] getVertices()
	{
		return vertices;
	}
}
