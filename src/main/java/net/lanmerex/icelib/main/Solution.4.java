package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.ReportDataModelListener;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.filehandling.DatabaseConstants;
import net.lanmerex.icelib.filehandling.FileNameConstants;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.commandmodules.CommandQueue;
import net.lanmerex.icelib.main.commandmodules.IceCommandThreadRegistry;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLine;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLineHostAspect;
import net.lanmerex.icelib.report.ReportMainHeading;
import net.lanmerex.icelib.report.ReportSubHeading;
import net.lanmerex.utilities.SnapshotVector;
import net.lanmerex.utilities.SortedCollection;
import net.lanmerex.utilities.TypeIterator;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;
import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurfaceSegment;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanel;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanelSegment;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicTile;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.TraitUpgrader;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.util.Mirrorable;
import net.dalmedex.industry.electrical.GenericElectricalBox;
import net.dalmedex.industry.walls.electrical.GenericFacePlate;

import org.apache.log4j.Logger;

/**
 * stores all the info for a single solution
 */

public class Solution extends TypeableEntity implements FileNameConstants, DatabaseConstants, VisibleSolutionInterface, Mirrorable {

    // *** INSTANCE VARIABLES ***
    private static Logger logger = Logger.getLogger(Solution.class);
    public static HashMap<String, TypeObject> worldTypes;
    public static HashMap<String, String> catalogSearchTokens;
    public static HashMap<String, OptionObject> worldOptions;
    /**
     * Static maps and vectors are shared by all solutions; worldTypes, worldOptions and
     * catalogSearchTokens stay null until assigned elsewhere.
     */
    public static HashMap<String, AttributeProxy> worldAttributeProxy; // *** NOTE: these are shared across all instances
    public static HashMap<String, LightWeightTypeObject> worldLightWeightTypes = new HashMap<String, LightWeightTypeObject>();
    public static Vector<ReportMainHeading> reportMainHeading = new Vector<ReportMainHeading>();
    public static Vector<ReportSubHeading> reportSubHeading = new Vector<ReportSubHeading>();
    private String cadSolutionId;
    private static SolutionSet worldSolution ;
    private Collection<DataModelListener> stage1DataModelListeners = new Vector<DataModelListener>(10, 10);
    private Collection<DataModelListener> stage2DataModelListeners = new Vector<DataModelListener>(10, 10);
    private Collection<DataModelListener> reportDataModelListeners = new Vector<DataModelListener>(10, 10);
    private Vector<SelectionListener> selectionListeners = new Vector<SelectionListener>(10, 10);
    private SnapshotVector<IceEntity> selectedEntities = new SnapshotVector<IceEntity>(10, 10);
    private String id;
    private Object eventHandlerSyncObject = new Object();
    private ModelEventHandler eventHandler;
    private boolean fireModelEventsEnabled = true;

    private Set<FireModelEventsListener> fireModelEventsListeners = new HashSet<FireModelEventsListener>();
    /**
     * Shared by every Solution instance; see getAvailableListenerID.
     */
    private static int maxListenerId = 0;

    class SelectionEventThread implements Runnable {

        SelectionListener listener;

        public SelectionEventThread(SelectionListener l) {
            listener = l;
        }

        public void run() {
            // The event source is this runnable and the selection belongs to the enclosing
            // solution.
            listener.selectionChanged(new SelectionEvent(this, Solution.this));
        }

    }

    class ModelEventThread implements Runnable {
        Solution solution;
        DataModelListener listener;

        /**
         * The event source is this runnable; the solution is carried as the changed model.
         */
        public ModelEventThread(Solution solution, DataModelListener listener) {
            this.solution = solution;
            this.listener = listener;
        }

        public void run() {
            listener.dataModelChanged(new DataModelChangedEvent(this, solution));
        }
    }

    public interface FireModelEventsListener {
        void modelEventsFired(boolean stage1, boolean stage2, boolean report);
    }

