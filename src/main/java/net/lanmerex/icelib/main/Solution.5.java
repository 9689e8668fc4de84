package net.lanmerex.icelib.main;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenue;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenueManager;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.InitializeEntityCommandInvoker;
import com.dalmedex.icebox.icecore.aspects.BasicRenderVisibilityModeAspect;
import com.dalmedex.icebox.icecore.aspects.IceEditableNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceIdAspect;
import com.dalmedex.icebox.icecore.aspects.IceInstawallAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceRenderVisibilityModeAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.vecmath.Point3f;
import net.lanmerex.PartnerPoints;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.filehandling.DatabaseConstants;
import net.lanmerex.icelib.filehandling.FileNameConstants;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.main.header.DataHeader;
import net.lanmerex.icelib.main.user.UserActionManager;
import net.lanmerex.icelib.undo.iceobjects.HashMapWithUndo;
import net.lanmerex.icelib.utils.GVTLibrary;
import net.lanmerex.icelib.warnings.underwood.WarningMetaDataManager;
import net.lanmerex.utilities.SessionTimers;
import net.lanmerex.utilities.SnapshotVector;
import net.lanmerex.utilities.TypeFilter;
import net.lanmerex.utilities.TypeIterator;
import net.dalmedex.icebox.palette.instawallworker.InstawallMode;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.basemodule.baseclasses.AbstractILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.DynamicImage;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Moveable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.util.Mirrorable;
import net.dalmedex.icecore.inventory.InventoryReport;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.industry.walls.AbstractSubWall;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.xith.MemorySensitiveGroup;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.IllegalSceneGraphOperation;

/**
 * Solution class. This is a set of Entity Drawings and Relevant data.
 *
 */
