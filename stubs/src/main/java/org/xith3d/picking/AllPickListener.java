// Stand-in for Xith3D (org.xith3d.picking): told all the results of a pick.
package org.xith3d.picking;

import java.util.List;

public interface AllPickListener
{
	public void onObjectsPicked( List<PickResult> results, Object userObject, long pickID );

	public void onPickingMissed( Object userObject, long pickID );
}
