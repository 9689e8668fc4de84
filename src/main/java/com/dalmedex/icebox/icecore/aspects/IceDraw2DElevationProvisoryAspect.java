/*
 * Declares the elevation drawing contract. Drawing is driven by a provisional draw context, a
 * contributor list is managed through add and clear, and the aspect offers separate cut and erase
 * operations for its output.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.canvas2d.elevations.Ice2DElevationProvisionalDrawContext;
import com.dalmedex.icebox.canvas2d.elevations.contributors.Ice2DElevationProvisionalDrawContributor;

public interface IceDraw2DElevationProvisoryAspect extends IceAspect {

  void draw(Ice2DElevationProvisionalDrawContext provisionalDrawContext);

  void addContributor(Ice2DElevationProvisionalDrawContributor contributionHandler);

  void clearContributors();

  void cut();

  void erase();

}