public class Solution extends TypeableEntity implements
        FileNameConstants,
        DatabaseConstants,
        VisibleSolutionInterface,
        Mirrorable {

    private static Logger logger = Logger.getLogger(Solution.class);

    private SolutionSetting solutionSetting = new SolutionSetting();

    private ImageIcon icon = null; //Used to display the solution to the User.

    private DataHeader dataHeader;

    private SnapshotVector<IceEntity> selectedEntities = new SnapshotVector<IceEntity>(10, 10);

    private boolean isTypicalSolution = false;

    public boolean isSampleSolution = false;
    public boolean isMainSolution = false;

    private int entityCount = 0;

    private final Map<String, IceEntity> entityReferences = new HashMapWithUndo<String, IceEntity>();

    private boolean shouldClear = false;

    private HashMap<String, List<TransformableEntity>> keyAlikeMap;

    private Map<String, InventoryReport> inventoryReports;

    /**
     * Copies settings, typical and sample flags, icon file name, tree path, description and icon.
     * The main-solution flag and the selection are not copied.
     */
    public Solution buildClone(Solution newSolution) {
        super.buildClone(newSolution);

        newSolution.solutionSetting = (SolutionSetting) solutionSetting.clone();
        newSolution.setIsTypicalSolution(isTypicalSolution());
        newSolution.setTypicalSolutionIconFileName(getTypicalSolutionIconFileName());
        newSolution.setRelativeTreePath(getRelativeTreePath());
        newSolution.isSampleSolution = isSampleSolution;
        newSolution.setDescription(getDescription());

        // The new ImageIcon wraps the same Image object. An icon with no image is not carried
        // over.
        if (icon != null && icon.getImage() != null) {
            newSolution.icon = new ImageIcon(icon.getImage());
        }
        return newSolution;
    }

    public Object clone() {
        return buildClone(new Solution(getId(), currentType, currentOption));
    }

    public void draw3D(Group parent, int layer) {
        // The read lock and progress window are released in finally, so a crash while drawing
        // leaves neither held.
        this.getReadLock();
        draw3DCount = 0;
        IceProgressManager.startProgressStatus("3D rebuilding...", getEntityCount(), IceProgressManager.ICEProgressStatusOwnerID.DRAW_3D);
        try {
            SessionTimers.DRAW_3D.start();
            draw3DChildren(this, parent, layer);
            this.setNotDirty(layer);
            SessionTimers.DRAW_3D.stop();

        } catch (IllegalSceneGraphOperation e) {
            IceExceptionHandler.handleCrash("Draw 3D failed to complete successfully. " + e.getMessage(), e);
        } catch (Exception e) {
            IceExceptionHandler.handleCrash("Illegal scene graph operation", e);
        } finally {
            this.releaseReadLock();
            IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.DRAW_3D);
            logger.info("3D finished rebuilding.");
        }
    }

    /**
     * EntityObjects draw their own subtree. Other nodes are only containers, so their children are
     * visited here.
     */
    private void draw3DChildren(IceEntity node, Group parent, int layer) {
        for (IceEntity entity : node.getAspect(IceNodeAspect.class).getChildren()) {
            if (entity instanceof EntityObject) {
                EntityObject eo = (EntityObject) entity;
                eo.draw3D(parent, layer);
                // The break leaves only the current level; an enclosing recursive call goes on
                // with its next child.
                if (MemorySensitiveGroup.isMemoryTooLow()) {
                    break;
                }
            } else {
                draw3DChildren(entity, parent, layer);
            }
        }
    }

    public void draw2D(int layer, Ice2DContainer canvas) {

        // Lock order is the solution read lock, then the canvas write lock. draw2DElevation uses
        // the same order, and both are released in finally.
        this.getReadLock();

        canvas.lockWriteLock();

        try {
            int entityCount = getEntityCount();
            drawChildren2DCount = 0;
            IceProgressManager.startProgressStatus("Updating 2D...", entityCount, IceProgressManager.ICEProgressStatusOwnerID.DRAW_2D);

            SessionTimers.DRAW_2D.start();
            super.draw2D(layer, canvas, solutionSetting);
            SessionTimers.DRAW_2D.stop();

        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(Solution.java,4151)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        } finally {
            this.releaseReadLock();
            canvas.unlockWriteLock();
            IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.DRAW_2D);
        }
    }

    @Override
    public void draw2DElevation(int layer, Ice2DContainer canvas, boolean isElevation, SolutionSetting settings) {
        this.getReadLock();
        canvas.lockWriteLock();
        try {
            super.draw2DElevation(layer, canvas, isElevation, settings);
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(Solution.java,4172)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        } finally {
            this.releaseReadLock();
            canvas.unlockWriteLock();
        }
    }

    /**
     * Three passes: all top-level objects without IDs, then every moving DesignEntity with the
     * caller's flags, then the top level again with IDs and intra snaps only.
     */
    public void calculateSnap(boolean calculateIDs, boolean intraSnapsOnly) {
        calculateSnap(this, false, intraSnapsOnly);
        TypeIterator<DesignEntity> entityIterator = new TypeIterator<DesignEntity>(breadthFirstEnumeration(), DesignEntity.class);
        while (entityIterator.hasNext()) {
            DesignEntity entity = entityIterator.next();
            if (entity.isMoving()) {
                entity.calculateSnap(calculateIDs, intraSnapsOnly);
            }
        }
        calculateSnap(this, calculateIDs, true);
    }

    private void calculateSnap(IceEntity node, boolean calculateIDs, boolean intraSnapsOnly) {
        for (IceEntity entity : node.getAspect(IceNodeAspect.class).getChildren()) {
            if (entity instanceof EntityObject) {
                EntityObject e = (EntityObject) entity;
                e.calculateSnap(calculateIDs, intraSnapsOnly);
            } else {
                calculateSnap(entity, calculateIDs, intraSnapsOnly);
            }
        }
    }

    public SnapshotVector<IceEntity> getSelectedIceEntities() {
        return selectedEntities;
    }

    /**
     * Returns a new vector each call. Entries that are not Selectable are dropped, and selection
     * order is kept.
     */
    public SnapshotVector<Selectable> getSelectedEntities() {
        SnapshotVector<Selectable> selection = new SnapshotVector<Selectable>();
        for (IceEntity entity : selectedEntities) {
            if (entity instanceof Selectable) {
                selection.add((Selectable) entity);
            }
        }
        return selection;
    }

    /**
     * An empty selection makes firstElement throw, which maps to null.
     */
    public Selectable getFirstSelected() {
        try {
            return getSelectedEntities().firstElement();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    public Vector<Moveable> getMoveableSelectedEntities() {
        Vector<Moveable> moveables = new Vector<Moveable>();
        if (selectedEntities != null) {
            for (IceEntity entity : selectedEntities) {
                if (entity instanceof Moveable) {
                    moveables.add((Moveable) entity);
                }
            }
        }
        return moveables;
    }

    public int getSelectedEntityCount() {
        return selectedEntities.size();
    }

    /**
     * With includeSubclasses false, only the exact class matches. The cast is checked by the class
     * test just above.
     */
    public <E> List<E> getSelectedEntitiesByClass(Class<E> clazz, boolean includeSubclasses) {
        List<E> returnedEntities = new LinkedList<E>();
        for (IceEntity entity : selectedEntities) {
            if (entity.getClass().equals(clazz)
                    || (includeSubclasses && clazz.isAssignableFrom(entity.getClass()))) {
                returnedEntities.add((E) entity);
            }
        }
        return returnedEntities;
    }

    public Iterator<Selectable> getSelectedEntityIterator() {
        return getSelectedEntities().iterator();
    }

    public void assignRenderVisibilityModeToSelection(InitializeEntityCommandInvoker.RenderMode renderVisibilityMode) {
        assignRenderVisibilityModeToEntities(getSelectedEntities(true), renderVisibilityMode, true);
    }

    public void assignRenderVisibilityModeToEntities(Set<Long> entities, InitializeEntityCommandInvoker.RenderMode renderMode, boolean hasDescendants) {
        Iterator<EntityObject> descendants = getAllDescendantsOfType(new TypeFilter<EntityObject>() {
            @Override
            public boolean matches(Object o) {
                if (o instanceof EntityObject) {
                    IceIdAspect idAspect = ((EntityObject) o).findAspect(IceIdAspect.class);
                    return entities.contains(idAspect.getUniqueId());
                } else {
                    return false;
                }
            }

            @Override
            public EntityObject get(Object o) {
                return (EntityObject) o;
            }
        });

        Set<EntityObject> entityObjectSet = new HashSet<EntityObject>();
        while (descendants.hasNext()) {
            entityObjectSet.add(descendants.next());
        }

        assignRenderVisibilityModeToEntities(entityObjectSet, renderMode, hasDescendants);
    }

    /**
     * Aspects are updated at once on the calling thread. Dirtying and the scene-graph messages are
     * deferred to the event queue as a command. Entities with no aspect get a new one in the
     * requested mode.
     */
    public void assignRenderVisibilityModeToEntities(final Collection<EntityObject> selectedEntities, final InitializeEntityCommandInvoker.RenderMode renderVisibilityMode, boolean isRecursive) {
        final List<EntityObject> selectedInvisibleEntities = new LinkedList<EntityObject>();
        for (EntityObject entityObject : selectedEntities) {
            IceRenderVisibilityModeAspect visibilityModeAspect = entityObject.findAspect(IceRenderVisibilityModeAspect.class);
            if (visibilityModeAspect == null) {
                visibilityModeAspect = new BasicRenderVisibilityModeAspect(renderVisibilityMode);
                entityObject.putAspect(IceRenderVisibilityModeAspect.class, visibilityModeAspect);
            } else if (renderVisibilityMode != InitializeEntityCommandInvoker.RenderMode.NONE
                    && visibilityModeAspect.getRenderVisibilityMode() == InitializeEntityCommandInvoker.RenderMode.NONE) {
                selectedInvisibleEntities.add(entityObject);
            }
            visibilityModeAspect.setRenderVisibilityMode(renderVisibilityMode);
        }

        final Collection<EntityObject> entities = (Collection<EntityObject>) selectedEntities;
        final Command command = new Command(this, true) {
            protected boolean doAction() throws CommandException {
                for (EntityObject entity : selectedInvisibleEntities) {
                    entity.setDirty();
                }

                for (EntityObject selectedEntity : entities) {
                    IceIdAspect idAspect = selectedEntity.findAspect(IceIdAspect.class);
                    if (idAspect != null) {
                        long id = idAspect.getUniqueId();
                        MessageData data = new MessageData();
                        data.putBoolean("U", true);
                        data.putLong("ID", id);
                        // Receivers decode the render mode from its ordinal, so reordering the
                        // RenderMode constants changes what every avenue receives.
                        data.putInt("RM", renderVisibilityMode.ordinal());
                        for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
                            avenue.initializeEntity(data);
                        }
                    }
                }
                getSolution().fireModelEvents();
                return true;
            }
        };
        ICEEventQueue.scheduleEvent(new IceQueueExecutable("UPDATE_ENTITY_RENDER_MODES") {
            public void executeTask() {
                command.scheduleExecute(CommandModule.getIceConsole());
            }
        });
    }

    public HashSet<Long> getSelectedEntityIDs(boolean includeDescendants) {
        return getIDsFromEntities(getSelectedEntities(includeDescendants));
    }

    /**
     * With descendants included, every EntityObject below each selected root is added. The set
     * removes overlaps when one selected entity lies inside another.
     */
    public Set<EntityObject> getSelectedEntities(boolean includeDescendants) {
        List<EntityObject> selectedEntities = getSelectedEntitiesByClass(EntityObject.class, true);
        Set<EntityObject> rootEntities = new HashSet<EntityObject>(selectedEntities);
        Set<EntityObject> descendantEntities = new HashSet<EntityObject>();
        if (includeDescendants) {
            for (EntityObject rootEntity : rootEntities) {
                Set<EntityObject> rootDescendants = new HashSet<EntityObject>();
                Iterator<EntityObject> descendants = rootEntity.getAllDescendantsOfType(EntityObject.class);
                while (descendants.hasNext()) {
                    rootDescendants.add(descendants.next());
                }
                descendantEntities.addAll(rootDescendants);
            }
            rootEntities.addAll(descendantEntities);
        }

        return rootEntities;
    }

    /**
     * Entities without an id aspect add nothing to the result.
     */
    public HashSet<Long> getIDsFromEntities(Set<EntityObject> descendantEntities) {
        HashSet<Long> ids = new HashSet<Long>();
        for (EntityObject descendantEntity : descendantEntities) {
            IceIdAspect aspect = descendantEntity.findAspect(IceIdAspect.class);
            if (aspect != null) {
                ids.add(aspect.getUniqueId());
            }
        }
        return ids;
    }

    public void addSelectedEntity(Selectable selectable) {
        addSelectedIceEntity((IceEntity) selectable);
    }

    /**
     * Keeps the selection free of duplicates.
     */
    public void addSelectedIceEntity(IceEntity entity) {
        if (!selectedEntities.vectorContains(entity)) {
            selectedEntities.add(entity);
        }
    }

    public void removeSelectedEntity(Selectable selectable) {
        removeSelectedIceEntity((IceEntity) selectable);
    }

    public void removeSelectedIceEntity(IceEntity entity) {
        selectedEntities.vectorRemove(entity);
    }

    /**
     * The Solution has a Image Icon to set up a unique thumbnail for the user to dig through typical Solutions.
     */
    public ImageIcon getIcon() {
        return icon;
    }

    public void setIconFileName(String fileName) {
        icon = new ImageIcon(fileName);
        if (icon != null) {
            setTypicalSolutionIconFileName(fileName);
        }

    }

    public void setIcon(ImageIcon icon) {
        this.icon = icon;
    }

    public void translateEntities(Point3f oldPoint, Point3f position, Iterator iterator) {
        // The offset is computed once and applied to each EntityObject; other items from the
        // iterator are skipped.
        float x2 = position.x - oldPoint.x;
        float y2 = position.y - oldPoint.y;
        float z2 = position.z - oldPoint.z;
        while (iterator.hasNext()) {
            Object nextObject = iterator.next();
            if (nextObject instanceof EntityObject) {
                ((EntityObject) nextObject).translateBasePoint(x2, y2, z2, false);
            }
        }
    }

    /**
     * Shifts the children so the XY center sits at the origin and returns the old center. Example:
     * x from 2 to 10 and y from -4 to 4 gives center (6, 0, 0), and every child moves by (-6, 0,
     * 0).
     */
    public Point3f centerEntitiesAroundAbstractCenter() {
        Point3f point = findCenter(this);
        translateEntities(point, new Point3f(0, 0, 0), getChildren());
        return point;
    }

    /**
     * Returns the middle of the XY bounding box of the base points, not their mean; z is always 0.
     * With no transformable entities the sums cancel to 0, giving (0, 0, 0).
     */
    public Point3f findCenter(EntityObject parent) {
        Point3f center = new Point3f();
        float xMax = -Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        float xMin = Float.MAX_VALUE, yMin = Float.MAX_VALUE;

        TypeIterator<TransformableEntity> transformables = new TypeIterator<TransformableEntity>(parent.breadthFirstEnumeration(), TransformableEntity.class);
        while (transformables.hasNext()) {
            TransformableEntity nextEntity = transformables.next();
            Point3f currentPosition = nextEntity.getBasePoint3f();
            if (xMin > currentPosition.x) xMin = currentPosition.x;
            if (xMax < currentPosition.x) xMax = currentPosition.x;
            if (yMin > currentPosition.y) yMin = currentPosition.y;
            if (yMax < currentPosition.y) yMax = currentPosition.y;
        }

        center.x = (xMax + xMin) / 2f;
        center.y = (yMax + yMin) / 2f;
        center.z = 0;
        return center;
    }

    /**
     * Global resets (partner points, warning metadata, dynamic images, action recording) happen
     * only for the main solution. Other solutions clear just their own state.
     */
    public void clearSolution() {
        getAttributeHashMap().clear();
        if (isMainSolution()) {
            PartnerPoints.resetPartnerPoints();
        }
        resetAllReports();
        if (isMainSolution()) {
            WarningMetaDataManager.instance().clear();
        }
        if (inventoryReports != null) {
            // The loop runs over a copy of the values, so removing reports may change the map
            // without breaking it.
            for (InventoryReport r : new ArrayList<InventoryReport>(inventoryReports.values())) {
                removeInventoryReport(r);
            }
        }

        IceEditableNodeAspect nodeAspect = getAspect(IceEditableNodeAspect.class);

        // Children are iterated from a copy because they are taken out of this node during the
        // loop. EntityObjects cut themselves from the tree; other children are removed through the
        // node aspect.
        for (final IceEntity entity : NodeAspectUtilities.getCopiedIterableOfChildren(this)) {
            if (entity instanceof EntityObject) {
                final EntityObject entityObject = (EntityObject) entity;
                entityObject.cutFromTree();
            } else {
                nodeAspect.removeChild(entity);
            }
        }

        this.resetTimeInfo();
        this.selectedEntities.clear();
        if (keyAlikeMap != null) {
            keyAlikeMap.clear();
        }

        if (isMainSolution()) {
            DynamicImage.removeAllImages();
        }

        shouldClear = false;

        if (UserActionManager.shouldRecord() && isMainSolution()) {
            UserActionManager.record("clearSolution");
        }

        // References are cleared last, after every child has been detached.
        entityReferences.clear();
    }

    /**
     * Cleans up the GVT tree in all of the OptionObjects so that they can be cleared.
     */
    public static void cleanupGVTObjects() {
        OptionObject option = null;
        Iterator iterator = getWorldOptions().values().iterator();
        while (iterator.hasNext()) {
            option = (OptionObject) iterator.next();
            option.cleanupGVTObject();
        }
        if (TransformableEntity.questionGVT != null) {
            TransformableEntity.questionGVT.cleanup();
            TransformableEntity.questionGVT = null;
        }
        if (BasicCatalogPart.partsGVT != null) {
            BasicCatalogPart.partsGVT.cleanup();
            BasicCatalogPart.partsGVT = null;
        }
        GVTLibrary.clearLibrary();
        AssetCache.clearSVG();
    }


    public static void cleanUp3DModels() {
        OptionObject option = null;
        Iterator iterator = getWorldOptions().values().iterator();
        while (iterator.hasNext()) {
            option = (OptionObject) iterator.next();
            option.dump3DModel();
        }
    }

    public DataHeader getDataHeader() {
        return this.dataHeader;
    }

    /**
     * Set the data header.
     */
    public void setDataHeader(DataHeader dataHeader) {
        this.dataHeader = dataHeader;
    }

    /**
     * Checks run in order and the first match wins. Non-typical solutions, or those with exactly
     * one AbstractILine, are searched for an instawallable top-level child. The single-child
     * ALWAYS rule is tried last, whatever the typical status.
     */
    public InstawallMode determineInstawallMode() {
        // determine whether solution has any instawall items
        if (!isTypicalSolution() || getChildrenByClass(AbstractILine.class, true, true).size() == 1) {
            if (this instanceof SampleSolution) {
                SampleSolution sampleSolution = (SampleSolution) this;
                // When this IceBoxApp flag is set, an unloaded sample is loaded and its children
                // are then inspected. Otherwise an unloaded instawallable sample returns YES
                // without looking at children.
                if (IceBoxApp.displayPanduit() && !sampleSolution.isLoaded()) {
                    sampleSolution.load();
                } else {
                    if (!sampleSolution.isLoaded() && sampleSolution.isInstawallable()) {
                        return InstawallMode.YES;
                    }
                }

            }

            IceNodeAspect nodeAspect = this.getAspect(IceNodeAspect.class);
            for (IceEntity entity : nodeAspect.getChildren()) {
                if (entity instanceof InstaWallable) {
                    boolean instawallable = true;
                    // A snap set counts only if every wall set whose first sub wall has a first
                    // segment reports YES. Wall sets lacking either are ignored, and the scan
                    // stops at the first segment that is not YES.
                    if (entity instanceof GeneralSnapSet) {
                        IceNodeAspect snapSetNodeAspect = entity.getAspect(IceNodeAspect.class);
                        for (IceEntity snapChildEntity : snapSetNodeAspect.getChildren()) {
                            if (snapChildEntity instanceof AbstractWallSet) {
                                AbstractWallSet wallSet = (AbstractWallSet) snapChildEntity;
                                AbstractSubWall subWall = wallSet.getFirstSubWall();
                                if (subWall != null) {
                                    AbstractWallSegment firstWallSegment = subWall.getFirstWallSegment();
                                    if (firstWallSegment != null) {
                                        instawallable = (firstWallSegment.getInstawallMode() == InstawallMode.YES);
                                        if (!instawallable) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (((InstaWallable) entity).isValidForInstaWall() && instawallable) {
                        return InstawallMode.YES;
                    }
                }
            }
        }

        // a single child with an instawallable aspect is always instawallable
        if (NodeAspectUtilities.getChildCount(this) == 1) {
            for (IceEntity entity : NodeAspectUtilities.getChildren(this)) {
                IceInstawallAspect instawallAspect = entity.findAspect(IceInstawallAspect.class);
                if (instawallAspect != null && (instawallAspect.isInstaWallable()
                        || instawallAspect.isCenterWallable()
                        || instawallAspect.isEdgeWallable())) {
                    return InstawallMode.ALWAYS;
                }
            }
        }
        return InstawallMode.NO;
    }
}
