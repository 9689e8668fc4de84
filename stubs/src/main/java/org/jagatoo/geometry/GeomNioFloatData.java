// Stand-in for JagaToo (org.jagatoo.geometry): a block of float geometry data (elements of a fixed size).
package org.jagatoo.geometry;

public class GeomNioFloatData
{
	private final float[] data;
	private final int elemSize;

	/**
	 * @param maxElems the number of elements (vertices)
	 * @param elemSize the floats per element
	 */
	public GeomNioFloatData( int maxElems, int elemSize )
	{
		this.data = new float[ maxElems * elemSize ];
		this.elemSize = elemSize;
	}

	/** the values (the live array) */
	public final float[] getData()
	{
		return data;
	}

	public final int getElemSize()
	{
		return elemSize;
	}
}
