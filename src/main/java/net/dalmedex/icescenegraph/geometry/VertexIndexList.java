package net.dalmedex.icescenegraph.geometry;

import javax.vecmath.Vector3f;

/**
 * The vertices (by index) that share one position and one smoothed normal.
 */
public class VertexIndexList
{
	private int[] indexArray = new int[0];
	private final Vector3f normal = new Vector3f();

	public VertexIndexList(int index)
	{
		addVertexIndex(index);
	}

	public void addVertexIndex(int index)
	{
		int[] larger = new int[indexArray.length + 1];
		System.arraycopy(indexArray, 0, larger, 0, indexArray.length);
		larger[indexArray.length] = index;
		indexArray = larger;
	}

	/**
	 * The vertex index at a place in this list, or -1 when there is none.
	 */
	public int getVertexIndex(int localArrayIndex)
	{
		return (localArrayIndex >= 0 && localArrayIndex < indexArray.length) ? indexArray[localArrayIndex] : -1;
	}

	public boolean hasVertexIndex(int vertex)
	{
		for (int index : indexArray)
		{
			if (index == vertex)
			{
				return true;
			}
		}
		return false;
	}

	public int getSize()
	{
		return indexArray.length;
	}

	/**
	 * Sets the normal to the normalised sum of the face normals of the faces these vertices
	 * belong to (vertex index / vertexStride is the face).
	 */
	public Vector3f calc(float[] faceNormals, int vertexStride)
	{
		normal.set(0, 0, 0);
		for (int vertex : indexArray)
		{
			int face = vertex / vertexStride;
			normal.x += faceNormals[face * 3];
			normal.y += faceNormals[face * 3 + 1];
			normal.z += faceNormals[face * 3 + 2];
		}
		if (normal.lengthSquared() > 0.0f)
		{
			normal.normalize();
		}
		return normal;
	}

	/**
	 * The normal computed by calc.
	 */
	public Vector3f getNormal()
	{
		return normal;
	}
}
