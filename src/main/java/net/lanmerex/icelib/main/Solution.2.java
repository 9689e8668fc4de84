package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.IceEditableNodeAspect;
import com.dalmedex.icebox.icecore.concurrent.SolveMonitor;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;
import net.lanmerex.IceApp;
import net.lanmerex.LoadConstants;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icelib.filehandling.DatabaseConstants;
import net.lanmerex.icelib.filehandling.FileNameConstants;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.commandmodules.CommandQueue;
import net.lanmerex.icelib.main.commandmodules.IceCommandThreadRegistry;
import net.lanmerex.icelib.main.custom.CustomLibraryGroup;
import net.lanmerex.icelib.main.custom.ui.CustomLibraryEditor;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.SnapTransformData;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapController;
import net.lanmerex.icelib.ui.FinishStyleInterface;
import net.lanmerex.utilities.NoDuplicateVector;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.MergeableSnapPointHost;
import net.dalmedex.icecore.basemodule.util.Mirrorable;
import net.dalmedex.icecore.basemodule.util.SnapGuest;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;

import org.apache.log4j.Logger;

public class Solution extends TypeableEntity implements FileNameConstants, DatabaseConstants, VisibleSolutionInterface, Mirrorable {

    private static Logger logger = Logger.getLogger(Solution.class);

    /**
     * The fair lock hands out access roughly in request order, so a steady stream of readers
     * cannot hold off a waiting writer.
     */
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    private ReentrantReadWriteLock.ReadLock rLock = rwLock.readLock();
    private ReentrantReadWriteLock.WriteLock wLock = rwLock.writeLock();

    /**
     * This map is shared by all solutions, and callers of getCatalogs change it directly.
     */
    public static HashMap<String, Catalog> catalogs = new HashMap<String, Catalog>();
    private static SolutionSet worldSolution;

    public boolean isMainSolution = false;
    private String id;
    private SolveMonitor solveMonitor;

