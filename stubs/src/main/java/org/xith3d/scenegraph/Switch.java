// Stand-in for Xith3D (org.xith3d.scenegraph): a group that shows the children its choice selects.
package org.xith3d.scenegraph;

import java.util.BitSet;

public class Switch extends Group
{
	public static final int CHILD_NONE = -1;
	public static final int CHILD_ALL = -2;
	public static final int CHILD_MASK = -3;

	private int whichChild = CHILD_NONE;
	private BitSet childMask = new BitSet();

	public Switch()
	{
		super();
	}

	/** the shown child: an index, or CHILD_NONE, CHILD_ALL or CHILD_MASK */
	public int getWhichChild()
	{
		return whichChild;
	}

	public void setWhichChild( int whichChild )
	{
		this.whichChild = whichChild;
	}

	/** the chosen child, or null when the choice is not a single child */
	public Node getCurrentChild()
	{
		return ( whichChild >= 0 && whichChild < numChildren() ? getChild( whichChild ) : null );
	}

	/** whether the child is shown by the current choice */
	public boolean isVisible( Node child )
	{
		final int i = indexOfChild( child );
		if ( i < 0 )
			return false;
		return ( whichChild == CHILD_ALL || ( whichChild == CHILD_MASK && childMask.get( i ) ) || whichChild == i );
	}

	/** the children shown when the choice is CHILD_MASK */
	public BitSet getChildMask()
	{
		return childMask;
	}

	@Override
	protected Node newInstance()
	{
		final Switch copy = new Switch();
		copy.whichChild = whichChild;
		copy.childMask = (BitSet)childMask.clone();
		return copy;
	}
}
