// Stand-in for JagaToo (org.jagatoo.opengl.enums): how texture image pixels are kept.
package org.jagatoo.opengl.enums;

public enum TextureImageInternalFormat
{
	R( 1, false ),
	RGB( 3, false ),
	RGBA( 4, false ),
	R16F( 1, true ),
	RGB16F( 3, true );

	private final int components;
	private final boolean floatingPoint;

	private TextureImageInternalFormat( int components, boolean floatingPoint )
	{
		this.components = components;
		this.floatingPoint = floatingPoint;
	}

	/** the colour components of a pixel */
	public final int getComponents()
	{
		return components;
	}

	/** true when the components are floats rather than bytes */
	public final boolean isFloatingPoint()
	{
		return floatingPoint;
	}
}
