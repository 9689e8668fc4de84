// Stand-in for Xith3D (org.xith3d.scenegraph): a node that keeps children.
package org.xith3d.scenegraph;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupNode extends Node
{
	private final List<Node> children = new ArrayList<Node>();

	/** appends a child; a node can have only one parent */
	public void addChild( Node child )
	{
		addChild( child, children.size() );
	}

	public void addChild( Node child, int index )
	{
		if ( child == null )
			throw new IllegalSceneGraphOperation( "A null child cannot be added." );
		if ( child.getParent() != null )
			throw new IllegalSceneGraphOperation( "The node " + child.getName() + " already has a parent." );
		for ( GroupNode g = this; g != null; g = g.getParent() )
		{
			if ( g == child )
				throw new IllegalSceneGraphOperation( "A node cannot be added below itself." );
		}
		children.add( index, child );
		child.setParent( this );
	}

	/** removes the child at the index and returns it */
	public Node removeChild( int index )
	{
		final Node child = children.remove( index );
		child.setParent( null );
		return child;
	}

	/** removes the child if it is one of this group's children */
	public void removeChild( Node child )
	{
		final int index = indexOfChild( child );
		if ( index >= 0 )
			removeChild( index );
	}

	public void removeAllChildren()
	{
		for ( int i = children.size() - 1; i >= 0; i-- )
			removeChild( i );
	}

	public int indexOfChild( Node child )
	{
		for ( int i = 0; i < children.size(); i++ )
		{
			if ( children.get( i ) == child )
				return i;
		}
		return -1;
	}

	public Node getChild( int index )
	{
		return children.get( index );
	}

	public int numChildren()
	{
		return children.size();
	}

	/** the number of children, whatever a switch shows */
	public int getTotalNumChildren()
	{
		return children.size();
	}

	/** the children (a copy of the list) */
	public List<Node> getChildren()
	{
		return ( new ArrayList<Node>( children ) );
	}

	/** adds the children to the list */
	public void getChildren( List<? super Node> list )
	{
		list.addAll( children );
	}

	@Override
	float[] computeLocalBox()
	{
		float[] box = null;
		for ( Node child : children )
		{
			final float[] b = child.computeLocalBox();
			if ( b != null )
			{
				box = extend( box, b[0], b[1], b[2] );
				box = extend( box, b[3], b[4], b[5] );
			}
		}
		return box;
	}

	@Override
	Node copy( boolean duplicateComponents )
	{
		final GroupNode copy = (GroupNode)super.copy( duplicateComponents );
		for ( Node child : children )
			copy.addChild( child.copy( duplicateComponents ) );
		return copy;
	}
}
