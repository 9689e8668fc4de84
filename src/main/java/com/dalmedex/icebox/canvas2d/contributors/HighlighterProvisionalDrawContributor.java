/*
 * Draws an entity's primary highlighter shape while shouldDrawHighlighter() is true. The base
 * cycle destroys the node once that turns false.
 */
package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DHighlighterNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;

public class HighlighterProvisionalDrawContributor extends Node2DProvisionalDrawContributor<Ice2DHighlighterNode> {

  @Override
  protected void createContribution(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    // The shade flag is read only here, so a later change does not reach an existing node.
    setContribution(new Ice2DHighlighterNode(((TransformableEntity)entity).getLayerName(), (TransformableEntity)entity, ((TransformableEntity)entity).getEntWorldSpaceMatrix(), ((TransformableEntity)entity).getPrimaryHighlighter(), ((TransformableEntity)entity).shouldDrawHighlighterShade()));
  }

  @Override
  protected boolean isContributionEnabled(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    return ((TransformableEntity)entity).shouldDrawHighlighter();
  }
  
  @Override
  protected void updateRecentContribution(int listener_id, IceEntity entity,
      Ice2DContainer rootNode, SolutionSetting setting) {
    // The 3.0 stroke widths are set once for new nodes. Later cycles only refresh shape and
    // matrix.
    getContribution().setStroke(3.0F);
    getContribution().setSelectedStroke(3.0F);
  }

  @Override
  protected void updateOlderContribution(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    // The shape and world matrix are re-read each cycle, so the highlight follows edits and moves.
    getContribution().setShape(((TransformableEntity)entity).getPrimaryHighlighter());
    getContribution().setMatrix(((TransformableEntity)entity).getEntWorldSpaceMatrix());
  }

}
