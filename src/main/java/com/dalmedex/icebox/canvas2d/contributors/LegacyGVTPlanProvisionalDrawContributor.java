package com.dalmedex.icebox.canvas2d.contributors;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;

/**
 * This class is a very simple call through to the legacy call handler, pointing it at the legacy GVT
 * Plan handler. This class should be removed when the GVT Plan handler has been implemented as a
 * provisional draw contributor.
 */
public class LegacyGVTPlanProvisionalDrawContributor extends LegacyTransformableProvisionalDrawContributor {

  /**
   * Forwards listener_id and the root node unchanged to the entity's legacy GVT plan drawing.
   */
  @Override
  protected void contributeLegacy(int listener_id, TransformableEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    entity.drawGVTPlanPublic(listener_id, rootNode);
  }

}
