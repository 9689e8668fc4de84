// Stand-in for OpenMaLi (org.openmali.types.twodee): an integer rectangle.
package org.openmali.types.twodee;

public class Rect2i implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private int left;
	private int top;
	private int width;
	private int height;

	public Rect2i( int left, int top, int width, int height )
	{
		set( left, top, width, height );
	}

	public final void set( int left, int top, int width, int height )
	{
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString()
	{
		return ( "Rect2i( " + left + ", " + top + ", " + width + ", " + height + " )" );
	}
}
