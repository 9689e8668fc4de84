// Stand-in for Xith3D (org.xith3d.render.preprocessing): the frustum culler (keeps its setting).
package org.xith3d.render.preprocessing;

public class FrustumCuller
{
	private static boolean whenCullingUseIgnoredBounds = false;

	private FrustumCuller()
	{
	}

	/** whether nodes that ignore their bounds are culled by them anyway */
	public static void setWhenCullingUseIgnoredBounds( boolean use )
	{
		whenCullingUseIgnoredBounds = use;
	}
}
