/*
 * Keeps a modified flag for an EntityObject host and, when the flag is set to true, spreads the
 * change outward. It requests a child re-sort if the flag changed, then marks the host's general
 * snap set, its proxy parent and its elevation clusters as modified. Each public setter first
 * checks for a pending host call on this thread. Otherwise, if the override detector reports that
 * the host overrides the matching EntityObject method, the setter hands the call to the host and
 * returns. assignHost must run before any other method, because every path dereferences
 * hostEntity.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.concurrent.SolveAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;

import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.lanmerex.icelib.main.ElevationClusterGroup;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxyParent;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;

import org.apache.log4j.Logger;

/**
 * This is the temporary aspect used to modify classes without fully "antiquating" the current modification methods.
 */
public class LegacyModificationProvisoryAspect extends BaseModificationAspect implements IceAspectInitialization {
    private static Logger logger = Logger.getLogger(LegacyModificationProvisoryAspect.class);
    /**
     * Set by assignHost; each method below uses it without a null check, so assignHost must be
     * called first.
     */
    private EntityObject hostEntity;
    /**
     * Starts true, so a newly built aspect reports modified until setModified(false) or a subclass
     * clears it.
     */
    private boolean modified = true;
    /**
     * Only ever moves from false to true in setEditedByEditor; passing false leaves it as it is.
     */
    private boolean editedByEditor = false;
    /**
     * Parameter signatures passed to the override detector to identify the single-boolean
     * EntityObject setters.
     */
    private static Class<?>[] setModifiedParameters = {Boolean.TYPE};
    private Class<?>[] setChildrenModifiedParameters = {Boolean.TYPE};
    private static Class<?>[] setEditedByEditor = {Boolean.TYPE};
    private static Class<?>[] setMaterialsModified = {Boolean.TYPE};

    /**
     * Runs only when setModified(true) is handled by this aspect. The sort request comes first,
     * and the three follow-up steps share one solution lookup, so the solution is found only once
     * per change.
     */
    protected void afterModified(boolean doSort) {
        if (doSort)
            hostEntity.getChildSolver().notifyNeedsSort();
        // Ancestor access is held only around the lookup and released before the follow-ups, one
        // of which takes its own access.
        SolveAspectUtilities.requestConcurrentRootAncestorAccess();
        Solution solution = Solution.findSolutionForEntity(getHostEntity());
        SolveAspectUtilities.releaseAncestorAccess();
        afterModifiedGeneralSnapSetSpecific(solution);
        afterModifiedEntityProxyParentSpecific();
        afterModifiedElevationsSpecific(solution);
    }

