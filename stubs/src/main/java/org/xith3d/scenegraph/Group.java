// Stand-in for Xith3D (org.xith3d.scenegraph): a plain group node.
package org.xith3d.scenegraph;

public class Group extends GroupNode
{
	public Group()
	{
		super();
	}

	@Override
	protected Node newInstance()
	{
		return ( new Group() );
	}
}
