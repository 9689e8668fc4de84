// Stand-in for Xith3D (org.xith3d.render.jsr231): the shared GLU.
package org.xith3d.render.jsr231;

import javax.media.opengl.glu.GLU;

public class GLUSingleton
{
	private static GLU instance = null;

	private GLUSingleton()
	{
	}

	public static synchronized GLU instance()
	{
		if ( instance == null )
			instance = new GLU();
		return instance;
	}
}
