// Stand-in for Xith3D (org.xith3d.scenegraph): privileged scene-graph access.
package org.xith3d.scenegraph;

import java.nio.FloatBuffer;

public class _SG_PrivilegedAccess
{
	private _SG_PrivilegedAccess()
	{
	}

	/**
	 * The 16 values of a transform in a buffer ready to read.
	 * @param columnMajor true for OpenGL's order (column by column), false for row by row
	 */
	public static FloatBuffer getFloatBuffer( Transform3D t, boolean columnMajor )
	{
		final FloatBuffer fb = FloatBuffer.allocate( 16 );
		for ( int a = 0; a < 4; a++ )
			for ( int b = 0; b < 4; b++ )
				fb.put( columnMajor ? t.getMatrix4f().get( b, a ) : t.getMatrix4f().get( a, b ) );
		fb.rewind();
		return fb;
	}
}
