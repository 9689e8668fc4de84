/*
 * Keeps an entity's option choice and its own triggers in step with the triggers around it.
 * Listener callbacks mark the entity trigger-modified and queue it with the solve manager. solve()
 * then recalculates geometry, chooses an option through changeOptionObject and the
 * trigger-indicator filters, and rebuilds and reconciles its triggers with the trigger manager
 * when something relevant changed. State saved at the end of each solve (rotation, base point,
 * option, suppression) is how the next solve detects change. An override option skips the
 * filtering, is written to and read from XML, and is copied by the clone builders.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import com.dalmedex.icebox.icecore.concurrent.SolveAspectUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.warnings.WarningReason0145;
import net.lanmerex.icelib.warnings.WarningReason0175;
import net.lanmerex.icelib.warnings.WarningReason4003;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.NoDuplicateVector;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.triggersystem.EntitySolveManager;
import net.dalmedex.icecore.basemodule.triggersystem.Trigger;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerIndicator;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerInterface;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerListenerInterface;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerManager;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerRequest;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerRequesterInterface;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerUtilities;

public class TransformableTriggerUser extends TransformableEntity implements TriggerListenerInterface, TriggerRequesterInterface
{
    // list of triggers that are bound to this entity
    protected Collection<TriggerInterface> triggers;

    // list of triggers that I am listening to
    protected Collection<TriggerInterface> triggersListeningTo;

    // list of trigger requests that have been registered for me
    protected Collection<TriggerRequest> requestsListeningTo;

    // flag set when I was told that one of my trigger listeneres arrived or
    // departed.
    private boolean triggerModified = false;

    // flag for triggers that reference the values of other triggers (entity references)
    private boolean referencesTriggerAttributes;

    // *********************************** Object State Remembering Stuff
    private boolean hasInvalidTriggers = false;
    /**
     * Snapshot of the last solve, written by rememberSomeSolveStuff; solve() compares against
     * these to decide whether to recalculate and rebuild triggers.
     */
    private float oldWorldRot = 0;
    private Point3f oldWorldBase = new Point3f();
    private boolean oldIsSuppressedOrInvalid = false;
    /**
     * Manager the current triggers were registered with; when getTriggerManager returns a
     * different one, the old triggers are destroyed before new ones are built.
     */
    private TriggerManager oldTriggerManager;
    private OptionObject oldOption = null;
    /**
     * Forces the trigger rebuild branch in solve even if nothing moved; true for a new entity,
     * cleared after the first rebuild, set again by cutTriggers.
     */
    private boolean needToAddTriggersToFactory = true;

    // ********************************** Option Manipulation
    // overrides the option otherwise chosen through the trigger indicators
    private OptionObject overrideOption;

    public TransformableTriggerUser(String id, TypeObject current, OptionObject currentOption)
    {
        super(id, current, currentOption);
    }

    /**
     * Only overrideOption is copied here, so trigger collections and solve snapshots in a freshly
     * built tclone keep their initial values and its first solve rebuilds its triggers.
     */
    public TransformableTriggerUser buildClone(TransformableTriggerUser tclone)
    {
        super.buildClone(tclone);
        tclone.overrideOption = this.overrideOption;
        return tclone;
    }

    public TransformableTriggerUser buildClone2(TransformableTriggerUser tclone)
    {
        super.buildClone2(tclone);
        tclone.overrideOption = this.overrideOption;
        return tclone;
    }

    protected void setFieldInfoFromXML(Node dataNode, DefaultMutableTreeNode treeNode, PersistentFileManager.FileReader fileReader)
    {
        super.setFieldInfoFromXML(dataNode, treeNode, fileReader);
        // When the element is missing the name is null before upgradeOptionName and the lookup.
        overrideOption = Solution.optionObjectByName(upgradeOptionName(getStringValueFromXML("overrideoption", dataNode, null)));
    }

    protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter fileWriter) throws IOException
    {
        super.writeXMLFields(writer, fileWriter);
        String oid = null;
        if (overrideOption != null)
            oid = overrideOption.getId();
        // The element is written even without an override, with a null id, so the reader always
        // finds it.
        writer.writeTextElement("overrideoption", oid);
    }

    public Object clone() 
    {
        // A new instance with the same id, type and option, completed by buildClone.
        TransformableTriggerUser tclone = new TransformableTriggerUser(getId(), currentType, currentOption);
        tclone = buildClone(tclone);
        return tclone;
    }
    
    public EntityObject buildFrameClone(TransformableTriggerUser tclone, EntityObject cloneOwner) 
    {
        super.buildFrameClone(tclone, cloneOwner);
        return tclone;
    }

    public void listenerWasAddedToTrigger(TriggerInterface trigger)
    {
        if (triggersListeningTo == null)
            triggersListeningTo = new HashSet<TriggerInterface>();
        // A HashSet, so a trigger that adds this listener twice is stored once;
        // cleanTriggerPointers hands this set to TriggerUtilities to detach.
        triggersListeningTo.add(trigger);
    }

    public void requestHasBeenRegistered(TriggerRequest request)
    {
        if (requestsListeningTo == null)
            requestsListeningTo = new HashSet<TriggerRequest>();
        requestsListeningTo.add(request);
    }

    public void triggerHasArrived(TriggerInterface trigger)
    {
        // Both arrival and departure set the flag that lets the next solve redo option selection
        // and trigger building.
        setTriggerModified();
        scheduleSolve();
    }

    public void triggerDestroying(TriggerInterface trigger)
    {
        setTriggerModified();
        scheduleSolve();
    }

    public void triggerEntityModified(Trigger trigger)
    {
        // Only reacts while setHasTriggerAttributeReferences has been called since the last
        // cleanTriggerPointers, which clears the flag.
        if (referencesTriggerAttributes)
        {
            setTriggerModified();
            scheduleSolve();
        }
    }

    public void setHasTriggerAttributeReferences()
    {
        referencesTriggerAttributes = true;
    }

    protected void scheduleSolve()
    {
        EntitySolveManager esm = getSolveManager();
        // With no solve manager nothing is queued and the flag alone waits for the next solve.
        if (esm != null)
            esm.addEntityToSolve(this);
    }

    public void setTriggerModified()
    {
        triggerModified = true;
        GeneralSnapSet genSnapSet = getGeneralSnapSet();
        // The snap set is only switched from unmodified to modified, never back.
        if (genSnapSet != null && !genSnapSet.isModified())
            genSnapSet.setModified(true);
    }

    protected void cleanTriggerPointers()
    {
        // Cleared here so that only the evaluation that follows, which may call
        // setHasTriggerAttributeReferences again, decides whether attribute changes matter.
        referencesTriggerAttributes = false;
        // clean up my triggers
        removeScheduledSolve();
        if (triggersListeningTo != null)
            TriggerUtilities.clearTriggerListeners(this, triggersListeningTo);
        if (requestsListeningTo != null)
            TriggerUtilities.clearTriggerRequestListeners(this, requestsListeningTo);
    }

    protected void removeScheduledSolve()
    {
        EntitySolveManager esm = null;
        // The solve manager is read while holding ancestor access, released in finally so an
        // exception cannot leave it held; the removal itself runs after release.
        SolveAspectUtilities.requestConcurrentRootAncestorAccess();
        try
        {
          esm = getSolveManager();
        }
        finally
        {
          SolveAspectUtilities.releaseAncestorAccess();
        }
        if (esm != null)
            esm.removeEntityToSolve(this);
    }

    public Vector<String> getTriggersToIgnore()
    {
        // Null by default; the result is passed unchanged to the indicator filter.
        return null;
    }

    public Vector<OptionObject> getPossibleOptionsLeftFromTriggerIndicatorFilters()
    {
      return getPossibleOptionsLeftFromTriggerIndicatorFilters(super.getPossibleOptions(), false);
    }

    protected Vector<OptionObject> getPossibleOptionsLeftFromTriggerIndicatorFilters(Vector<OptionObject> initialPossibleOptions, boolean option)
    {
      TriggerManager  tManager = null;
      try
      {
        SolveAspectUtilities.requestConcurrentRootAncestorAccess();
        tManager = getTriggerManager();
      }
      finally
      {
        SolveAspectUtilities.releaseAncestorAccess();
      }
      // With option true this entity is also passed as the second and third arguments;
      // getPossibleOptions() passes false, changeOptionObject passes true through the snapping
      // parameter.
      return IndicatorUtilities.filterPossibleOptionsWithTriggerIndicators(this, option ? this : null, option ? this : null, getCurrentType().getId(), initialPossibleOptions, tManager, getTriggersToIgnore());
    }

    public OptionObject changeOptionObject()
    {
      // An override survives only while it is the current option or still one of the type's
      // possible options; otherwise it is cleared for good.
      if (overrideOption != null && (getCurrentOption() == overrideOption || getCurrentType().getPossibleOptionVector().contains(overrideOption)))
      {
        return overrideOption;
      }
      else
      {
        overrideOption = null;
      }
      Vector<OptionObject> allOptions = super.getPossibleOptions();
      Vector<OptionObject> pOptions = getPossibleOptions(allOptions, true);

      // If the filters remove every option, selection falls back to the unfiltered list and
      // hasInvalidTriggers is set, e.g. options A and B both rejected gives a choice from {A, B}
      // and isInvalidForTriggers becomes true.
      if(pOptions != null && pOptions.size() > 0)
      {
        hasInvalidTriggers = false;
      }
      else//Select Option normally, but set hasInvalidTriggers
      {
        pOptions = allOptions;
        hasInvalidTriggers = true;
      }

      return IndicatorUtilities.selectOptionUsingIndicators(this, getPriorityList(), pOptions, getDefaultOptionForIndicatorSystem());
    }

    protected OptionObject getDefaultOptionForIndicatorSystem()
    {
      return getCurrentType().getDefaultOption();
    }
