/*
 * Shows an entity's dimension text as a LayerTextNode, only while both the entity's
 * showDimensions() and the setting's isShowDimensionText() are true. Otherwise the base cycle
 * destroys an existing node. Text, font, and the non-selectable and no-pseudo-translate flags are
 * reapplied on every cycle. The matrix is recomputed only for older contributions, because
 * creation already used a fresh one.
 */
package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.awt.Font;

import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.canvas2d.LayerTextNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;

public class DimensionsProvisionalDrawContributor extends Node2DProvisionalDrawContributor<Ice2DTextNode> {
  
  /**
   * Order matters: the world matrix comes first, then the dimension-text offset applied by the
   * entity, then its text rotation, so rotation acts in the offset text's local frame.
   */
  protected Matrix4f getCustomMatrix(IceEntity entity) {
    Matrix4f matrix = new Matrix4f();
    matrix.setIdentity();
    matrix.mul(((TransformableEntity)entity).getEntWorldSpaceMatrix());
    ((TransformableEntity)entity).moveDimensionTextPublic(matrix);
    matrix.mul(((TransformableEntity)entity).getTextRotation());
    return matrix;
  }
  
  @Override
  protected void createContribution(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    // The grey color is fixed at creation and never updated later.
    setContribution(new LayerTextNode("Dimensions", ((TransformableEntity)entity).getLayerName(), (TransformableEntity)entity, getCustomMatrix(entity), ((TransformableEntity)entity).getDimensionText(), new Color(0x45,0x45,0x45)));
  }

  @Override
  protected boolean isContributionEnabled(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    return ((TransformableEntity)entity).showDimensions() && setting.isShowDimensionText();
  }
  
  @Override
  protected void updateContributionCommon(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    getContribution().setText(((TransformableEntity)entity).getDimensionText());
    getContribution().setMoveOnPseudoTranslate(false);
    getContribution().setSelectable(false);
    // Rebuilt every cycle, so text size changes on the entity show up on the next contribute.
    Font drawFont = new Font("Sans", Font.PLAIN, ((TransformableEntity)entity).getTextSize());
    getContribution().setFont(drawFont);
  }
  
  @Override
  protected void updateOlderContribution(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    getContribution().setMatrix(getCustomMatrix(entity));
  }

}
