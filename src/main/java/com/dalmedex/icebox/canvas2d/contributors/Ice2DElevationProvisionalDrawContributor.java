package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.canvas2d.elevations.Ice2DElevationProvisionalDrawContext;
import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
 * The role of this interface is to provide event handling support to increasingly derived elements.
 */
public interface Ice2DElevationProvisionalDrawContributor {
  /**
   * Contribution logic happens here. Handling methods for secondary events may be contained here, or it is
   * possible to have derived contributors set listeners.
   */
  public void contribute(IceEntity entity, Ice2DElevationProvisionalDrawContext drawContext);
  
  /**
   * The intent of this method is to remove the element from the plot without hard-resetting the contribution, ie:
   * the elevation view is dot selected, and panel schedule is re-entered.
   */
  public void detach(IceEntity entity);

  /**
   * The intent of this method is to undo all contributions from the plot. It will be called to remove all contributions
   * when the panel is unpopulated.
   */
  public void withdraw(IceEntity entity);

}
