// Stand-in for Xith3D (org.xith3d.render): an OpenGL name of an object on one canvas (none is made: the name stays 0).
package org.xith3d.render;

public abstract class SceneGraphOpenGLReference
{
	private final CanvasPeer context;
	private final SceneGraphOpenGLReferences references;
	private final int contextID;
	private int name = 0;

	public SceneGraphOpenGLReference( CanvasPeer context, SceneGraphOpenGLReferences references, int contextID )
	{
		this.context = context;
		this.references = references;
		this.contextID = contextID;
	}

	public final CanvasPeer getContext()
	{
		return context;
	}

	public final SceneGraphOpenGLReferences getReferences()
	{
		return references;
	}

	/** the OpenGL name (0: none was made) */
	public final int getName()
	{
		return name;
	}

	public abstract void prepareObjectForDestroy();

	public abstract void destroyObject( int context, int name );
}
