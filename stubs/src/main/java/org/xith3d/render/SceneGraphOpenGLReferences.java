// Stand-in for Xith3D (org.xith3d.render): the OpenGL names an object has, one per canvas.
package org.xith3d.render;

import java.util.HashMap;
import java.util.Map;

public class SceneGraphOpenGLReferences
{
	/** makes a reference for a canvas */
	public static interface Provider
	{
		public SceneGraphOpenGLReference newReference( CanvasPeer peer, SceneGraphOpenGLReferences references, int contextID );
	}

	private final Map<Integer, SceneGraphOpenGLReference> references = new HashMap<Integer, SceneGraphOpenGLReference>();

	/** the reference for the canvas peer, made by the provider when there is none */
	public synchronized SceneGraphOpenGLReference getReference( CanvasPeer peer, Provider provider )
	{
		final int id = peer.getCanvasID();
		SceneGraphOpenGLReference ref = references.get( id );
		if ( ref == null )
		{
			ref = provider.newReference( peer, this, id );
			references.put( id, ref );
		}
		return ref;
	}

	/** removes and returns the reference of a canvas */
	public synchronized SceneGraphOpenGLReference removeReference( int canvasID )
	{
		return references.remove( canvasID );
	}
}
