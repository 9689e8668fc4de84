// Stand-in for Xith3D (org.xith3d.scenegraph): a shape, i.e. geometry plus appearance.
package org.xith3d.scenegraph;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Shape3D extends Leaf
{
	private Geometry geometry = null;
	private Appearance appearance = null;
	private boolean visible = true;
	private Appearance savedAppearance = null;
	private boolean hasSavedAppearance = false;
	private Map<Integer, Appearance> cachedAppearances = null;

	public Shape3D()
	{
		super();
	}

	public Shape3D( Geometry geometry )
	{
		this( geometry, null );
	}

	public Shape3D( Geometry geometry, Appearance appearance )
	{
		super();
		setGeometry( geometry );
		setAppearance( appearance );
	}

	public Geometry getGeometry()
	{
		return geometry;
	}

	public void setGeometry( Geometry geometry )
	{
		this.geometry = geometry;
	}

	public Appearance getAppearance()
	{
		return appearance;
	}

	/** the appearance; with create set, a new one is made when there is none */
	public Appearance getAppearance( boolean create )
	{
		if ( appearance == null && create )
			setAppearance( new Appearance() );
		return appearance;
	}

	public void setAppearance( Appearance appearance )
	{
		this.appearance = appearance;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible( boolean visible )
	{
		this.visible = visible;
	}

	/** remembers the current appearance so that {@link #restoreSavedAppearance()} can bring it back */
	public void saveCurrentAppearance()
	{
		savedAppearance = appearance;
		hasSavedAppearance = true;
	}

	public boolean hasSavedAppearance()
	{
		return hasSavedAppearance;
	}

	public void restoreSavedAppearance()
	{
		if ( hasSavedAppearance )
		{
			setAppearance( savedAppearance );
			savedAppearance = null;
			hasSavedAppearance = false;
		}
	}

	/** keeps an appearance under a key and makes it the current one */
	public void addAppearance( int key, Appearance appearance )
	{
		if ( cachedAppearances == null )
			cachedAppearances = new HashMap<Integer, Appearance>();
		cachedAppearances.put( key, appearance );
		setAppearance( appearance );
	}

	/** forgets the kept appearances whose key has one of the mask's bits */
	public void clearCachedAppearancesWithMask( int mask )
	{
		if ( cachedAppearances == null )
			return;
		for ( Iterator<Integer> it = cachedAppearances.keySet().iterator(); it.hasNext(); )
		{
			if ( ( it.next().intValue() & mask ) != 0 )
				it.remove();
		}
	}

	@Override
	float[] computeLocalBox()
	{
		return ( geometry == null ? null : geometry.computeBox() );
	}

	@Override
	protected Node newInstance()
	{
		return ( new Shape3D() );
	}

	/** a copy that shares this shape's geometry and appearance */
	@Override
	public Node sharedCopy()
	{
		final Shape3D copy = (Shape3D)super.sharedCopy();
		copy.setGeometry( geometry );
		copy.setAppearance( appearance );
		copy.visible = visible;
		return copy;
	}
}
