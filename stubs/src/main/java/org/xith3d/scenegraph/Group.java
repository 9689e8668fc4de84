// Stand-in for Xith3D (org.xith3d.scenegraph): a plain group node.
package org.xith3d.scenegraph;

public class Group extends GroupNode
{
	public Group()
	{
		super();
	}

	/** the number of shapes at or below this group */
	public int getTotalNumShapes()
	{
		return countShapes( this );
	}

	private static int countShapes( Node node )
	{
		if ( node instanceof Shape3D )
			return 1;
		int n = 0;
		if ( node instanceof GroupNode )
		{
			final GroupNode g = (GroupNode)node;
			for ( int i = 0; i < g.numChildren(); i++ )
				n += countShapes( g.getChild( i ) );
		}
		return n;
	}

	@Override
	protected Node newInstance()
	{
		return ( new Group() );
	}
}
