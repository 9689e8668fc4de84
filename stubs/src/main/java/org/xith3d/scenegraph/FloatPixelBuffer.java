// Stand-in for Xith3D (org.xith3d.scenegraph): pixels kept as four floats (RGBA) each.
package org.xith3d.scenegraph;

import org.jagatoo.loaders.textures.PixelBuffer;

public class FloatPixelBuffer extends PixelBuffer
{
	private final float[] data;

	public FloatPixelBuffer( int pixels )
	{
		this.data = new float[ pixels * 4 ];
	}

	@Override
	public int capacity()
	{
		return ( data.length / 4 );
	}

	@Override
	protected float getComponent( int pixel, int component )
	{
		return data[ pixel * 4 + component ];
	}

	@Override
	protected void setComponent( int pixel, int component, float value )
	{
		data[ pixel * 4 + component ] = value;
	}
}