    /**
     * Marks each cluster in the host's elevation list as modified, but only in the main solution
     * and only when a cluster group exists. A null or empty list, a null solution or an ID without
     * a cluster is skipped.
     */
    public void afterModifiedElevationsSpecific(Solution solution) {
        ArrayList<Long> elevationList = hostEntity.getElevationList();
        if ((elevationList != null) && (elevationList.size() > 0) && (solution != null)) {
            if (solution.isMainSolution()) {
                ElevationClusterGroup group =
                        solution.getElevationClusterGroup(false);
                if (group != null) {
                    for (Long id : elevationList) {
                        ElevationClusterEntity elevation = group.getElevation(id);
                        if (elevation!=null) {
                            elevation.setModified(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls setModified(true) on the proxy parent only when its modification aspect is not already
     * modified, so an already flagged parent is not notified again.
     */
    public void afterModifiedEntityProxyParentSpecific() {
        EntityProxyParent eProxyParent = hostEntity.getProxyParent();
        if (eProxyParent != null) {
            IceModificationProvisoryAspect eProxyParentModificationAspect =
                    eProxyParent.getAspect(IceModificationProvisoryAspect.class);
            if (!eProxyParentModificationAspect.isModified())
                eProxyParent.setModified(true);
        }
    }

    /**
     * Skipped when the host is itself a GeneralSnapSet, when no solution was found, or while the
     * solution is loading. Otherwise the host's snap set, if any, is marked modified.
     */
    public void afterModifiedGeneralSnapSetSpecific(Solution solution) {
        if (!(getHostEntity() instanceof GeneralSnapSet) && (solution != null) && (!solution.isLoading())) {
            // check for GeneralSnapSet mods
            SolveAspectUtilities.requestConcurrentRootAncestorAccess();
            GeneralSnapSet set = hostEntity.getGeneralSnapSet();
            SolveAspectUtilities.releaseAncestorAccess();
            if (set != null)
                set.setModified(true);
        }
    }

    /**
     * Rejects any host that is not an EntityObject with an IllegalArgumentException, because the
     * methods here call EntityObject-only methods on it.
     */
    @Override
    public void assignHost(IceEntity host) {
        if (!(host instanceof EntityObject))
            throw new IllegalArgumentException("LegacyModificationProvisoryAspect::assignHost is for legacy purposes" +
                    " and required being hosted on an EntityObject or one of its descendants.");
        this.hostEntity = (EntityObject) host;

    }

    protected IceEntity getHostEntity() {
        return hostEntity;
    }

    @Override
    public boolean isEditedByEditor() {
        return editedByEditor;
    }

    @Override
    public void initialize() {

    }

    @Override
    public boolean isModified() {
        return modified;
    }

    private void dumpStackForAnyMarkedEntity() {
        // Dumps a call stack when the host's hashCode() matches
        // the debug hash set on EntityObject
        if (EntityObject.debugSetModifiedDumpHash != -1) {
            if (EntityObject.debugSetModifiedDumpHash == getHostEntity().hashCode()) {
                logger.error("Setting Modified: #" + this.hashCode() + " Class:" + this.getClass());
                Thread.dumpStack();
            }
        }
    }

    /**
     * Asks the shared override detector whether the host overrides methodName with the given
     * parameter types relative to expectedClass. The setters use the answer to decide whether to
     * hand the call to the host.
     */
    protected IceMethodOverrideDetector.OverrideStatus getOverrideStatus(Class<?> expectedClass, String methodName,
                                               Class<?>[] arguments) {
        return MethodOverrideDetectorObtainer.get().getOverrideStatus(getHostEntity(), expectedClass,
                methodName, arguments);
    }

    /**
     * Trace: with modified false, setModified(true) sets the flag and doSort to true, and
     * afterModified(true) requests a re-sort. A second call with true finds no change, so
     * afterModified(false) still propagates but skips the sort. A call with false clears the flag
     * and goes straight to super.
     */
    @Override
    public void setModified(boolean mod) {
        {
            // When the host forwarded this call and awaits acknowledgement, the call is
            // acknowledged and the aspect's own logic runs, rather than being handed back to the
            // host.
            if (HostEntityCallOnThread.isHostAwaitingAcknowledgement()) {
                HostEntityCallOnThread.acknowledgeHostCall();
            }
            else {
                // A host that overrides EntityObject.setModified handles the call itself, and
                // nothing below runs.
                if (getOverrideStatus(EntityObject.class, "setModified",
                        LegacyModificationProvisoryAspect.setModifiedParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN) {
                    hostEntity.setModified(mod);
                    return;
                }
            }
        }


        if (mod)
            dumpStackForAnyMarkedEntity();
        boolean doSort = false;
        if (mod != this.isModified() ) {
            doSort = true;
            this.modified = mod;
        }
        if ( mod )
            afterModified( doSort );
        // The base aspect is told for both true and false, after the local flag and propagation
        // are done.
        super.setModified(mod);
    }


    /**
     * Sets each child modification aspect's own flag and then, recursively, the flags of its
     * children, using the same acknowledgement and override check as setModified.
     */
    @Override
    public void setChildrenModified(boolean modified) {
        {
            if (HostEntityCallOnThread.isHostAwaitingAcknowledgement()) {
                HostEntityCallOnThread.acknowledgeHostCall();
            } else {
                if (getOverrideStatus(EntityObject.class, "setChildrenModified",
                        setChildrenModifiedParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN) {
                    hostEntity.setChildrenModified(modified);
                    return;
                }
            }
        }
        try {
            // The child aspects are copied first, so the child setters run over a local list
            // rather than while the node aspect's collection is being iterated.
            Collection<IceModificationProvisoryAspect> modificationsToSetDown = new ArrayList<>();
            for (IceModificationProvisoryAspect modificationProvisoryAspect : getHostEntity().getAspect(IceNodeAspect.class).
                    getChildAspects(IceModificationProvisoryAspect.class)) {
                modificationsToSetDown.add(modificationProvisoryAspect);
            }
            for (IceModificationProvisoryAspect modificationProvisoryAspect : modificationsToSetDown) {
                modificationProvisoryAspect.setModified(modified);
                modificationProvisoryAspect.setChildrenModified(modified);
            }
        }catch (ConcurrentModificationException e){
            logger.error("LegacyModificationProvisoryAspect::setChildrenModified(): ConcurrentModificationException");
            e.printStackTrace();
        }

    }
    @Override
    public void setEditedByEditor(boolean edited) {
        {
            if (HostEntityCallOnThread.isHostAwaitingAcknowledgement()) {
                HostEntityCallOnThread.acknowledgeHostCall();
            } else {
                if (getOverrideStatus(EntityObject.class, "setEditedByEditor",
                        setEditedByEditor) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN) {
                    hostEntity.setEditedByEditor(edited);
                    return;
                }
            }
        }
        // Only true is stored, so after the check above the flag can never be cleared through this
        // method.
        if (edited)
            this.editedByEditor = edited;
    }

    @Override
    public void setMaterialsModified(boolean materials) {
        {
            if (HostEntityCallOnThread.isHostAwaitingAcknowledgement()) {
                HostEntityCallOnThread.acknowledgeHostCall();
            } else {
                if (getOverrideStatus(EntityObject.class, "setMaterialsModified",
                        setMaterialsModified) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN) {
                    hostEntity.setMaterialsModified(materials);
                    return;
                }
            }
        }
        // Unlike setChildrenModified, the host's own state is not touched, and each direct child
        // aspect receives the value.
        for (IceModificationProvisoryAspect modificationProvisoryAspect : getHostEntity().getAspect(IceNodeAspect.class).
                getChildAspects(IceModificationProvisoryAspect.class)) {
            modificationProvisoryAspect.setMaterialsModified(materials);
        }
    }

    /**
     * Does not depend on the host: the attribute goes to each feature adapter that the plugin
     * manager's customizer returns.
     */
    @Override
    public void setEntitiesModified(Attribute att) {
        for (IceCoreFeatureAdapter featureAdapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters())
            featureAdapter.setEntitiesModified(att);
    }

    /**
     * Sets the flag only, with no sort request, no propagation and no call to the base aspect,
     * unlike setModified(true).
     */
    @Override
    public void touchModified() {
        this.modified = true;
    }

}