    /**
     * Clears the whole selection and then reselects entities that should survive the hover:
     * descendants of mouseOverEntity, and the elevation of a hovered tile, panel or panel segment.
     * With a null mouseOverEntity every instanceof test fails, so nothing is reselected.
     */
    public void unSelectAll(final Selectable mouseOverEntity) {

        // double check if all child entities are still selected
        SnapshotVector.SnapshotRunnable<IceEntity> action = new SnapshotVector.SnapshotRunnable<IceEntity>() {
            public void run(SnapshotVector<IceEntity> snapshot) {
                Vector toReselect = new Vector();
                for (IceEntity ice : snapshot) {
                    // The solution itself is a TypeableEntity and is never carried over.
                    if (ice instanceof TypeableEntity && !(ice instanceof Solution)) {
                        TypeableEntity e = (TypeableEntity) ice;
                        // part of the unselectall process is to double check that the selected set of objects is valid.
                        // this is to check if the selected object is still visible, and if not, then it should be excluded (and unselected) from this list
                        if (e.isSelected()) {
                            if (mouseOverEntity instanceof EntityObject && e.hasAncestor((EntityObject) mouseOverEntity)) {
                                // Stems under a hovered iline and face plates under a hovered
                                // electrical box are dropped, even though they are descendants.
                                if ((e instanceof BasicSegment && mouseOverEntity instanceof BasicILine) || (e instanceof GenericFacePlate && mouseOverEntity instanceof GenericElectricalBox)) {
                                    // if stem is selected and mouse is over iline, or 
                                    // if the face plate is selected and mouse is over the electrical box, then the child is excluded. 
                                } else {
                                    toReselect.add(e);
                                }
                            } else if (mouseOverEntity instanceof BasicTile && e == ((BasicTile) mouseOverEntity).getElevation()) {
                                toReselect.add(e);
                            } else if (mouseOverEntity instanceof BasicPanel && ((BasicPanel) mouseOverEntity).getParentPanelSegment() != null && e == ((BasicPanel) mouseOverEntity).getParentPanelSegment().getElevation()) {
                                toReselect.add(e);
                            } else if (mouseOverEntity instanceof BasicPanelSegment && e == ((BasicPanelSegment) mouseOverEntity).getElevation()) {
                                toReselect.add(e);
                            }
                        }
                    }
                }
                // unselect all
                for (IceEntity ice : new Vector<IceEntity>(snapshot)) {
                    if (ice instanceof Selectable) {
                        ((Selectable) ice).handleUnSelect(Solution.this);
                    } else {
                        ice.getAspect(IceSelectionProvisoryAspect.class).setSelected(false);
                    }
                }
                // Reselection must come after this clear, or the entities just reselected would be
                // wiped out.
                snapshot.removeAllElements();
                for (TypeableEntity e : (Vector<TypeableEntity>) toReselect) {
                    e.setSelected(true, Solution.this);
                }

            }
        };
        // The whole check, clear and reselect runs as one action handed to executeSynchronized.
        selectedEntities.executeSynchronized(action);
    }

    public void selectAll() {
        Ice2DRootNode root2DNode = get2DNode();
        if (root2DNode != null) {
            root2DNode.selectAll();
        }
    }

    public static TypeObject typeObjectByName(String name) {
        TypeObject toret = null;
        if (name != null) {
            // worldTypes must be assigned before this lookup, unlike worldAttributeProxy, which is
            // null-checked.
            toret = worldTypes.get(name);
            if (toret == null) { // * for trait upgrader if name does not find, perhaps it was upgraded?
                String upgradedKey = TraitUpgrader.upgradedTypeKey(name);
                // Upgrade events fire whenever an upgraded key exists, even if that key is missing
                // too and null is returned.
                if (upgradedKey != null) {
                    toret = worldTypes.get(upgradedKey);
                    fireTypeUpgradeEvents(name, upgradedKey, TraitUpgrader.upgradeWarning(name));
                }
            }
        }
        return toret;
    }

    public static Map<String, String> getCatalogSearchTokens() {
        return catalogSearchTokens;
    }


    public static OptionObject optionObjectByName(String name) {
        OptionObject toret = null;
        if (name != null) {
            toret = worldOptions.get(name);
            if (toret == null) { // * for trait upgrader
                // Same fallback as typeObjectByName: events fire even when the upgraded key also
                // misses.
                String upgradedKey = TraitUpgrader.upgradedOptionKey(name);
                if (upgradedKey != null) {
                    toret = worldOptions.get(upgradedKey);
                    fireOptionUpgradeEvents(name, upgradedKey, TraitUpgrader.upgradeWarning(name));
                }
            }
        }
        return toret;
    }

    public static LightWeightTypeObject lwTypeObjectByName(String name) {
        LightWeightTypeObject toret = null;
        if (name != null) {
            toret = worldLightWeightTypes.get(name);
            if (toret == null) { // * for trait upgrader
                // Same fallback as typeObjectByName: events fire even when the upgraded key also
                // misses.
                String upgradedKey = TraitUpgrader.upgradedLightweightTypeKey(name);
                if (upgradedKey != null) {
                    toret = worldLightWeightTypes.get(upgradedKey);
                    fireLWTypeUpgradeEvents(name, upgradedKey, TraitUpgrader.upgradeWarning(name));
                }
            }
        }
        return toret;
    }

