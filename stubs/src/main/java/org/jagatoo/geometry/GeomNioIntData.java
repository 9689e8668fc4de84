// Stand-in for JagaToo (org.jagatoo.geometry): a block of int geometry data (indices).
package org.jagatoo.geometry;

public class GeomNioIntData
{
	private final int[] data;

	public GeomNioIntData( int size )
	{
		this.data = new int[ size ];
	}

	/** the values (the live array) */
	public final int[] getData()
	{
		return data;
	}
}