// get all of the possible options first and then
    // look at the triggers
    public Vector<OptionObject> getPossibleOptions()
    {
      // An override returns a one-element list and bypasses the trigger filters entirely.
      if (overrideOption != null)
      {
        Vector<OptionObject> finalOption = new Vector<OptionObject>();
        finalOption.add(overrideOption);
        return finalOption;
      }
      Vector<OptionObject> pOptions = super.getPossibleOptions();
      return getPossibleOptions(pOptions, false);
    }

    public Vector<OptionObject> getPossibleOptions(Vector<OptionObject> pOptions, boolean snapping)
    {
      // The snapping flag becomes the option argument of the filter.
      pOptions = getPossibleOptionsLeftFromTriggerIndicatorFilters(pOptions, snapping);
      return pOptions;
    }

    public void printDebugInfo()
    {
      super.printDebugInfo();
      // Filters the unfiltered options directly, so an override option does not hide the filter
      // result here.
      Vector<OptionObject> fuf = getPossibleOptionsLeftFromTriggerIndicatorFilters(super.getPossibleOptions(), false);
      System.out.println("\tPossible Options left from trigger indicator filter: "+fuf.size());
      for(OptionObject opt : fuf)
      {
        System.out.println("\t\t"+opt);
      }

      System.out.println("************************ Triggers Spaces ********************");
      if(triggers!=null)
      {
        for(TriggerInterface ti : triggers)
        {
          ti.printDebugInfo("\t");
        }
      }

      System.out.println("************************ Trigger Indicators ****************");
      if(triggersListeningTo!=null)
      {
        for(TriggerInterface ti : triggersListeningTo)
        {
          ti.printDebugInfo("\t");
        }
      }
      System.out.println("************************************************************");

    }

    protected Priority[] getPriorityList()
    {
        Priority[] priorityList = getCurrentType().getPriorityList();
        // Types without a stored priority list get one from createAttPriorityList.
        if (priorityList == null)
            priorityList = getCurrentType().createAttPriorityList();
        return priorityList;
    }

    public void calculateEntityWorldSpaceMatrix()
    {
        super.calculateEntityWorldSpaceMatrix();
    }

    // return true if the world rotation or base point changed since the last solve.
    protected boolean movedInWorldSpaceSinceLastSolve()
    {
        boolean moved = false;
        // check x,y,z translation as well as rotation
        float rot = getRotationWorldSpace();
        Point3f base = getBasePointWorldSpace();
        // Rotation within 0.001 and base point within 0.01 count as unmoved, e.g. a base shift of
        // 0.005 does not trigger recalculation.
        if(!MathUtilities.isSameFloat(rot, oldWorldRot, .001f) || !MathUtilities.isSamePoint(base, oldWorldBase, .01f))
        {
          moved = true;
        }
        return moved;
    }

    protected boolean optionChangedSinceLastSolve()
    {
        // A reference comparison against the option saved at the end of the last solve.
        return oldOption != getCurrentOption();
    }

    protected void doInitialCalculate()
    {
    	calculateLocalSpace();
      calculateEntityParentSpaceMatrix();
    }
    
    protected void finishInitialCalculate()
    {
      calculateDimensionsCenterPoint();
      calculateNamedData();
      calculateShape();
    }
    
    public void solve()
    {  
      // Local and parent-space matrices are computed first because the world-space move check
      // below reads the resulting rotation and base point.
      doInitialCalculate();
        // if modified or moved in worldspace
        boolean modOrMoved = isModified() || movedInWorldSpaceSinceLastSolve();
        boolean isLoading = false;
        // Check to see if we're loading before doing the parent calculate stuff
        SolveAspectUtilities.requestConcurrentRootAncestorAccess();
        Solution solution = getSolution();
        SolveAspectUtilities.verifyNoAncestryAccess();
        // While the solution is loading, option selection and trigger cleanup are skipped even if
        // the entity moved.
        if (solution != null && solution.isLoading())
          isLoading = true;
        // Order matters: geometry is finished, old listeners are detached, then the option is
        // chosen and child types validated against it.
        if ((modOrMoved || triggerModified) && !isLoading)
        {
            finishInitialCalculate();
            cleanTriggerPointers();
            modifyCurrentOption();
            validateChildTypes();
        }
        if (isModified())
            validateAfterModifyCurrentOptionAndValidateChildTypes();
        super.solve();
        // Compared after super.solve, against the option saved by the previous solve.
        boolean optionChanged = optionChangedSinceLastSolve();
        TriggerManager newTriggerManager = null; 
        // A trigger change alone does not rebuild triggers; it must coincide with an option
        // change, unlike a move, a modification, a suppression change or a pending first build.
        if (needToAddTriggersToFactory || modOrMoved || (triggerModified && optionChanged) || oldIsSuppressedOrInvalid != isSuppressedOrInvalid())
        {
            SolveAspectUtilities.requestConcurrentRootAncestorAccess();
            try
            {
              newTriggerManager = getTriggerManager();
            }
            finally
            {
              SolveAspectUtilities.releaseAncestorAccess();
            }
            if (oldTriggerManager != newTriggerManager)
            {
                // the trigger manager changed, so the old triggers are destroyed
                TriggerUtilities.destroyTriggers(triggers);
                oldTriggerManager = newTriggerManager;
            }
            // Triggers are only built for an entity that is not suppressed or invalid and has a
            // manager; otherwise the existing ones are destroyed.
            if (!isSuppressedOrInvalid() && oldTriggerManager != null)
            {
                Collection<TriggerInterface> newTriggers = TriggerUtilities.buildTriggersForEntity(this);

                // Extra triggers from the overridable hook are appended to those built by
                // TriggerUtilities, creating a list when none were built.
                Collection<TriggerInterface> hackTriggers = getHACKTriggers();
                if (hackTriggers != null)
                {
                    if (newTriggers == null)
                        newTriggers = new Vector<TriggerInterface>();
                    newTriggers.addAll(hackTriggers);
                }
                // Reconciling keeps unchanged triggers alive instead of destroying and re-adding
                // all of them.
                triggers = reconcileTriggers(triggers, newTriggers, oldTriggerManager);
            }
            else
                TriggerUtilities.destroyTriggers(triggers);

            needToAddTriggersToFactory = false;
        }
        // Snapshot last, after option and triggers are settled, so the next solve compares against
        // this result.
        rememberSomeSolveStuff();
        // Cleared at the very end so notifications received during this solve do not force another
        // rebuild.
        triggerModified = false;

    }
    
    /**
     * Each old trigger consumes the first equal new trigger: it is kept and notified, unmatched
     * old ones are destroyed, leftover new ones are added to the manager. Example: old {X, Y}, new
     * {X2, Z} with X equal to X2 gives [X, Z], Y destroyed and only Z added.
     */
    private static Collection<TriggerInterface> reconcileTriggers(Collection<TriggerInterface> oldTriggers, 
        Collection<TriggerInterface> newTriggers, TriggerManager triggerManager)
    {
      if (oldTriggers == null && newTriggers == null)
        return null;
      if (oldTriggers != null && newTriggers == null)
      {
        TriggerUtilities.destroyTriggers(oldTriggers);
        return null;
      }
      // Past the checks above, newTriggers is non-null, so the final loop is safe; with no old
      // triggers every new one is added.
      Collection<TriggerInterface> toReturn = new ArrayList<TriggerInterface>();
      if (oldTriggers != null && newTriggers != null)
      {
        for (TriggerInterface trigger : oldTriggers)
        {
          Collection<TriggerInterface> newList = new ArrayList<TriggerInterface>();
          boolean reuse = false;
          for (TriggerInterface newTrigger : newTriggers)
            if (!reuse && trigger.equalsTrigger(newTrigger))
              reuse = true;
            else
              newList.add(newTrigger);
          if (reuse)
          {
            trigger.triggerEntityModified();
            toReturn.add(trigger);
          }
          else
            trigger.destroy();
          // Removing the matched trigger from the list stops two old triggers from both claiming
          // it.
          newTriggers = newList;
        }
      }
      for (TriggerInterface newTrigger : newTriggers)
      {
        triggerManager.addTrigger(newTrigger);
        toReturn.add(newTrigger);
      }
      return toReturn;
    }

    protected Collection<TriggerInterface> getHACKTriggers()
    {
        // Null by default; subclasses can supply extra triggers that solve() merges with the built
        // ones.
        return null;
    }

    private void rememberSomeSolveStuff()
    {
        // remember the current rot and base.
        oldWorldRot = getRotationWorldSpace();
        oldWorldBase = getBasePointWorldSpace();
        oldOption = getCurrentOption();
        oldIsSuppressedOrInvalid = isSuppressedOrInvalid();

    }

    // recalculates this object and remembers its new base point without
    // touching the trigger spaces.
    public void resetValuesForAutoFixMove()
    {
        doInitialCalculate();
        oldWorldBase = getBasePointWorldSpace();
        super.resetValuesForAutoFixMove();
    }

    //hook
    protected void validateAfterModifyCurrentOptionAndValidateChildTypes() 
    {
    	
    }

    public void cutFromTree()
    {
        super.cutFromTree();
    }

    public void cutTriggers()
    {
        // After cleanup the triggers are destroyed and the rebuild flag is set, so the next solve
        // recreates them even without movement.
        super.cutTriggers();
        cleanTriggerPointers();
        TriggerUtilities.destroyTriggers(triggers);
        setTriggerModified();
        needToAddTriggersToFactory = true;
    }

    public void destroy()
    {
        super.destroy();
    }

    public boolean isInvalidForTriggers()
    {
        // True only when the last option selection had to ignore the trigger filters and the
        // entity is not suppressed or invalid.
        return (hasInvalidTriggers && !isSuppressedOrInvalid());
    }

    public String getEntityDescriptionInvalidTriggerWarningMessage()
    {
        return "entities";
    }

    public String compileFailedPassiveTriggersWarningMessage()
    {
        // Passive indicators of the current option that fail contribute their messages,
        // deduplicated, each followed by a newline; with none, a generic message is returned.
        Collection<TriggerIndicator> indicators = getCurrentOption().getTriggerIndicators(getCurrentType().getId(), true);
        if(indicators != null)
        {
          Vector<String> warningMsgs = new NoDuplicateVector<String>();
          for(TriggerIndicator ti : indicators)
          {
            if(ti.isPassive() && !IndicatorUtilities.doesTriggerIndicatorPass(getCurrentOption(), ti, this, null, getTriggerManager()))
            {
              String msg = ti.getMessage();
              if(msg != null)
                warningMsgs.add(msg);
            }
          }
          if(warningMsgs.size()>0)
          {
            String toReturn = "";
            for(String msg : warningMsgs)
            {
              toReturn += msg + "\n";
            }
            return toReturn;
          }
        }
        return "This configuration is not valid";
    }

    public String compileInvalidTriggerWarningMessage()
    {
        // Conditions with no strings are rejected, and the no-duplicate list uses
        // TriggerWarningCondition.equals, so options with the same condition set appear once.
        Collection<TriggerWarningCondition> alternativeConditions = new NoDuplicateVector<TriggerWarningCondition>()
            {
                public synchronized boolean add(TriggerWarningCondition c)
                {
                    if (c.conditions.size() > 0)
                        return super.add(c);
                    else
                       return false;
                }
            };
        TypeObject cType = getCurrentType();
        if (cType != null)
        {
            for (OptionObject optionObject : cType.getPossibleOptionVector())
            {
                Collection<TriggerIndicator> indicators = optionObject.getTriggerIndicators(cType.getId(), true);
                if (indicators != null)
                    alternativeConditions.add(new TriggerWarningCondition(indicators));
            }
        }
        // E.g. two distinct conditions yield the header followed by two tab-indented bullet lines,
        // each listing its conditions joined by " and ".
        String toReturn = "This configuration is not valid."
            + (alternativeConditions.size() > 0 ? " Valid configurations are:" : "");
        for (TriggerWarningCondition c : alternativeConditions)
            toReturn += "\n\t\t* " + c;
        return toReturn;
    }

    public void handleWarnings()
    {
      super.handleWarnings();
      if (!isInCutSolution())
      {
      	WarningReason0145.addRequiredWarning(this);
      	WarningReason0175.addRequiredWarning(this);
      	WarningReason4003.addRequiredWarning(this);
      }
    }

    public boolean failsPassiveTriggers()
    {
        if (!isSuppressedOrInvalid())
        {
            // Returns at the first failing passive indicator; a suppressed or invalid entity never
            // fails.
            Collection<TriggerIndicator> indicators = getCurrentOption().getTriggerIndicators(getCurrentType().getId(), true);
            if (indicators != null)
                for (TriggerIndicator ti : indicators)
                    if (ti.isPassive() && !IndicatorUtilities.doesTriggerIndicatorPass(getCurrentOption(), ti, this, null, getTriggerManager()))
                        return true;
        }
        return false;
    }

    public boolean floatPassiveTriggerWarningToParent()
    {
        return true;
    }

    public void setOverrideOption(OptionObject overrideOption)
    {
        //no logCurrentValuesForUndo because this should be save state only.
        this.overrideOption = overrideOption;        
    }
    
    public OptionObject getOverrideOption()
    {
        return overrideOption;
    }
    

    /**
     * Warning-condition strings of one option's indicators, with null and duplicate strings
     * dropped by the list below.
     */
    class TriggerWarningCondition
    {
      Collection<String> conditions = new NoDuplicateVector<String>()
      {
          public synchronized boolean add(String s)
          {
              if (s != null)
                  return super.add(s);
              else
                  return false;
          }
      };

      TriggerWarningCondition(Collection<TriggerIndicator> indicators)
      {
        for (TriggerIndicator ti : indicators)
        {
          conditions.add(ti.getWarningCondition());
        }
      }

      public boolean equals(Object obj)
      {
        if (obj instanceof TriggerWarningCondition)
        {
          TriggerWarningCondition that = (TriggerWarningCondition) obj;
          // Both lists hold no duplicates, so equal size plus containsAll means the same strings
          // in any order.
          if (conditions.size() == that.conditions.size() && conditions.containsAll(that.conditions))
            return true;
        }
        return false;
      }

      public String toString()
      {
        String toReturn = "";
        boolean firstElement = true;
        for (String condition : conditions)
        {
          // E.g. conditions ["wall", "floor"] print as "wall and floor".
          toReturn += (firstElement ? "" : " and ") + condition;
          firstElement = false;
        }
        return toReturn;
      }
    }

    public void collectTriggerDebugInfo(Collection<TriggerManager> triggerManagers, Collection<TriggerInterface> triggers, Collection<TriggerInterface> triggersListeningToCollection, Collection<TriggerRequest> triggerRequests)
    {
      // Appends this entity's manager and its three collections to the caller's collections after
      // the superclass has added its own.
      super.collectTriggerDebugInfo(triggerManagers, triggers, triggersListeningToCollection, triggerRequests);
      if(getTriggerManager()!=null)
        triggerManagers.add(getTriggerManager());
      if(this.triggers!=null)
        triggers.addAll(this.triggers);
      if(triggersListeningTo!=null)
        triggersListeningToCollection.addAll(this.triggersListeningTo);
      if(requestsListeningTo!=null)
        triggerRequests.addAll(this.requestsListeningTo);
    }
}
