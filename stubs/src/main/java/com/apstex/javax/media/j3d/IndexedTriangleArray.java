// Stand-in for the apstex IFC toolbox's copy of Java 3D (com.apstex.javax.media.j3d).
// A data holder: vertex coordinates (x, y, z each) and the vertex indices of its triangles.
package com.apstex.javax.media.j3d;

public class IndexedTriangleArray extends Geometry
{
	private float[] coordinates = new float[0];
	private int[] coordinateIndices = new int[0];

	public int getVertexCount()
	{
		return coordinates.length / 3;
	}

	public int getIndexCount()
	{
		return coordinateIndices.length;
	}

	/** Copies the indices from the given one on into the array. */
	public void getCoordinateIndices(int index, int[] indices)
	{
		System.arraycopy(coordinateIndices, index, indices, 0, Math.min(indices.length, coordinateIndices.length - index));
	}

	/** Copies the coordinates from the given vertex on into the array. */
	public void getCoordinates(int index, float[] coordinatesOut)
	{
		System.arraycopy(coordinates, index * 3, coordinatesOut, 0, Math.min(coordinatesOut.length, coordinates.length - index * 3));
	}
}
