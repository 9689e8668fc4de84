package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.SolutionSetting;

/**
 * Key points of this class:
 * 
 * Contributors should generally not worry about checking whether contributions exist, or even the contributor, 
 * they are only responsible for managing the contribution. It is recommended that once the contribution exists,
 * that is stored locally so the object can easily be accessed and removed when needed. In many cases, additional
 * code can be added, especially on the definition of the contribution or when extending the class, to have it's
 * visibility toggled. 
 * 
 * In cases where additional forms of removal need to be checked, then the correct method to do so would be
 * overriding either beforeContribution or afterContribution. In these cases, manually checking for existence will
 * likely be necessary. Whenever possible, the intent is for contributors to operate in place, so hard removals
 * aren't necessary.
 */
public class Base2DProvisionalDrawContributor implements Ice2DProvisionalDrawContributor {
  /**
   * Detaches the contribution if it exists.
   */
  @Override
  public void detach(IceEntity entity) {
    // Uses the same existence check as withdraw, so detachContribution is never called without a
    // contribution.
    if (contributionExists(entity)) {
      detachContribution(entity);
    }
  }
  
  /**
   * Take no action by default. Override in subclasses as necessary.
   */
  public void detachContribution(IceEntity entity) {
    
  }

  /**
   * Do nothing by default. Override in subclasses when necessary.
   * <BR>
   * This method is used if additional checks need to be performed before the rest of the contribution logic is executed.
   */
  protected void beforeContribution(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    
  }
  
  /**
   * Do nothing by default. Override in subclasses when necessary.
   * <BR>
   * This method is used if additional checks need to be performed after the rest of the contribution logic is executed.
   */
  protected void afterContribution(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    
  }
  
  /**
   * Types extending this class need to determine the reference corresponding to their contribution, and determine
   * whether it can safely be assumed to exist within the root node.
   */
  protected boolean contributionExists(IceEntity entity) {
    // With the default of false, contribute creates on every call, and detach and withdraw never
    // act.
    return false;
  }
  
  /**
   * Override as necessary in extending classes to determine whether the contribution should be recreated.
   */
  protected boolean shouldRecreateContribution(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    return false;
  }
  
  /**
   * Called to determine whether the contribution should be reattached to the plot. This is generally used when
   * the contribution previously existed and still exists, but may have been removed from the root node between draw
   * cycles.
   * <BR>
   * Defaults to false, as this is less relevant in subclasses.
   */
  protected boolean shouldReattachContribution(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    return false;
  }
  
  /**
   * Generally, saving the contribution in an instance field is recommended, as that will allow it to be tracked 
   * and removed as necessary should the need presents itself. DO NOT instantiate the contribution as a private member
   * of the base class unless it will always exist from contributor load to IceApp shutdown, as that can lead to
   * unintended memory leaks.
   */
  protected void createContribution(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    
  }
  
  /**
   * Called when the contribution has just been created.
   */
  protected void updateRecentContribution(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    
  }
  
  /**
   * Called when the contribution already existed from an earlier contribution.
   */
  protected void updateOlderContribution(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    
  }
  
  /**
   * Called after either updateOlderContribution or updateRecentContribution, as appropriate, providing a chance
   * to do final common initialization regardless of whether it is recent or an existing contribution.
   */
  protected void updateContributionCommon(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    
  }

  /**
   * Reached only when contributionExists is true: on a requested recreation, when disabled, or
   * from withdraw.
   */
  protected void destroyContribution(IceEntity entity) {
    
  }

  /**
   * Determine whether the contribution is enabled. If not, and a contribution exists, then destroy the contribution.
   * <BR>
   * Defaults to true, as this is less relevant in subclasses.
   */
  protected boolean isContributionEnabled(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    return true;
  }
  
  /**
   * It is highly recommended that this method not be overridden.
   */
  @Override
  public void contribute(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    // Runs before the enabled check, so it can prepare state that the check reads.
    beforeContribution(listener_id, entity, rootNode, setting);
    
    // When disabled, an existing contribution is destroyed and a missing one is left alone.
    // before/afterContribution run either way.
    if (isContributionEnabled(listener_id, entity, rootNode, setting)) {
      // If the contribution exists, something's occurred to trigger a recreation of the contribution (eg. reloading at
      // the catalog level).
      if (contributionExists(entity)) {
        if (shouldRecreateContribution(listener_id, entity, rootNode, setting)) {
          destroyContribution(entity);
        }
      }
      
      // The reason we do this again here, instead of using an else, is that it's possible that we've just destroyed
      // the contribution for whatever reason. If we then create the contribution, being able to safely remove it later
      // becomes relevant.
      if (!contributionExists(entity)) {
        // Creation, both updates and then attach, in that order, so the node is fully set up
        // before it joins the root node.
        createContribution(listener_id, entity, rootNode, setting);
        updateRecentContribution(listener_id, entity, rootNode, setting);
        updateContributionCommon(listener_id, entity, rootNode, setting);
        attachContribution(listener_id, entity, rootNode, setting);
      } 
      else {
        updateOlderContribution(listener_id, entity, rootNode, setting);
        updateContributionCommon(listener_id, entity, rootNode, setting);
        // An existing contribution is attached again only when this returns true. The default is
        // false.
        if (shouldReattachContribution(listener_id, entity, rootNode, setting)) {
          attachContribution(listener_id, entity, rootNode, setting);
        }
      }
    }
    else if (contributionExists(entity)){
      destroyContribution(entity);
    }
    
    // Runs on every path, including when disabled.
    afterContribution(listener_id, entity, rootNode, setting);
  }

  /**
   * Used to remove an existing contribution from use.
   */
  @Override
  public void withdraw(IceEntity entity) {
    // Unlike detach, this destroys the contribution rather than detaching it.
    if (contributionExists(entity)) {
      destroyContribution(entity);
    }
  }

  /**
   * Attaches the contribution to the root node. Does nothing by default.
   */
  protected void attachContribution(int listener_id, IceEntity entity, Ice2DContainer rootNode, SolutionSetting setting) {
    
  }
}
