package net.dalmedex.icescenegraph;

/**
 * Holds the client through which the scene graph code reaches the viewer it runs in.
 */
public class Ice3d
{
	/** Installed by the viewer at start (e.g. Ice3dClient.init()). */
	public static Ice3dBaseClass ice3dClient = null;
}
