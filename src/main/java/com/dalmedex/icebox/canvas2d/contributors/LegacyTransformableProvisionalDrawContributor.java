package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;

/**
 * Base for contributors that pass a TransformableEntity through to a legacy draw handler.
 * Other entity types are rejected.
 */
public class LegacyTransformableProvisionalDrawContributor implements Ice2DProvisionalDrawContributor {
  @Override
  public void contribute(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    // Only TransformableEntity reaches contributeLegacy. Null fails this check and also throws.
    if (entity instanceof TransformableEntity) {
      contributeLegacy(listener_id, (TransformableEntity)entity, rootNode, setting);
    }
    else {
      // Uses the runtime class name, so the message names the subclass that was called.
      throw new IllegalArgumentException(getClass().getName() + "::contribute expects TransformableEntities");
    }
  }

  protected void contributeLegacy(int listener_id, TransformableEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    // Default implementation is a no-op.
  }

  /**
   * Does nothing, so legacy output is never detached through this contributor.
   */
  @Override
  public void detach(IceEntity entity) {
    // Default implementation is a no-op.
  }

  /**
   * Does nothing, so legacy output is never withdrawn through this contributor.
   */
  @Override
  public void withdraw(IceEntity entity) {
    // Default implementation is a no-op.
  }
  
}
