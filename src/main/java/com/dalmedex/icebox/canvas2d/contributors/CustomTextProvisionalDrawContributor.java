/*
 * Labels custom entities (isCustom() true) with the text "CUSTOM ITEM". On every cycle
 * updateContributionCommon rebuilds the matrix as the entity's world matrix shifted by moveText's
 * offset, and sizes a bold italic font from the entity width. createContribution uses the
 * unshifted matrix, but the base cycle runs updateContributionCommon right after it, so new labels
 * are also shifted before they are attached.
 */
package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Font;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;

public class CustomTextProvisionalDrawContributor extends Node2DProvisionalDrawContributor<Ice2DTextNode> {
  
  /**
   * Returns a new matrix equal to the world matrix, so moveText's multiply never alters the
   * entity's own matrix.
   */
  private Matrix4f getCustomMatrix(IceEntity entity) {
    Matrix4f matrix = new Matrix4f();
    matrix.setIdentity();
    matrix.mul(((TransformableEntity)entity).getEntWorldSpaceMatrix());
    return matrix;
  }
  
  private void moveText(IceEntity entity, Matrix4f matrix) {
    TransformableEntity e = (TransformableEntity)entity;
    
    float unitSideLength = e.getWidth() / 17.0f;
    Point3f centerPoint = e.getGeometricCenterPointLocal();
    // Half the estimated width of the 11-character label. For width 170 and multiplier 1, unit =
    // 10 and textWidth = 11 * 10 / 2 = 55, giving x = center.x - 55.
    float textWidth = Float.valueOf("CUSTOM ITEM".length()) * (unitSideLength * e.getFontMultiplierPublic()) / 2;
    Matrix4f transMatrix = new Matrix4f();
    transMatrix.setIdentity();
    
    Vector3f translate = new Vector3f(centerPoint.x - textWidth, centerPoint.y + (float)(e.getTransformDepth() / 2.5),0);
    transMatrix.setTranslation(translate);
    
    // Post-multiplying applies the offset in the entity's local coordinates before the world
    // transform.
    matrix.mul(transMatrix);
  }

  @Override
  protected void createContribution(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    setContribution(new Ice2DTextNode(((TransformableEntity)entity).getLayerName(), (TransformableEntity)entity, getCustomMatrix(entity), "CUSTOM ITEM", ((TransformableEntity)entity).getCustomItemTextColor()));
  }

  @Override
  protected boolean isContributionEnabled(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    return ((TransformableEntity)entity).isCustom();
  }
  
  @Override
  protected void updateContributionCommon(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    Matrix4f customMatrix = getCustomMatrix(entity);
    moveText(entity, customMatrix);  
    
    float fontModifier = 17.0f;
    float unitSideLength = ((TransformableEntity)entity).getWidth() / fontModifier;
    // The size is width / 17, truncated, with a minimum of 1. Width 170 gives 10, and width 10
    // (0.59) gives 1.
    int fontSize = unitSideLength < 1 ? 1 : (int)unitSideLength;
    Font drawFont = new Font("Sans", Font.BOLD+Font.ITALIC, fontSize);
    
    getContribution().setMatrix(customMatrix);
    getContribution().setFont(drawFont);
  }

}
