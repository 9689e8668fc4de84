package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;

/**
 * The ExtraDebugProvisionalDrawContributor is intended as a simple way to 
 * call drawExtraDebugNode in the existing legacy system.
 */
public class ExtraDebugProvisionalDrawContributor extends OverrideDetector2DProvisionalDrawContributor {
  
  /**
   * Passes the contribution target straight to the entity. A non-TransformableEntity throws
   * ClassCastException.
   */
  @Override
  protected void callLegacyMethod(int listenerId, IceEntity entity, Ice2DContainer contributionTarget, SolutionSetting settings) {
    ((TransformableEntity)entity).drawLegacyExtraDebugNode(contributionTarget);
  }

  /**
   * Plain string, so renaming drawExtraDebugNode will not update it.
   */
  @Override
  protected String getLegacyMethodName() {
    return "drawExtraDebugNode";
  }
  
}
