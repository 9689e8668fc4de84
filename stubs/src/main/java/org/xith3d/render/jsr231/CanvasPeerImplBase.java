// Stand-in for Xith3D (org.xith3d.render.jsr231): the JOGL canvas peer (no OpenGL context: it has no GL).
package org.xith3d.render.jsr231;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;

import org.xith3d.render.CanvasPeer;
import org.xith3d.render.SceneGraphOpenGLReference;

public class CanvasPeerImplBase extends CanvasPeer
{
	private final List<SceneGraphOpenGLReference> destroyables = new ArrayList<SceneGraphOpenGLReference>();

	public CanvasPeerImplBase( Component component )
	{
		super( component );
	}

	/** null: no OpenGL context is made */
	public GL getGL()
	{
		return null;
	}

	/** keeps a reference whose OpenGL name is to be freed */
	public void addDestroyableObject( SceneGraphOpenGLReference ref )
	{
		if ( ref != null )
			destroyables.add( ref );
	}
}
