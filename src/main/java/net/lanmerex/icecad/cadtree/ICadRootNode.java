package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.SafeArray;
import com.inzoom.comjni.Variant;

import java.util.ArrayList;
import java.util.Vector;

import javax.vecmath.Point3f;

import jcw.AutoCAD.AcadBlock;
import jcw.AutoCAD.AcadDocument;
import jcw.AutoCAD.IAcadBlock;
import jcw.AutoCAD.IAcadModelSpace;
import jcw.AutoCAD.IAcadUtility;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.IceLayer;
import net.lanmerex.icebox.canvas2d.IceLayerDefinitions;
import net.lanmerex.icecad.cadtree.debug.ICadTreeDebugger;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.IceCommandThreadRegistry;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.utilities.IceProgressManager;

import org.apache.log4j.Logger;

/**
 * Class ICadRootNode
 * <p/>
 * Subclass of ICadTreeNode. This class does not correspond to a cad entity.
 * Instead it's the root for all AutoCAD trees.
 */
public class ICadRootNode extends ICadTreeNode implements DataModelListener {
    private static Logger logger = Logger.getLogger(ICadRootNode.class);

    /** Solution associated with the document. */
    private Solution solution;
    private int listenerId;

    /** AutoCAD document for the drawing. */
    private AcadDocument cadDocument;
    /** Tree debugger who shows the state of entire ICE/AutoCAD interface. */

    private ICadTreeDebugger treeDebugger = null;

    /** Pool of AcadBlocks held by the root node. */
    private ArrayList<IAcadBlock> iceBlocks = new ArrayList<IAcadBlock>(5000);

    /** Map to find the cad entity based on the iceId. */
    private ICadIntHashMap idMap = new ICadIntHashMap();

    /** CadUtility that's obtained from document and used everywhere. */
    private IAcadUtility cadUtility = null;

    /** Cad ModelSpace obtained from CadDocument. Used mostly for adding solids and other entities that can only be added to ModelSpace. */
    private IAcadModelSpace myModelSpace = null;

    private static boolean solutionInitialized = false;

     /** Whether this node is registered as a DataModelListener on the solution. */
    private boolean dmListenerAdded = true;
    /** ICE layers are handled by this vector. */
    private ArrayList<ICadLayerTreeNode> layers = new ArrayList<ICadLayerTreeNode>(10);
    /** This thread handles xClip-ing if the proper flag is set. */
    private XClipWatcherThread xClipWatcherThread = null;
    /** Sometimes the nodes needs to be updated immediately, so the processing order is changed. */
    private ArrayList<ICadTreeNode> forImmediateUpdate = new ArrayList<ICadTreeNode>(10000);
    /** XClip commands that are sent later by the XClipWatcherThread. */
    private ArrayList<String> xClips = new ArrayList<String>(10000);

    private ICadDocumentListener docListener = null;

    /** when set to yes it will zoom extends ICE on completion of processing of the cad tree */
    private boolean zoomExtendsRequired = true;

    /**
     * The command is typed text. The trailing space ends the input the way Enter would on the
     * AutoCAD command line.
     */
    private static final String ZOOM_EXTENDS_COMMAND = "z a ";
    /**
     * This is shared by all root nodes and is consumed by the next processForDirectUpdate that
     * regenerates.
     */
    private static boolean needsRegen = false;


     /**
     * Constructor
     */
    public ICadRootNode() {
        // The root has no ICE entity and no cad entity of its own.
        super(null);
        createLayers();
    }

