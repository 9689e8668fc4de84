package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.SolutionSetting;

/**
 * The role of this interface is to provide event handling support to increasingly derived elements.
 */
public interface Ice2DProvisionalDrawContributor {
  /**
   * Contribution logic happens here. Handling methods for secondary events may be contained here, or it is
   * possible to have derived contributors set listeners.
   */
  public void contribute(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting);
  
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