    public static AttributeProxy attributeProxyByName(String name) {
        // Returns null for a null name or while the proxy map is unassigned.
        AttributeProxy toret = null;
        if (name != null) {
            if (worldAttributeProxy != null) {
                toret = worldAttributeProxy.get(name);
            }
        }
        return toret;
    }

    // *** DATA MODEL LISTENER METHODS ***
    private int getAvailableListenerID() {
        // Static counter, so ids are unique across all solutions, not per solution.
        return maxListenerId++;
    }

    /**
     * Returns a String with details about all the listeners that are currently registered.
     * Useful for debug.
     */
    private String getDataModelListenersInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n\r Total listeners: " + (stage1DataModelListeners.size() + reportDataModelListeners.size() + stage2DataModelListeners.size()));
        sb.append("\n\r Stage 1 listeners:" + stage1DataModelListeners.size());
        for (DataModelListener modelListener : stage1DataModelListeners) {
            sb.append("\n\r\t" + modelListener.getListenerId() + " " + modelListener.toString());
        }
        sb.append("\n\r Report listeners: " + reportDataModelListeners.size());
        for (DataModelListener modelListener : reportDataModelListeners) {
            sb.append("\n\r\t" + modelListener.getListenerId() + " " + modelListener.toString());
        }
        sb.append("\n\r Stage 2 listeners: " + stage2DataModelListeners.size());
        for (DataModelListener modelListener : stage2DataModelListeners) {
            sb.append("\n\r\t" + modelListener.getListenerId() + " " + modelListener.toString());
        }

