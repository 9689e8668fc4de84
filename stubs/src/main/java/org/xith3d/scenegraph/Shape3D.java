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
	private int savedAppearanceKey = 0;
	private boolean hasSavedAppearance = false;
	private int appearanceKey = 0;
	private final Map<Integer, Appearance> cachedAppearances = new HashMap<Integer, Appearance>();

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

	/**
	 * Sets the base appearance: it is kept under key 0 of the appearance cache and becomes the
	 * current one.
	 */
	public void setAppearance( Appearance appearance )
	{
		this.appearance = appearance;
		this.appearanceKey = 0;
		cachedAppearances.put( 0, appearance );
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
		savedAppearanceKey = appearanceKey;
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
			this.appearance = savedAppearance;
			this.appearanceKey = savedAppearanceKey;
			savedAppearance = null;
			hasSavedAppearance = false;
		}
	}

	/** the cache key of the current appearance */
	public int getAppearanceKey()
	{
		return appearanceKey;
	}

	/** keeps an appearance under a key and makes it the current one */
	public void addAppearance( int key, Appearance appearance )
	{
		cachedAppearances.put( key, appearance );
		this.appearance = appearance;
		this.appearanceKey = key;
	}

	/** the appearance kept under the key (key 0: the base appearance), or null */
	public Appearance getCachedAppearance( int key )
	{
		return cachedAppearances.get( key );
	}

	public boolean hasCachedAppearance( int key )
	{
		return cachedAppearances.containsKey( key );
	}

	/** makes the appearance kept under the key the current one */
	public void restoreCachedAppearance( int key )
	{
		if ( cachedAppearances.containsKey( key ) )
		{
			this.appearance = cachedAppearances.get( key );
			this.appearanceKey = key;
		}
	}

	/** forgets the kept appearances whose key has one of the mask's bits (the base appearance stays) */
	public void clearCachedAppearancesWithMask( int mask )
	{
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

	/** a copy with this shape's geometry and appearance, shared or copied */
	@Override
	Node copy( boolean duplicateComponents )
	{
		final Shape3D copy = (Shape3D)super.copy( duplicateComponents );
		copy.setGeometry( ( duplicateComponents && geometry != null ) ? geometry.cloneNodeComponent( true ) : geometry );
		copy.setAppearance( ( duplicateComponents && appearance != null ) ? appearance.cloneNodeComponent( true ) : appearance );
		copy.visible = visible;
		return copy;
	}
}
