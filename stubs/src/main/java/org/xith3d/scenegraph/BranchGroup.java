// Stand-in for Xith3D (org.xith3d.scenegraph): a root group of a scene.
package org.xith3d.scenegraph;

public class BranchGroup extends Group
{
	public BranchGroup()
	{
		super();
	}

	@Override
	protected Node newInstance()
	{
		return ( new BranchGroup() );
	}
}