        return sb.toString();
    }

    public void addDataModelListener(DataModelListener l) {
        if (l != null) {
            Collection listenerPhaseCollection = null;
            int stage = l.getStage();
            // Stage must be 1, 2 or 3; any other value leaves the collection null and the contains
            // call throws NullPointerException.
            if (stage == 1) {
                listenerPhaseCollection = stage1DataModelListeners;
            } else if (stage == 2) {
                listenerPhaseCollection = stage2DataModelListeners;
            } else if (stage == 3) {
                listenerPhaseCollection = reportDataModelListeners;
            }
            // A listener already registered in its stage keeps its existing id and is not added
            // twice.
            if (!listenerPhaseCollection.contains(l)) {
                int availableID = getAvailableListenerID();
                // The counter starts at 0 and counts up, so -1 is only returned after it wraps
                // past Integer.MAX_VALUE.
                if (availableID != -1) {
                    l.setListenerId(availableID);
                    listenerPhaseCollection.add(l);
                }
            }
        }
    }

    /**
     * unregisters the listener
     *
     * @param l
     */
    public void removeDataModelListener(DataModelListener l) {
        if (l == null) {
            return;
        }
        try {
            // A listener is removed from the first stage collection containing it;
            // addDataModelListener puts it in only one.
            if (stage1DataModelListeners.contains(l)) {
                stage1DataModelListeners.remove(l);
            } else if (stage2DataModelListeners.contains(l)) {
                stage2DataModelListeners.remove(l);
            } else if (reportDataModelListeners.contains(l)) {
                reportDataModelListeners.remove(l);
            }
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(Solution.java,3306)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
    }

    public DataModelListener getStage1DataModelListenerByClass(Class classReference) {
        return getDataModelListenerByClass(stage1DataModelListeners, classReference);
    }

    private DataModelListener getDataModelListenerByClass(Collection collection, Class classReference) {
        for (Object o : collection) {
            // Returns the first match in registration order, or null.
            if (o instanceof DataModelListener && classReference.isInstance(o)) {
                return (DataModelListener) o;
            }
        }
        return null;
    }

    public ReportDataModelListener getReportDataModelListenerByClass(Class classReference) {
        for (Object o : reportDataModelListeners) {
            // Returns the first match in registration order, or null.
            if (o instanceof ReportDataModelListener && classReference.isInstance(o)) {
                return (ReportDataModelListener) o;
            }
        }
        return null;
    }


    /**
     * Sets whether the fireModelEvents method is turned off or on.
     * Useful to temporarily turn off a complete model compile.
     *
     * @param fireModelEventsEnabled
     */
    public void setFireModelEventsEnabled(boolean fireModelEventsEnabled) {
        this.fireModelEventsEnabled = fireModelEventsEnabled;
    }

    public boolean isFireModelEventsEnabled() {
        return fireModelEventsEnabled;
    }

    public void addFireModelEventsListener(FireModelEventsListener listener) {
        fireModelEventsListeners.add(listener);
    }

    public void removeFireModelEventsListener(FireModelEventsListener listener) {
        fireModelEventsListeners.remove(listener);
    }

    private void notifyFireModelEventsListeners(boolean stage1, boolean stage2, boolean report) {
        // HashSet order, so listeners are notified in no fixed order; adding the same listener
        // twice has no effect.
        for (FireModelEventsListener listener : fireModelEventsListeners) {
            listener.modelEventsFired(stage1, stage2, report);
        }
    }

    /**
     * Runs all stages of model events and waits for them to finish.
     * Reports a recoverable exception when not called from the command queue or a registered thread.
     */
    public void fireModelEvents() {
        // A call from any other thread is only reported as recoverable; the events still fire.
        if (!(CommandQueue.isCommandQueueThread() || IceCommandThreadRegistry.isThreadRegistered(Thread.currentThread()))) {
            IceExceptionHandler.handleRecoverableException("Solution.fireModelEvents() called from thread other than CommandQueue.", new IllegalStateException());
        }
        createModelEventHandler(true, true, true);
        if (eventHandler != null) {
            eventHandler.waitForFinish();
        }
    }

    public void fireModelEventsStage2Only() {
        createModelEventHandler(false, false, true);
        if (eventHandler != null) {
            eventHandler.waitForFinish();
        }
    }

    /**
     * Use the other version with no parameters to run the standard compilation sequence.
     *
     * @param stage1
     * @param stage2
     * @param report
     */
    @Deprecated
    public void fireModelEvents(boolean stage1, boolean stage2, boolean report) {
        createModelEventHandler(stage1, stage2, report);
        if (eventHandler != null) {
            eventHandler.waitForFinish();
        }
    }

    /**
     * Runs under eventHandlerSyncObject, so concurrent requests are serialized;
     * FireModelEventsListeners are notified first, even when firing is disabled.
     */
    private void createModelEventHandler(boolean stage1, boolean stage2, boolean report) {
        synchronized (eventHandlerSyncObject) {
            notifyFireModelEventsListeners(stage1, stage2, report);
            if (fireModelEventsEnabled) {
                if (eventHandler == null || !eventHandler.isAlive()) {
                    eventHandler = new ModelEventHandler(stage1, stage2, report, this);
                    // run() executes on the calling thread while the lock is held, so a second
                    // caller blocks until this handler returns.
                    eventHandler.run();
                } else {
                    // A handler that is still alive is reset instead of replaced, so at most one
                    // handler per solution is ever running.
                    eventHandler.reset();
                }
            } else {
                logger.warn("********** Fire model events called while it was disabled **********");
            }
        }
    }

    /**
     * This method fires model events on all the ReportDataModelListeners that are in the listeners collection
     * passed in.
     * The events are processed according to their compilation priority value. Any listeners that are not
     * ReportDataModelListeners will be run but not in any guaranteed order.
     */
    public void runReportModelEvents(Collection listeners) {
        runReportModelEvents(this, listeners);
    }

    public void runReportModelEvents(DefaultMutableTreeNode rootNode, Collection listeners) {
        SortedCollection sortedListeners = new SortedCollection();
        ReportDataModelListener listener;
        Iterator sortedIterator;
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            // Every element must be a DataModelListener or the cast throws ClassCastException.
            DataModelListener l = (DataModelListener) iterator.next();
            if (l instanceof ReportDataModelListener) {
                listener = (ReportDataModelListener) l;
                sortedListeners.add(listener.getCompilationPriority(), listener);
            } else {
                logger.error("Listener is not ReportDataModelListener. Just gonna run anyway: " + l);
                // Non-report listeners run immediately during the scan, so they always run before
                // any prioritized listener.
                runModelEvent(l);
            }
        }
        // Report listeners run one after another on this thread, in the order SortedCollection
        // gives their compilation priorities.
        for (sortedIterator = sortedListeners.iterator(); sortedIterator.hasNext();) {
            DataModelListener l = (DataModelListener) sortedIterator.next();
            runModelEvent(l);
        }
    }

    public void runModelEvent(DataModelListener listener) {
        runModelEvent(listener, this);
    }

    public void runModelEvent(DataModelListener listener, Solution source) {
        try {
            // The event source is this solution and the changed solution is the source argument;
            // the one-argument overload passes this for both.
            listener.dataModelChanged(new DataModelChangedEvent(this, source));
        } catch (ConcurrentModificationException e) {
            throw e;
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(Solution.java,3539)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
            logger.error("Exception occurred running model event for listener: " + listener.getClass(), e);
        }
    }

    private void fireModelEvents(Solution source, Collection<DataModelListener> listeners) {
        DataModelListener ml;
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            ml = (DataModelListener) iterator.next();
            fireModelEvent(ml, source);
        }
    }

    /**
     * Runs the model event for a registered listener on its own thread.
     *
     * @param ml
     * @param source
     */
    private void fireModelEvent(DataModelListener ml, Solution source) {
        if (ml != null) {
            // A listener counts as enabled only while it is in one of the three stage collections,
            // so a removed listener gets no thread.
            if (isListenerEnabled(ml)) {
                // Each listener runs on its own new thread and nothing joins it, so this returns
                // before the listener finishes.
                Thread thread = new Thread(new ModelEventThread(source, ml), "ICE.ModelEvent-" + ml.getClass().getSimpleName());
                if (thread.getContextClassLoader() == null) {
                    // Falls back to the system class loader only when no context loader was
                    // inherited.
                    thread.setContextClassLoader(ClassLoader.getSystemClassLoader());
                }
                thread.start();
            }
        }
    }

    /**
     * Disables this listener from receiving any more model change events.
     *
     * @param dataModelListener
     */
    private void disableListener(DataModelListener dataModelListener) {
        try {
            if (stage1DataModelListeners.contains(dataModelListener)) {
                stage1DataModelListeners.remove(dataModelListener);
            } else if (stage2DataModelListeners.contains(dataModelListener)) {
                stage2DataModelListeners.remove(dataModelListener);
            } else if (reportDataModelListeners.contains(dataModelListener)) {
                reportDataModelListeners.remove(dataModelListener);
            }
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(Solution.java,3599)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
    }

    private boolean isListenerEnabled(DataModelListener dataModelListener) {
        boolean b = false;
        try {
            if (stage1DataModelListeners.contains(dataModelListener)) {
                b = true;
            } else if (stage2DataModelListeners.contains(dataModelListener)) {
                b = true;
            } else if (reportDataModelListeners.contains(dataModelListener)) {
                b = true;
            }
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(Solution.java,3622)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
        return b;
    }

    // *** SELECTION LISTENER METHODS ***
    synchronized public void addSelectionListener(SelectionListener l) {
        if (!selectionListeners.contains(l)) {
            selectionListeners.add(l);
        }
    }

    synchronized public void removeSelectionListener(SelectionListener l) {
        if (l != null) {
            selectionListeners.remove(l);
        }
    }

    public void fireSelectionEvents() {
        for (int i = 0; i < selectionListeners.size(); i++) {
            // One new thread per listener, so listeners run concurrently and this returns before
            // any has finished.
            new Thread(new SelectionEventThread((SelectionListener) selectionListeners.get(i)), "Solution.fireSelectionEvents").start();
        }
    }

    public static HashMap<String, OptionObject> getWorldOptions() {
        return worldOptions;
    }

    public static HashMap<String, TypeObject> getWorldTypes() {
        return worldTypes;
    }

    public static SolutionSet getWorldSolution() {
        // Populated lazily on first access.
        if (worldSolution == null) {
            populateTree();
        }
        return worldSolution;
    }

    public static Vector<ReportMainHeading> getMainHeading() {
        return reportMainHeading;
    }

    public static Vector<ReportSubHeading> getSubHeading() {
        return reportSubHeading;
    }

    public static SolutionSet getILineSolution() {
        // Reads the field directly, so it does not trigger populateTree; the world solution must
        // already be populated.
        return SampleSolutionFactory.populateILinePaintableCollection(worldSolution);
    }

    public Vector<SimplePlanLine> getSelectedLineEntities() {
        Vector allLinePaintables = new Vector();
        Iterator iterator = getSelectedEntityIterator();
        while (iterator.hasNext()) {
            Selectable selectable = (Selectable) iterator.next();
            // Circles are ILinePaintable but are skipped here; they contribute only through an
            // enabled SimplePlanLineHostAspect.
            if (selectable instanceof ILinePaintable && !(selectable instanceof CircleEntity)) {
                allLinePaintables.add((ILinePaintable) selectable);
            } else if (selectable instanceof IceEntity) {
                SimplePlanLineHostAspect lineHost = (SimplePlanLineHostAspect) ((IceEntity) selectable).findAspect(SimplePlanLineHostAspect.class);
                if (lineHost != null && lineHost.isEnabled()) {
                    allLinePaintables.addAll(lineHost.getSelectedLines());
                }
            }
        }
        return allLinePaintables;
    }

    public int getSelectedLineCount() {
        int ret = 0;
        Iterator iterator = getSelectedEntityIterator();
        while (iterator.hasNext()) {
            Selectable selectable = (Selectable) iterator.next();
            // Counting rules mirror getSelectedLineEntities, so the count equals the size of that
            // vector.
            if (selectable instanceof ILinePaintable && !(selectable instanceof CircleEntity)) {
                ret++;
            } else if (selectable instanceof IceEntity) {
                SimplePlanLineHostAspect lineHost = (SimplePlanLineHostAspect) ((IceEntity) selectable).findAspect(SimplePlanLineHostAspect.class);
                if (lineHost != null && lineHost.isEnabled()) {
                    for (SimplePlanLine line : lineHost.getSelectedLines()) {
                        ret++;
                    }
                }
            }
        }
        return ret;
    }

    // retrieves all selected instances of BasicWorksurfaceSegment, including those under selected EntityObjects
    public Vector getSelectedBasicWorksurfaceSegments() {
        Vector allLinePaintables = new Vector();
        Selectable s;
        Iterator iterator = getSelectedEntityIterator();
        while (iterator.hasNext()) {
            s = (Selectable) iterator.next();
            if (s instanceof BasicWorksurfaceSegment) {
                allLinePaintables.add(s);
            } else if (s instanceof EntityObject) {
                // Selected EntityObjects contribute their worksurface segment children, so a
                // segment can appear twice if both it and its parent are selected.
                allLinePaintables.addAll(((EntityObject) s).getBasicWorksurfaceSegmentChildren());
            }
        }
        return allLinePaintables;
    }


    public static Solution getWorldStampableSolutionById(String id) {
        Solution toret = null;
        TypeIterator iterator;
        Solution s;
        // Breadth-first, so the shallowest matching solution wins.
        iterator = new TypeIterator(getWorldSolution().breadthFirstEnumeration(), Solution.class);
        while (iterator.hasNext()) {
            s = (Solution) iterator.next();
            // Matching is exact and case-sensitive; every solution reached must have a non-null
            // id. Returns null when nothing matches.
            if (s.getId().equals(id)) {
                toret = (Solution) s.clone(); // *** NOTE: returns a clone, not the world instance
                break;
            }
        }
        return toret;
    }

    public String getCadSolutionId() {
        return cadSolutionId;
    }

    public static Solution findSolutionForEntity(IceEntity entity) {
        IceNodeAspect nodeAspect;
        // Walks up the parent chain; an EntityObject answers directly through getSolution. Returns
        // null if the chain ends without a Solution, and every other entity on the way must have
        // an IceNodeAspect.
        while (!(entity == null || entity instanceof Solution)) {
            if (entity instanceof EntityObject) {
                return ((EntityObject) entity).getSolution();
            }
            nodeAspect = entity.getAspect(IceNodeAspect.class);
            entity = nodeAspect.getParent();
        }
        return (Solution) entity;
    }

    public static Solution getSolutionById(String id) {
        Solution toret = null;
        TypeIterator iterator;
        Solution s;
        String cadId;
        String solutionId;
        iterator = new TypeIterator(getWorldSolution().breadthFirstEnumeration(), Solution.class);
        while (iterator.hasNext()) {
            s = (Solution) iterator.next();
            cadId = s.getCadSolutionId();
            solutionId = s.getId();
            // Matches the cad id or the id, ignoring case; a null id never matches.
            if ((cadId != null && cadId.equalsIgnoreCase(id)) || (solutionId != null && solutionId.equalsIgnoreCase(id))) {
                toret = (Solution) s.clone(); // *** NOTE: returns a clone, not the world instance
                break;
            }
        }
        if (toret == null) {
            // Unlike getWorldStampableSolutionById, a miss throws instead of returning null.
            throw new NullPointerException("Solution.getWorldEntityById() could not find solution: " + id);
        }
        return toret;
    }

    public static SolutionSet getSolutionSetByPath(TreePath treePath) {
        // The last path component must be a SolutionSet or the cast throws ClassCastException.
        return (SolutionSet) treePath.getLastPathComponent();
    }

}
