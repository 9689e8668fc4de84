package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DGVTPlanNode;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.utils.IceGVTObject;

/**
 * This is a concrete implementation of a Ice2DProvisionalDrawContributor, it can be used as an example
 * for future use.
 * 
 * Note, however, that this type should be refactored to persist the existing GVT node more thoroughly.
 * Instead of just holding onto the GVTPlanNode, the contributor should instead track its own state 
 * that is being applied and applied as necessary.
 * 
 * As it stands now, the state of the gvtObject is tracked both by the entity and
 * by the contribution, which is a pointless redundancy.
 * 
 */
public class GVTPlanProvisionalDrawContributor extends Node2DProvisionalDrawContributor<Ice2DGVTPlanNode> {

  /**
   * One cached object per contributor instance, refreshed at the start of every contribute.
   */
  private IceGVTObject gvtObject;
  
  @Override
  protected void beforeContribution(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    // Must be set here because isContributionEnabled reads it before any create or update.
    gvtObject = getIcePlanGVTObject(entity);
  }
  
  @Override
  protected void createContribution(int listener_id, IceEntity entity, Ice2DContainer rootNode,
      SolutionSetting setting) {
    Ice2DGVTPlanNode node = new Ice2DGVTPlanNode(((TransformableEntity)entity).getLayerName(), (TransformableEntity)entity, ((TransformableEntity)entity).getWorldMatrixForGVTPlan(), gvtObject);
    setContribution(node);
    ((TransformableEntity)entity).setGVTPlanNode(node);
  }

  @Override
  protected boolean isContributionEnabled(int listener_id, IceEntity entity, Ice2DContainer rootNode,
      SolutionSetting setting) {
    // No GVT object for the current option means an existing plan node is destroyed.
    return gvtObject != null;
  }
  
  @Override
  protected boolean shouldReattachContribution(int listener_id, IceEntity entity, Ice2DContainer rootNode,
      SolutionSetting setting) {
    return rootNode.containsNode(getContribution());
  }

  @Override
  protected void updateOlderContribution(int listener_id, IceEntity entity, Ice2DContainer rootNode,
      SolutionSetting setting) {
    getContribution().setMatrix(((TransformableEntity)entity).getWorldMatrixForGVTPlan());
  }

  @Override
  protected void updateContributionCommon(int listener_id, IceEntity entity, Ice2DContainer rootNode,
      SolutionSetting setting) {
    // Replaced only when it is a different object, compared by identity.
    if (getContribution() != null && getContribution().getGVTObject() != gvtObject) {
      getContribution().setGVTObject(gvtObject);
    }
  }
  
  /**
   * Takes the option's own object, else the catalog part's, else null. getCurrentOption must not
   * return null.
   */
  protected IceGVTObject getIcePlanGVTObject(IceEntity entity) {
    OptionObject optObj = ((TransformableEntity)entity).getCurrentOption();
    IceGVTObject result = optObj.getIcePlanGVTObject();
    if (result == null) {
      if (optObj.getCatalogPart() == null) {
        result = null;
      }
      else {
        result = optObj.getCatalogPart().getIcePlanGVTObject();
      }
    }
    return result;
  }

}
