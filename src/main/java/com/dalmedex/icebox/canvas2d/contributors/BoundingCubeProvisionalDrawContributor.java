/*
 * Maintains a debug cube node around a TransformableEntity, but only while IceBoxApp.VERBOSE_BOXES
 * is set. The base contribute cycle creates it, refreshes it on later cycles, and destroys it when
 * the flag goes off. The entity's boundingCubeNode field mirrors the contribution: it is set on
 * creation and cleared on destruction.
 */
package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DCubeNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;

public class BoundingCubeProvisionalDrawContributor extends Node2DProvisionalDrawContributor<Ice2DCubeNode> {

  @Override
  protected void createContribution(int listener_id, IceEntity entity, Ice2DContainer rootNode,
      SolutionSetting setting) {
    // Every cast here assumes a TransformableEntity. Any other entity throws ClassCastException.
    Ice2DCubeNode coloredBox = new Ice2DCubeNode("Box Debug", (TransformableEntity)entity, ((TransformableEntity)entity).getEntWorldSpaceMatrix());
    setContribution(coloredBox);
    ((TransformableEntity)entity).boundingCubeNode = coloredBox;
  }

  @Override
  protected void destroyContribution(IceEntity entity) {
    ((TransformableEntity)entity).boundingCubeNode = null;
    // The entity's reference is cleared first, so it no longer points at a node that is being
    // destroyed.
    super.destroyContribution(entity);
  }
  
  /**
   * Only draw this bounding cube if we're in verbose mode.
   */
  @Override
  protected boolean isContributionEnabled(int listener_id, IceEntity entity, Ice2DContainer rootNode,
      SolutionSetting setting) {
    // A static flag checked each cycle. Turning it off makes the next contribute destroy an
    // existing cube.
    return IceBoxApp.VERBOSE_BOXES;
  }

  @Override
  protected void updateOlderContribution(int listener_id, IceEntity entity, Ice2DContainer rootNode,
      SolutionSetting setting) {
    // The corners are recomputed from the current bounding cube and world matrix, so the cube
    // follows resizes and moves.
    getContribution().initCorners(((TransformableEntity)entity).getBoundingCube(), ((TransformableEntity)entity).getEntWorldSpaceMatrix());
    // Checked only when the debug menu is displayed: it throws if the node was built for a
    // different entity.
    if (IceApp.displayDebugMenu && this.getContribution().getEntity() != ((TransformableEntity)entity)) {
      throw new IllegalStateException("BoundingCubeProvisionalDrawContributor::updateOlderContribution found the entity was stolen.");
    }
    getContribution().setEntity((TransformableEntity)entity);
    getContribution().setMatrix(((TransformableEntity)entity).getEntWorldSpaceMatrix());
  }
  
}