    /**
     * Constructor
     * @param doc AcadDocument instance associated with the drawing.
     * @param sol Solution to draw, a new one is created when null.
     * @param listener document listener of the drawing.
     */
    public ICadRootNode(AcadDocument doc, Solution sol, ICadDocumentListener listener) {
        super(null);
        try {
            this.docListener = listener;
            cadDocument = doc;
            solution = sol;
            ICadHub.printDebug("Initializing Solution", logger);
            // initSolution runs before createLayers. Exceptions anywhere in this block are printed
            // and not rethrown, so construction always completes.
            initSolution();
            ICadHub.printDebug("Solution initialized", logger);
            createLayers();
            if (ICadIceDocumentListener.debug) {
                treeDebugger = new ICadTreeDebugger(this);
            }
        } catch (Exception ex) {
            System.out.println("Automatically Generated Exception Log(ICadRootNode.java,112)[" + ex.getClass() + "]: "
                    + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * dataModelChanged
     */
    public void dataModelChanged(DataModelChangedEvent e) {
        // Repaints are skipped while the ICE document listener reports that files are being
        // installed. Any other kind of listener, or none, always triggers ICEREPAINT.
        boolean modifiable = (docListener != null && docListener instanceof ICadIceDocumentListener) && ((ICadIceDocumentListener)docListener).isInstallFilesInProgress();
        if (!modifiable) {
            ICadHub.printDebug("[ICadRootNode] -> DataModelChanged ", logger);
            initiateIceCommandThread("ICEREPAINT ");
        }
    }


    /**
     * processChildNodes
     *
     * Draws each of the child nodes while showing the progress.
     */
    protected void processChildNodes(Object target) {

        // The progress total is the number of scheduled actions counted before this pass. It is
        // reset to zero at the end, along with the processed and cad-op counters.
        IceProgressManager.startProgressStatus("Updating AutoCAD...", numberOfScheduledActions, IceProgressManager.ICEProgressStatusOwnerID.DIRECT_DRAW_ID);

        // The default layer is refreshed before the children draw and restored afterwards, so the
        // layer the children make active does not stay current.
        docListener.updateDefaultLayer();

        super.processChildNodes(target);

        resetToDefaultLayer();

        IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.DIRECT_DRAW_ID);

        numberOfProcessed = 0;
        ICadHub.printDebug("Number of cad ops: " + numberOfCadOps, logger);
        // This runs before numberOfCadOps is reset, so the count logged above still covers this
        // pass.
        handleXClips();
        numberOfCadOps = 0;
        numberOfScheduledActions = 0;
        if (treeDebugger != null) {
            treeDebugger.treeChanged();
        }
    }

    /**
     * Each call starts a new watcher thread when LANMEREX is visible or TURN_ON_ONE_ICE is set.
     * Otherwise the queued xClip commands stay queued for a later call.
     */
    public void handleXClips() {
        if (IceBoxApp.isLANMEREXVisible() || IceApp.TURN_ON_ONE_ICE) {
            xClipWatcherThread = new XClipWatcherThread();
            new Thread(xClipWatcherThread).start();
        }
    }

    public void setAllCadNodesDirty() {
        solution.setDirty(getListenerId());
    }

    public static void setNeedsRegen(boolean needsRegen) {
        ICadRootNode.needsRegen = needsRegen;
    }

    /**
     * The caller's thread is registered only if it was not registered already, and only that
     * registration is undone in the finally block. The solution write lock is held for the whole
     * draw, regen and xClip hand-off.
     */
    public void processForDirectUpdate(boolean doRegen) {
        boolean isMainThreadSet;
        isMainThreadSet = IceCommandThreadRegistry.isThreadRegistered(Thread.currentThread());
        if (!isMainThreadSet) {
            IceCommandThreadRegistry.registerThread(Thread.currentThread());
        }

       try {
        long ctTime = System.currentTimeMillis();
        solution.getWriteLock();
        try {
            // A failed drawCad is only logged. The tree is still processed against model space
            // with whatever was scheduled.
            solution.drawCad(this, listenerId);
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(ICadRootNode.java,178)[" + e.getClass()
                    + "]: " + e.getMessage());
            e.printStackTrace();
        }
        processNode(myModelSpace);

        // needsRegen is static, so a request raised from any root node causes a regen here. It is
        // cleared even when the regen throws.
        if (doRegen || needsRegen) {
            try {
                cadDocument.regen(0);
            } catch (Exception e) {
                System.out.println("Automatically Generated Exception Log(ICadRootNode.java,189)[" + e.getClass()
                        + "]: " + e.getMessage());
                e.printStackTrace();
            }
            needsRegen = false;
        }

        long et = System.currentTimeMillis();
        ICadHub.printDebug("Processing cad tree took: " + (et-ctTime) + " ms", logger);

        handleXClips();

        } finally {
            solution.releaseWriteLock();
            if (!isMainThreadSet) {
                IceCommandThreadRegistry.unregisterThread(Thread.currentThread());
            }
        }
    }


    /**
     * Zoom extents is sent only once, after the first processing. setZoomExtendsRequired(true)
     * requests it again. The flag is cleared before the command is sent.
     */
    protected void processNode(Object target) {
        super.processNode(target);
        //zoom / pan extents after initializing tree
        if (zoomExtendsRequired) {
            zoomExtendsRequired = false;
            zoomExtends();
        }
    }

    /**
     * Zooms to the extents of the drawing
     */
    public void zoomExtends() {
        initiateIceCommandThread(ZOOM_EXTENDS_COMMAND);
    }

    /**
     * This tells the cad tree that the tree needs to zoom extends when updating from the solution
     *
     * @param value boolean to set zoom extends required or not required
     */
    public void setZoomExtendsRequired(boolean value) {
        zoomExtendsRequired = value;
    }
    
    public void setListenerId(int lid) {
        listenerId = lid;
    }

    public int getListenerId() {
        return listenerId;
    }

    /**
     * Method getStage. Returns 2.
     * @see ICadTreeNode#getStage()
     */
    public int getStage() {
        return 2;
    }

    public Solution getSolution() {
        return solution;
    }

    /**
     * When no solution is given, a new main solution is created. This node is always registered as
     * its data model listener.
     */
    public void initSolution() {

        TypeObject etype = Solution.typeObjectByName("SolutionType");
        if (solution == null) {
            solution = new Solution("IceCAD Solution", "Initial IceCAD Solution", etype);
            solution.setMainSolution(true);
        }
        solution.addDataModelListener(this);
        // This is called for the effect of CommandModule.getInstance on the solution. The returned
        // module is not kept.
        getCommandModule();
    }


    /**
     *
     * @return command module
     */
    public CommandModule getCommandModule() {
        return CommandModule.getInstance(solution);
    }

    /**
     * Adds the ICE layer nodes to the tree.
     */
    public void createLayers() {
        // Order matters. layers.get(0) (IceLayer0) is the fallback in getLayerNodeByLayerName, and
        // layers.get(1) (IceLayer1) is the fallback in getIceLayerNode.
        addLayer("IceLayer0", false, true, 1);
        addLayer("IceLayer1", true, true, 2);
        addLayer("IceLayer2", false, true, 3);
        addLayer("IceLayer3", true, true, 4);
        //tags & panel numbers
        addLayer("IceDimensionLayer", !IceBoxApp.ALLOW_MOVEABLE_TAGS, true, 1);
        addLayer("IceAnnotationLayer", true, true, 2);
        addLayer("IceTagLayer", !IceBoxApp.ALLOW_MOVEABLE_TAGS, true, 2);
        addLayer("IceMovedTagLayer", false, true, 4);
        addLayer("IceElectricalLayer", false, true, 2);
        addLayer("IceStackedTileLayer", true, true, 6);
        //turn on warning layer by default,
        addLayer("IceWarningLayer", true, true, 1);

    }

    /**
     * The new layer is put both in the layer list and among the root's children. Scheduled action
     * 0 is set on it before it is added.
     */
    public ICadLayerTreeNode addLayer(String layerName, boolean locked, boolean visible, int color) {
        ICadLayerTreeNode icadLayer = new ICadLayerTreeNode(null, layerName, color);
        icadLayer.setLocked(locked);
        icadLayer.setVisible(visible);
        icadLayer.setScheduledAction(SCHEDULE_ADD);
        layers.add(icadLayer);
        addChild(icadLayer);
        return icadLayer;
    }

    /**
     * Searches the layer and if none found, returns the first layer.
     * @param layerName
     * @return
     */
    public ICadLayerTreeNode getLayerNodeByLayerName(String layerName) {
        for (ICadLayerTreeNode iLayer : layers) {
            if (layerName.equals(iLayer.getLayerName())) {
                return iLayer;
            }
        }
        if (layers.size() > 0) {
            return layers.get(0);
        } else {
            ICadLayerTreeNode layer = new ICadLayerTreeNode(null, "IceLayer0", 1);
            layer.setLocked(false);
            return layer;
        }
    }


    public ICadLayerTreeNode getIceLayerNode(String layerName) {
        // ICE layer nodes are named with an "ICE " prefix in front of the layer definition name.
        for (ICadLayerTreeNode iLayer : layers) {
            if (("ICE " + layerName).equals(iLayer.getLayerName())) {
                return iLayer;
            }
        }
        
        IceLayer layer = IceLayerDefinitions.getLayer(layerName);
        if (layer != null) {
            if (layer.getCadColor() != null
                    && layer.getCadLockState() != null
                    && layer.isVisible() != null) {
                return addLayer("ICE " + layerName, layer.getCadLockState(), layer.isVisible(), layer.getCadColor());
            }
        }
        return layers.get(1);
    }

    private void allocateBlocks() {
        double[] coord = {0.0, 0.0, 0.0};
        try {
            for (int i = 0; i < 3000; i++) {
                SafeArray safeArr = new SafeArray(coord);
                Variant var = new Variant(safeArr, true);
                AcadBlock acadBlock = cadDocument.getBlocks().add(var, "IceBlock" + i);
                iceBlocks.add(acadBlock);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This requires a document listener. The no-argument constructor leaves it null until
     * setDocListener is called.
     */
    public void initiateIceCommandThread(String command) {
        docListener.getCommandThread().sendCommand(command);
    }

    /**
     * toString
     * @see Object#toString()
     * @return String
     */
    public String toString() {
        return "ICadRoot hashCode: " + hashCode();
    }

    /**
     * getParent.
     * @return ICadTreeNode
     * Root has no parent so return null
     * @see ICadTreeNode#getParent()
     */
    public ICadTreeNode getParent() {
        return null;
    }

    /**
     * removeFromParent.
     * Should not be called.
     * @see ICadTreeNode#removeFromParent()
     */
    public void removeFromParent() {
    }

    /**
     * getRootNode
     * @see ICadTreeNode#getRootNode()
     * @return ICadRootNode
     */
    public ICadRootNode getRootNode() {
        return this;
    }

    /**
     * getIceBlocks
     * @return ArrayList
     */
    public ArrayList getIceBlocks() {
        return iceBlocks;
    }

    /**
     * getCadDocument
     * @return AcadDocument
     */
    public AcadDocument getCadDocument() {
        return cadDocument;
    }

    /**
     * getIdMap
     * @return ICadIntHashMap
     */
    public ICadIntHashMap getIdMap() {
        return idMap;
    }

    /**
     * getLayers
     * @return ArrayList
     */
    public ArrayList<ICadLayerTreeNode> getLayers() {
        return layers;
    }

    /**
     * getCadUtility This is the utility that is passed to the ICadTreeNode hierarchy.
     * However you can get it from any ICadTreeNode like this:
     *  IAcadUtility util = getRootNode().getCadUtility();
     * @return IAcadUtility
     */
    public IAcadUtility getCadUtility() {
        return cadUtility;
    }

    public void setModelSpace(IAcadModelSpace space) {
        myModelSpace = space;
    }

    public void setCadUtility(IAcadUtility utility) {
        cadUtility = utility;
    }

    public ArrayList<ICadTreeNode> getImmediateUpdateList() {
        return forImmediateUpdate;
    }

    public void addToCad(Object target) {
    }

    public void deleteFromCad(Object target) {
    }

    public void updateInCad(Object target) {
    }

    /**
     * addDataModelListener
     *
     * Registers this node on the solution if it is not registered yet.
     */
    public void addDataModelListener() {
        // This guard keeps the node from being registered twice on the solution.
        if (!dmListenerAdded) {
            solution.addDataModelListener(this);
            dmListenerAdded = true;

        }
    }

    /**
     * removeDataModelListener
     *
     * Unregisters this node from the solution if it is registered.
     */
    public void removeDataModelListener() {
        if (dmListenerAdded) {
            solution.removeDataModelListener(this);
            dmListenerAdded = false;
        }
    }

    /**
     * unlockLayers
     */
    public void unlockLayers() {
        try {
            // An exception on one layer stops the loop, so the layers after it keep their previous
            // lock state.
            for (ICadLayerTreeNode layer : layers) {
                layer.getCadLayer().setLock(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * lockLayers
     */
    public void lockLayers() {
        try {
            for (ICadLayerTreeNode layer : layers) {
                layer.getCadLayer().setLock(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * addXClipCommand
     */
    public void addXClipCommand(String xClipCommand) {
        xClips.add(xClipCommand);
    }

    /**
     * destroyTreeDebugger
     */
    public void destroyTreeDebugger() {
        if (treeDebugger != null) {
            treeDebugger.dispose();
        }
    }


    /**
     * This method collects all ICE handles of the child nodes.
     *
     * @return collection of ice handles for node
     */
    public Vector<String> collectIceHandles() {
        Vector<String> iceHandles = new Vector<String>();
        this.collectIceHandles(iceHandles);
        return iceHandles;
    }

    public void collectIceHandles(Vector<String> iceHandles) {
        ArrayList children = getChildren();
        ICadTreeNode node;

        if (children != null) {
            for (Object child : children) {
                node = (ICadTreeNode) child;
                node.collectIceHandles(iceHandles);
            }
        }
    }

    public void destroy() {
        // The cad content is destroyed before the listener is removed.
        solution.destroyCad();
        solution.removeDataModelListener(this);
        destroyTreeDebugger();
    }

    /**
     * refreshValuesFromCadEntity
     */
    public void refreshValuesFromCadEntity() {
    }

    /**
     * resetToDefaultLayer Sets the current layer back to default.
     */
    public void resetToDefaultLayer() {
        try {
            if (docListener.getDefaultLayer() != null) {
                ICadHub.printDebug(" Resetting back to 0 layer", logger);
                cadDocument.setActiveLayer(docListener.getDefaultLayer());
            }
        }
          catch (Exception e) {
            // A failure is logged and not thrown, so processing continues with whatever layer is
            // active.
            logger.error("Unable to reset back to default layer", e);
        }
    }


    public XClipWatcherThread getCurrentXClipWatcherThread() {
        return xClipWatcherThread;
    }

    public void setDocListener(ICadDocumentListener docListener1) {
        this.docListener = docListener1;
    }

    /**
     * setLayer
     * @param layerName String
     */
    public void setLayer(String layerName) throws ComJniException {
    }

    public static ICadLayerTreeNode getTagLayer(Point3f translation, ICadTreeNode tag, ICadLayerTreeNode moveableTagLayer, ICadLayerTreeNode iceTagLayer) {
        ICadLayerTreeNode tagLayer;

        // A translation that is null or within 0.1 of the origin counts as unmoved and selects the
        // fixed tag layer. For example, (0.05, 0, 0) stays on the tag layer, while (0.2, 0, 0)
        // goes to the moveable one.
        if (translation == null || MathUtilities.isSamePoint(new Point3f(), translation, 0.1f)) {
            tagLayer = iceTagLayer;
        } else {
            tagLayer = moveableTagLayer;
        }
        // Only a tag that already has a parent is moved between layers. It is then rescheduled
        // as an update.
        if (tag != null && tag.getParent() != null && tagLayer != tag.getParent()) {
            tag.removeFromParent();
            tagLayer.addChild(tag);
            tag.setScheduledAction(SCHEDULE_UPDATE);
        }

        return tagLayer;
    }

    public ICadLayerTreeNode getTagLayer(Point3f translation, ICadTreeNode tag) {
        // Both names go through getLayerNodeByLayerName, so a name that is not found resolves to
        // the first layer.
        return ICadRootNode.getTagLayer(translation, tag, getLayerNodeByLayerName("ICE Moveable Tags"), getLayerNodeByLayerName("ICE Tags"));
    }

    /**
     * This sends the queued xClip commands one at a time and waits for each to finish before
     * sending the next. The queue is emptied only after all of them are done.
     */
    public class XClipWatcherThread implements Runnable {
        public void run() {

            IceProgressManager.ICEProgressStatusOwnerID ownerID = IceProgressManager.ICEProgressStatusOwnerID.XCLIPS_ID;
            // The progress total is the queue size at start. The loop re-reads the size, so
            // commands added while it runs are also sent.
            IceProgressManager.startProgressStatus("Clipping details...", xClips.size(), ownerID);
            for (int i = 0; i < xClips.size(); i++) {
                IceProgressManager.updateProgressStatus(i, ownerID);
                String command = xClips.get(i);
                ICadCommandRequest request = new ICadCommandRequest(command);

                boolean finished = false;
                // After an exception the same request is retried, with no limit on attempts. The
                // progress window is hidden but the loop keeps going.
                while (!finished) {
                    try {
                        Thread.sleep(5);
                        docListener.getCommandThread().sendCommand(request);
                        // The request is polled every 5 ms until the command thread marks it done.
                        while (request.isPending()) {
                            Thread.sleep(5);
                        }
                        finished = true;
                    } catch (Exception e) {
                        System.out.println("Automatically Generated Exception Log(ICadRootNode.java,232)["
                                + e.getClass() + "]: " + e.getMessage());
                        IceProgressManager.hideStatusWindow(ownerID);
                    }
                }
            }
            IceProgressManager.hideStatusWindow(ownerID);
            xClips.clear();
        }
    }
}
