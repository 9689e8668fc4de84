// Stand-in for Xith3D (org.xith3d.scenegraph): the error of an illegal scene-graph change.
package org.xith3d.scenegraph;

public class IllegalSceneGraphOperation extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public IllegalSceneGraphOperation( String message )
	{
		super( message );
	}
}
