// Stand-in for Xith3D (org.xith3d.picking): told the nearest result of a pick.
package org.xith3d.picking;

public interface NearestPickListener
{
	public void onObjectPicked( PickResult result, Object userObject, long pickID );

	public void onPickingMissed( Object userObject, long pickID );
}