    public static void populateTree(boolean launchInThread) {
        // The world solution is built only once. Later calls return without doing anything.
        if (worldSolution == null) {
            worldSolution = new SolutionSet("World", "World");
            // In finish-map debug mode, the world solution exists but its subtree is never
            // populated and no progress is shown.
            if(IceBoxApp.FINISHMAP_DEBUG)
                return;
            // Runs a new thread to continue loading the substructure
            // while this future finish solution is displayed.
            Thread worldSolutionThread = new Thread("WorldSolutionBuilder") {
                @Override
                public void run() {
                    super.run();
                    System.currentTimeMillis();
                    if (LoadConstants.ENABLE_POPULATE_TREE) {
                        SampleSolutionFactory.populateTree(worldSolution);
                    }
                    System.currentTimeMillis();

                    // Starting and updating at the same value 10 shows the status as complete.
                    IceProgressManager.startProgressStatus("Done Loading.", 10, IceProgressManager.ICEProgressStatusOwnerID.WORLD_TREE_BUILDER);
                    IceProgressManager.updateProgressStatus(10, IceProgressManager.ICEProgressStatusOwnerID.WORLD_TREE_BUILDER);
                    try {
                        sleep(5);
                    } catch (InterruptedException e) {
                        logger.error(e.getMessage(), e);
                    }
                    IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.WORLD_TREE_BUILDER);
                }
            };
            // run() executes the loader on the calling thread and blocks until loading and the
            // progress window are done. start() loads in the background.
            if (launchInThread) {
                worldSolutionThread.start();
            } else {
                worldSolutionThread.run();
            }
        }
    }

    public void addSolution(Solution incomingSolution) {
        addSolution(true, incomingSolution, incomingSolution.getBasePoint3f(),
                false, true);
    }

    public void addSolution(boolean solve, Solution incomingSolution) {
        addSolution(solve, incomingSolution, incomingSolution.getBasePoint3f(),
                false, true, true);
    }
    
    public void addSolution(Solution incomingSolution, boolean internalCoincidence) {
        addSolution(true, incomingSolution, incomingSolution.getBasePoint3f(),
        		internalCoincidence, true);
    }
    
    public void addSolution(Solution incomingSolution, boolean internalCoincidence,
    		boolean primarySnap) {
        addSolution(true, incomingSolution, incomingSolution.getBasePoint3f(),
        		internalCoincidence, primarySnap);
    }

    public void addSolution(Solution incomingSolution,
    		boolean internalCoincidence, boolean primarySnap, boolean secondarySnap) {
        addSolution(true, incomingSolution, incomingSolution.getBasePoint3f(),
        		internalCoincidence, primarySnap, secondarySnap);
    }

    public void addSolution(Solution incomingSolution,
                            Point3f basePoint) {
        addSolution(true, incomingSolution, basePoint, false, true);
    }

    public void addSolution(boolean solve, Solution incomingSolution,
                            Point3f basePoint, boolean internalCoincidence,
                            boolean primarySnap) {
        addSolution(true, incomingSolution, basePoint, false, true, primarySnap);
    }

    public void addSolution(boolean solve, Solution incomingSolution,
                            Point3f basePoint, boolean internalCoincidence,
                            boolean primarySnap, boolean secondarySnap) {
        addSolution(solve, incomingSolution, basePoint, internalCoincidence, primarySnap, secondarySnap, true);
    }
    	
    public void addSolution(boolean solve, Solution incomingSolution,
                            Point3f basePoint, boolean internalCoincidence,
                            boolean primarySnap, boolean secondarySnap,
                            boolean allowSimpleSnap) {
        int index = 0;
        setAddSolution(true);
        // Simple snap runs before any child is moved or added, and it may set the incoming
        // solution's base point itself.
        handleSimpleSnapForSolutionAdd(incomingSolution, basePoint, allowSimpleSnap);

        // This transfers any intelligence attributes to the
        // destination solution object.
        transferUserAttributes(incomingSolution);

        incomingSolution.prepareToHandleDefaults();
        // We may have to align our contents with a work surface inside
        // the solution we are adding to solution, find out reference object here.
        Snappable workSurfaceSnappable = incomingSolution.findFirstSnappingWorksurfaceSnapSet();
        SnapSetEntity workSurfaceSnapSetEntity = null;
        if (workSurfaceSnappable instanceof SnapSetEntity) {
            workSurfaceSnapSetEntity = (SnapSetEntity) workSurfaceSnappable;
        }
        SnapTransformData sugarCoat = null;
        // A transform exists only when the incoming solution has a snapping SnapSetEntity with a
        // work surface inside. Otherwise sugarCoat stays null and no child is transformed.
        if (workSurfaceSnapSetEntity != null &&
                workSurfaceSnapSetEntity.getBetterTransform() != null) {
            sugarCoat = (SnapTransformData)
                    workSurfaceSnapSetEntity.getBetterTransform().clone();
        }

        for (Iterator childIterator = incomingSolution.getClonedChildren(); childIterator.hasNext();) {
            IceEntity childEntity = (IceEntity) childIterator.next();

            if (index == 0) {
                // Move the added entity by the base point
                if (childEntity instanceof EntityObject) {
                    ((EntityObject) childEntity).translateBasePoint(basePoint.x,
                            basePoint.y,
                            basePoint.z, false);
                } else {
                    translateBasePoint(childEntity, basePoint.x, basePoint.y, basePoint.z, false);
                }
            }

            boolean blockOriginalAddToTree = false;

            // Only the main solution with snapping on lets a guest place itself. A true result
            // means the guest already attached itself, so the normal add is skipped. The transform
            // and snap steps still run.
            if (IceBoxMainPanel.snapState && isMainSolution() && childEntity instanceof SnapGuest) {
                blockOriginalAddToTree = ((SnapGuest) childEntity).handleSnap(this);
            }

            if (!blockOriginalAddToTree) {

                if (childEntity instanceof EntityObject) {
                    ((EntityObject) childEntity).preAddToSolution();
                    addToTree((EntityObject) childEntity);
                } else {
                    getAspect(IceEditableNodeAspect.class).addChild(childEntity);
                }

                // The validated entity replaces childEntity, so the transform and snap steps below
                // act on the returned object.
                if (childEntity instanceof MergeableSnapPointHost) {
                    childEntity = ((MergeableSnapPointHost) childEntity).validatePositionInMainSolution(this);
                }
            }

            // This has to be done here because could either be attached
            // to another object or added to this as a whole
            if (sugarCoat != null) {
                if (childEntity instanceof SnapSetEntity) {
                    SnapSetEntity sse = (SnapSetEntity) childEntity;
                    // Snap sets that are already snapping, or that have no work surface inside,
                    // keep their transform.
                    if (!sse.isSnapping()) {
                        if (sse.hasWorksurfaceInside()) {
                            sse.propagateTransform(sugarCoat);
                            sse.transformChildren(sugarCoat);
                        }
                    }
                } else if (childEntity instanceof TransformableEntity) {
                    ((TransformableEntity) childEntity).transform(sugarCoat);
                }
            }


            if (childEntity instanceof SnapSetEntity && IceBoxMainPanel.snapState) {
                // Primary snap runs only when internalCoincidence is false. Secondary snap below
                // is checked on its own and can run in either case.
                if (internalCoincidence) {
                	if (IceBoxMainPanel.allowSolveInternalCoincidences){
                		// A failure in the internal coincidence steps is logged and swallowed, so
                		// the add goes on with the remaining snap steps and children.
                		try{
                            logger.info("Running solveInternalCoincidences during addSolution solve...");
                            ((SnapSetEntity) childEntity).getSnappableChildren();
                            ((SnapSetEntity) childEntity).mergeCoincidentalSnapSets();
                            ((SnapSetEntity) childEntity).collectSnapData();
                            ((SnapSetEntity) childEntity).solveInternalCoincidences();
                    	}catch(Exception e){
                    		System.out.println("Automatically Generated Exception Log(Solution.java,1179)["
                    		        + e.getClass() + "]: " + e.getMessage());
                    		e.printStackTrace();
                    		logger.error(e.getMessage(), e);
                    	}
                	}
                } else if (primarySnap && IceBoxMainPanel.allowSolvePrimarySnap) {
                    logger.info("Running primarySnap during addSolution solve...");
                    ((SnapSetEntity) childEntity).snappableSnap();
                }

                if(secondarySnap && IceBoxMainPanel.allowSolveSecondarySnap){
                	logger.info("Running secondarySnap during addSolution solve...");
                	((SnapSetEntity)childEntity).secondarySnap();
                }                

                //Turn on all of the enhanced interactive snapping
                if (IceBoxApp.ALLOW_USER_ENHANCED_INTERACTIVE_SNAP) {
                    ((SnapSetEntity) childEntity).setAllRulesActive(true);
                }


               ((SnapSetEntity) childEntity).forceWorksurfaceExternalCoincidenceSnap();

                // refresh the boundaries again
                this.refreshSnappableBounds();

                ((SnapSetEntity) childEntity).findTargetIntersections();
                ((SnapSetEntity) childEntity).findMergeTargetThroughSnap();
                ((SnapSetEntity) childEntity).mergeTargetToSnapSet();

            } else if (childEntity instanceof GeneralSnapSet) {
                // Unlike the SnapSetEntity branch, this branch does not check
                // IceBoxMainPanel.snapState.
                if (internalCoincidence && IceBoxMainPanel.allowSolveInternalCoincidences) {
                	try{
                		logger.info("Running solveInternalCoincidences during addSolution solve...");
                        ((GeneralSnapSet) childEntity).getSnappableChildren();
                        ((GeneralSnapSet) childEntity).mergeCoincidentalSnapSets();
                        ((GeneralSnapSet) childEntity).collectSnapData();
                        ((GeneralSnapSet) childEntity).solveInternalCoincidences();
                	}catch(Exception e){
                		System.out.println("Automatically Generated Exception Log(Solution.java,1225)["
                		        + e.getClass() + "]: " + e.getMessage());
                		e.printStackTrace();
                		logger.error(e.getMessage(), e);
                	}
                }

                // refresh the boundaries again
                this.refreshSnappableBounds();

                ((GeneralSnapSet) childEntity).findTargetIntersections();
                ((GeneralSnapSet) childEntity).mergeTargetToSnapSet();
            }
        }

        // Snapping is switched off once, after every child has been handled.
        setSnapping(false);

        // The add-solution flag stays set while solve runs. With solve false, the caller has to
        // solve later.
        if (solve) {
            // And lastly, solve the whole thing, (basically
            // solve all where needed)
            solve();
            setAddSolution(false);
        }else{
        	setAddSolution(false);
        }
    }


    public void handleSimpleSnapForSolutionAdd(Solution incomingSolution,
                                               Point3f basePoint, boolean allowSimpleSnap) {
        // Simple snap runs only when the incoming solution has no snappable children, or an inline
        // has snappables. Snapping must also be on and allowed by the caller.
        if ((!incomingSolution.hasSnappableChildren() || incomingSolution.anIlineHasSnappables()) && IceBoxMainPanel.snapState && allowSimpleSnap) {
            // Run the simple snap here, if we can find targets...
            if (IceBoxMainPanel.allowSolveSimpleSnap) {
                SimpleSnapController ssc = new SimpleSnapController(this, incomingSolution, true, false);
                if (ssc.hasReparentSnappables()) {
                    ssc.collectSimpleSnapTargets(this, new ArrayList<>());
                    if (ssc.hasTargets()) {
                        logger.info("Running simple snap during addSolution solve...");
                        ssc.setAllowReparentSnap(true);
                        //Need to give the basepoint a chance to go FIRST
                        incomingSolution.setBasePoint(basePoint.x, basePoint.y, basePoint.z, false);
                        ssc.calculateSnap();
                    }
                }
            }
        }
    }

    private Snappable findFirstSnappingWorksurfaceSnapSet() {
        for (Snappable snappable : getAllSnapSetEntities()) {
            if (snappable.isSnapping() && snappable instanceof SnapSetEntity
                    && ((SnapSetEntity) snappable).hasWorksurfaceInside()) {
                return snappable;
            }
        }
        return null;
    }

    public static String getDistinctCatalogManufacturers() {
        // Duplicate codes are dropped. HashMap gives no fixed iteration order, so the list order
        // may vary between runs.
        Collection<String> manufacturerCodes = new NoDuplicateVector<>();
        for (Catalog catalog : getCatalogs().values()) {
            manufacturerCodes.add(catalog.getManufacturerCode());
        }
        // Codes are joined with commas and no trailing comma, so A and B give "A,B". No catalogs
        // give "".
        StringBuffer buffer = new StringBuffer();
        Iterator<String> iterator = manufacturerCodes.iterator();
        while (iterator.hasNext()) {
            buffer.append(iterator.next());
            if (iterator.hasNext()) {
                buffer.append(",");
            }
        }
        return buffer.toString();
    }

    public static HashMap<String, Catalog> getCatalogs() {
        return catalogs;
    }

    public void transferUserAttributes(Solution incomingSolution) {
        // A null incoming solution does nothing. Only searchable attributes are taken over.
        if (incomingSolution != null) {
            String[] attributeKeys = incomingSolution.getAttributeKeys();
            for (int i = 0; i < attributeKeys.length; i++) {
                Attribute attribute = incomingSolution.getAttributeObject(attributeKeys[i] + "");
                if (attribute.isSearchable()) {
                    attribute.setOwner(this);
                    boolean alreadyPresent = false;
                    String alternateName = getWorldAlternateAttributeNames().get(attributeKeys[i]);
                    Collection<String> aliasKeys = new NoDuplicateVector<>();
                    // An attribute without an alternate name is matched by its own key.
                    String baseName = alternateName == null ? attributeKeys[i] : alternateName;
                    // Collect every key that maps to the same world attribute name
                    for (Map.Entry<String, String> entry : getWorldAlternateAttributeNames().entrySet()) {
                        if (entry.getValue().equals(baseName)) {
                            aliasKeys.add(entry.getKey());
                        }
                    }
                    // The attribute counts as already present if any alias key is found and the
                    // incoming solution holds that alias or this key. With no alias keys it is
                    // always copied.
                    for (String aliasKey : aliasKeys) {
                        if (!incomingSolution.containsAttributeKey(aliasKey)
                                && !incomingSolution.containsAttributeKey(attributeKeys[i])) {
                            continue;
                        }
                        alreadyPresent = true;
                    }
                    if (!alreadyPresent) {
                        getAttributeHashMap().put(attribute.getKey(), attribute);
                    }
                }
            }
        }
    }

    public void addEntity(EntityObject entityObject) {
        addEntity(entityObject, true);
    }

    public void addEntity(EntityObject entityObject, boolean solve) {
        addToTree(entityObject);
        if (solve) {
            solve();
        }
    }

    public void superAddToTree(EntityObject entityObject) {
        super.addToTree(entityObject);
    }

    @Override
    public void addToTree(EntityObject entityObject) {
        // A missing write lock is reported, but the entity is still added.
        if (isMissingRequiredWriteLock()) {
            IceExceptionHandler.handleRecoverableException("Solution.addToTree() called WITHOUT LOCK. Solution ID: "
                    + id, new IllegalStateException());
        }
        // Attributes are reconciled before the entity joins the tree.
        specialHandleAttributes(entityObject);
        boolean merged = false;
        // A mergeable container that finds an existing match is merged into it. In that case it is
        // not itself added, and only the existing container is marked modified.
        if (entityObject instanceof MergableContainer) {
            MergableContainer existing = ((MergableContainer) entityObject).locateExistingMergableContainer(this);
            if (existing != null) {
                ((MergableContainer) entityObject).mergeToExisting(existing);
                existing.setModified(true);
                merged = true;
            }
        }
        if (!merged) {
            entityObject.addToSolution(this);
            entityObject.setModified(true);
        }
        if (entityObject instanceof AccessoryEntity) {
            ((AccessoryEntity) entityObject).setMyMountHeightWhenAddToTree();
        }
    }

    private boolean isMissingRequiredWriteLock() {
        // Only the main solution requires the lock. A read lock held by the current thread does
        // not count; only the write lock does.
        return isMainSolution && !rwLock.isWriteLockedByCurrentThread();
    }

    private void specialHandleAttributes(EntityObject entityObject) {
        // A style-controlled finish skips attribute handling for this entity and for all of its
        // children.
        if (entityObject instanceof FinishStyleInterface && ((FinishStyleInterface) entityObject).isFinishControlByStyle()) {
            return;
        }
        if (!entityObject.isAttributeHost()) {
            Iterator clonedChildren = entityObject.getClonedChildren();
            while (clonedChildren.hasNext()) {
                // Non-host entities only pass the handling down to their children, and every child
                // must be an EntityObject.
                specialHandleAttributes((EntityObject) clonedChildren.next());
            }
        } else {
            for (Attribute attribute : entityObject.getAttributeHashMap().values()) {
                String key = attribute.getKey();
                if (containsAttributeKey(key)) {
                    // The entity shares the solution's attribute object only when both the
                    // confirmed state and the value match. Values are compared ignoring case, so
                    // "Red" and "red" share.
                    if (attribute.isAlreadyConfirmed() == getAttributeObject(key).isAlreadyConfirmed()
                            && getAttributeValueAsString(key).equalsIgnoreCase(attribute.getValueAsString())) {
                        // Same value as this solution: share the solution's attribute
                        Attribute solutionAttribute = getAttributeObject(key);
                        entityObject.getAttributeHashMap().put(key, solutionAttribute);
                        entityObject.cascadeInheritedAttribute(attribute);
                        continue;
                    }
                    // If the values differ, the entity keeps its own copy. A clone is made only
                    // when the entity does not already own the attribute.
                    if (attribute.getOwner() != entityObject) {
                        Attribute ownAttribute = (Attribute) attribute.clone();
                        ownAttribute.setOwner(entityObject);
                        entityObject.getAttributeHashMap().put(key, ownAttribute);
                        entityObject.cascadeInheritedAttribute(attribute);
                    }
                    continue;
                }
                // An inheritable attribute the solution lacks moves up. The solution becomes its
                // owner and holds it under its key.
                if (attribute.isAllowsInheritance()) {
                    attribute.setOwner(this);
                    getAttributeHashMap().put(attribute.getKey(), attribute);
                    continue;
                }
                // With inheritance off, a non-inheritable attribute still owned elsewhere is
                // replaced by the entity's own clone.
                if (IceBoxApp.IS_INHERITANCE_OFF && attribute.getOwner() != entityObject) {
                    Attribute ownAttribute = (Attribute) attribute.clone();
                    ownAttribute.setOwner(entityObject);
                    entityObject.getAttributeHashMap().put(key, ownAttribute);
                }
            }
        }
    }

    public void modifyEntity(Vector entities) {
        // Every element must be an EntityObject, or the loop throws ClassCastException.
        for (EntityObject entityObject : (Vector<EntityObject>) entities) {
            entityObject.setModified(true);
        }
    }

    public void solveWithLock() {
        getWriteLock();
        try {
            solve();
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(Solution.java,1812)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
            IceApp.showLogError("Error in Solution Solve in method solveWithLock: " + e.getMessage());
            logger.error(e.getMessage(), e);
        } finally {
            // The lock is released even when solve throws. The exception is logged and shown but
            // not rethrown to the caller.
            releaseWriteLock();
        }
    }

    /**
     * The thread and EDT checks only report a recoverable exception and then still take the lock.
     * They apply only to the main solution; other solutions may be locked from any thread.
     */
    public void getWriteLock() {
        if (isMainSolution && !CommandQueue.isCommandQueueThread()
                && !IceCommandThreadRegistry.isThreadRegistered(Thread.currentThread())) {
            IceExceptionHandler.handleRecoverableException("Solution.getWriteLock() called from thread other than CommandQueue.",
                    new IllegalStateException());
        }
        if (isMainSolution && SwingUtilities.isEventDispatchThread()) {
            IceExceptionHandler.handleRecoverableException("Solution.getWriteLock() called from EDT. This could cause a lockup condition.",
                    new IllegalStateException());
        }
        String threadInfo = Thread.currentThread().getName() + "-Hash:" + Thread.currentThread().hashCode() + " on " + getId();
        logger.debug("Writelock REQUESTED by thread : " + threadInfo);
        // ReentrantReadWriteLock cannot upgrade, so a thread that already holds the read lock
        // blocks here forever. A thread that holds the write lock may lock again, but each lock
        // needs its own releaseWriteLock.
        wLock.lock();
        logger.debug("Writelock GRANTED to thread   : " + threadInfo);
    }

    public void releaseWriteLock() {
        String threadInfo = Thread.currentThread().getName() + "-Hash:" + Thread.currentThread().hashCode() + " on " + getId();
        logger.debug("Writelock RELEASED by thread  : " + threadInfo);
        // Calling this from a thread that does not hold the write lock throws
        // IllegalMonitorStateException, so every call must pair with an earlier getWriteLock on
        // the same thread.
        wLock.unlock();
    }

    public void getReadLock() {
        getReadLock(true);
    }

    public void getReadLock(boolean log) {
        // The log flag only turns off the debug lines. The EDT check always runs.
        if (isMainSolution && SwingUtilities.isEventDispatchThread()) {
            IceExceptionHandler.handleRecoverableException("Solution.getReadLock() called from EDT. This could cause a lockup condition.",
                    new IllegalStateException());
        }
        String threadInfo = Thread.currentThread().getName() + "-Hash:" + Thread.currentThread().hashCode() + " on " + getId();
        if (log) {
            logger.debug("Readlock REQUESTED by thread : " + threadInfo);
        }
        rLock.lock();
        if (log) {
            logger.debug("Readlock GRANTED to thread   : " + threadInfo);
        }
    }

    public void releaseReadLock() {
        releaseReadLock(true);
    }

    public void releaseReadLock(boolean log) {
        String threadInfo = Thread.currentThread().getName() + "-Hash:" + Thread.currentThread().hashCode() + " on " + getId();
        if (log) {
            logger.debug("Readlock RELEASED by thread  : " + threadInfo);
        }
        // As with the write lock, each release must match a read lock taken by this thread.
        rLock.unlock();
    }

    public void validateCustomLibraryGroup() {
        List<CustomLibraryGroup> groups = validateCustomlibrariesFromPlugins();
        TypeObject groupType = typeObjectByName("CustomizableLibraryGroupType");
        // The default group is checked last, so if it shares a type with a plugin group, its title
        // and image are the ones that remain.
        groups.add(new CustomLibraryGroup(groupType, CustomLibraryEditor.DEFAULT_TAB_NAME, CustomLibraryEditor.DEFAULT_IMAGE));
        validateCustomLibraryGroup(groups);
    }

    private List<CustomLibraryGroup> validateCustomlibrariesFromPlugins() {
        List<CustomLibraryGroup> groups = new ArrayList<>();
        for (IceCoreFeatureAdapter adapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters()) {
            CustomLibraryGroup group = adapter.buildCustomLibrary();
            // Plugins that return no group are left out.
            if (group != null) {
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * For each group type, the group is added if none exists. Otherwise the first existing group
     * is kept, any others are destroyed, and the kept one takes the new title and image. The new
     * group object is then not used.
     */
    private void validateCustomLibraryGroup(List<CustomLibraryGroup> groups) {
        for (CustomLibraryGroup group : groups) {
            // getChildrenByType must return a LinkedList here, or the cast fails.
            LinkedList childrenByType = (LinkedList) getChildrenByType(group.getCurrentType(), false);
            if (childrenByType.size() == 0) {
                addToTree(group);
                continue;
            }
            // Keep the first existing group and destroy any duplicates
            Iterator iterator = childrenByType.iterator();
            TypeableEntity existing = (TypeableEntity) iterator.next();
            while (iterator.hasNext()) {
                ((TypeableEntity) iterator.next()).destroy();
            }
            if (existing != null && existing instanceof CustomLibraryGroup) {
                CustomLibraryGroup existingGroup = (CustomLibraryGroup) existing;
                existingGroup.setTabTitle(group.getTabTitle());
                existingGroup.setImagePath(group.getImagePath());
            }
        }
    }

    public SolveMonitor getSolveMonitor() {
        return solveMonitor;
    }

}
