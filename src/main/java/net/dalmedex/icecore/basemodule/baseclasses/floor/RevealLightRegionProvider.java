package net.dalmedex.icecore.basemodule.baseclasses.floor;

import java.util.List;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

/*************************************************************************
 *  <p>Provides the light region, a bounding used to determine which
 *  floor tiles need to render as Reveal.</p>
 *************************************************************************/
public interface RevealLightRegionProvider extends Paintable
{
	/**
	 * Method getLightRegionBoundingPoints - Get the bounding region in floor space.
	 *
	 * @return List of Points in floor space defining its bounding region for reveal.
	 */
	public List<Point3f> getLightRegionBoundingPoints();
}
