/*
 * Lets a host hand extra SideElevationPaintable items into a list the caller provides.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import java.util.List;

public interface SideElevationHost {


	public void addAdditonalPaintableEntities(List<SideElevationPaintable> sideElevationPaintables);
}
