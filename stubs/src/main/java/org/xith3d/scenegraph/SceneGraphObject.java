// Stand-in for Xith3D (org.xith3d.scenegraph): the base of scene-graph objects (name, user data).
package org.xith3d.scenegraph;

import java.util.HashMap;
import java.util.Map;

public abstract class SceneGraphObject
{
	/** a new object has an empty name: callers read it as always there */
	private String name = "";
	private Object userData = null;
	private Map<Object, Object> keyedUserData = null;

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public Object getUserData()
	{
		return userData;
	}

	public void setUserData( Object userData )
	{
		this.userData = userData;
	}

	/** user data kept under a key (a name or a class) */
	public Object getUserData( Object key )
	{
		return ( keyedUserData == null ? null : keyedUserData.get( key ) );
	}

	public void setUserData( Object key, Object value )
	{
		if ( keyedUserData == null )
			keyedUserData = new HashMap<Object, Object>();
		if ( value == null )
			keyedUserData.remove( key );
		else
			keyedUserData.put( key, value );
	}

	/** copies name and user data into another object */
	protected void copyUserDataTo( SceneGraphObject other )
	{
		other.name = name;
		other.userData = userData;
		if ( keyedUserData != null )
			other.keyedUserData = new HashMap<Object, Object>( keyedUserData );
	}
}
