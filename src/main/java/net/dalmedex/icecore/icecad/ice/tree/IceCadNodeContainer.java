package net.dalmedex.icecore.icecad.ice.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.commands.invoker.InitDimStyleForCadCommand;
import net.dalmedex.icecore.icecad.ice.commands.invoker.StartIceMessageBufferCommand;
import net.dalmedex.icecore.icecad.ice.commands.invoker.StopIceMessageBufferCommand;
import net.dalmedex.icecore.icecad.ice.exception.IceCadTransactionException;
import net.dalmedex.icecore.icecad.ice.tree.space.AutoCADPaperDrawingSpace;
import net.dalmedex.icecore.icecad.ice.tree.space.AutoCADPaperSpaceLayout;
import net.dalmedex.icecore.icecad.ice.tree.visualstyle.IceCadVisualStyleNode;
import net.dalmedex.icecore.icecad.layers.IceCadLayerDefinition;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;

import org.apache.log4j.Logger;

/**
 * Representation of the AutoCAD Drawing tree.
 *
 */
public class IceCadNodeContainer {
    
    /**
     * Keyed by definition name. Consulted only when getLayer has to create a missing layer. A
     * second definition with the same name replaces the first.
     */
    private HashMap<String, IceCadLayerDefinition> layerDefinitions = new HashMap<String, IceCadLayerDefinition>();
    /**
     * Name-keyed registries. Adding a record whose name already exists replaces the earlier entry.
     */
    private final Map<String, IceCadLayer> LAYERS = new HashMap<String, IceCadLayer>();
    private final Map<String, IceCadBlock> BLOCKS = new HashMap<String, IceCadBlock>();
    private final Map<String, AutoCADPaperDrawingSpace> PAPER_SPACE_LAYOUTS = new HashMap<String, AutoCADPaperDrawingSpace>();
    private final Map<String, IceCadVisualStyleNode> VISUAL_STYLES = new HashMap<String, IceCadVisualStyleNode>();
    
    private final IceCadIceApp iceCadIceApp;
    
    /**
     * Progress counters for the status window. drawCad's finally resets both to zero, whether it
     * succeeds or fails.
     */
    private int toProcess = 0;
    private int processed = 0;
    
    /**
     * Fair lock: waiting threads acquire it roughly in arrival order. Container methods do not
     * take it themselves; it only guards callers that use the get and release methods below.
     */
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    private ReentrantReadWriteLock.ReadLock rLock = rwLock.readLock();
    private ReentrantReadWriteLock.WriteLock wLock = rwLock.writeLock();
    /**
     * Tracks whether a message buffer was started, so drawCad's finally stops it exactly once.
     */
    private boolean bufferStarted = false;
    private static final Logger LOG = Logger.getLogger(IceCadNodeContainer.class);
    /**
     * Makes sure the dimension style is queried at most once per drawCad cycle. resetPreBufferData
     * clears it.
     */
    private boolean initializedPreBufferData = false;

    //get pre-buffer data
    private String currentDimStyleName = null;

    /**
    * Construct a new DrawingTree
    *
    */
    public IceCadNodeContainer(IceCadIceApp app) throws IceCadTransactionException {
        // Rejected up front because init and every later draw use the app.
        if (app == null) {
            throw new IllegalArgumentException("IceCadIceApp can't be null.");
        }

        iceCadIceApp = app;
        // Runs after iceCadIceApp is assigned, because initLayerDefinitions receives this partly
        // built container.
        init();
    }

    /**
     * Create required layer definitions
     */
    private void init() throws IceCadTransactionException {
        IceCadLayerDefinition.initLayerDefinitions(this);
   }

    /**
     * Closes the container and frees its resources.
     * 
     * @param permanent if true, entities will be erased
     */
    public void close(boolean permanent) {
        // destroyCad walks a copy of each collection, so records may leave these maps during
        // destroy without breaking the iteration.
        destroyCad(LAYERS.values(),permanent);
        destroyCad(BLOCKS.values(),permanent);
            
        // Every CadLayer constant gets destroyLayer, whether or not this container created it.
        for (CadLayer layerNode : CadLayer.values()) {
            layerNode.destroyLayer();
        }
        
        layerDefinitions.clear();
    }

    /**
     * Add the specified layer definition to the container.
     *
     * @param definition
     */
    public void addLayerDefinition(final IceCadLayerDefinition definition) {
        // A definition registered under an existing name replaces the earlier one.
        layerDefinitions.put(definition.getName(), definition);
    }

    /**
    * Add the specified IceCadLayer
    */
    void addLayer(IceCadLayer child) {
        // Package-private so that only nodes in this package register themselves.
        LAYERS.put(child.getName(),child);
    }

    void removeLayer(IceCadLayer layer) {
        LAYERS.remove(layer.getName());
    }

    /**
     * Returns the IceCadLayer associated with the layerName.  If one is not in the drawing, it will be created
     * using a standard set of defaults (warning: We expected you will prefer to register your own LayerDefitions so
     * these defaults do not get applied)
     * 
     * @param layerName the name of the layer to be retrieved
     * @return the IceCadLayer for the layerName
     */
    public IceCadLayer getLayer(String layerName) {
       return getLayer(layerName, true);
    }
    
    /**
     * Returns the IceCadLayer associated with the layerName.  If one is not in the drawing, and 
     * createIfMissing was requested it will be created using a standard set of defaults 
     * (warning: We expected you will prefer to register your own LayerDefitions so
     * these defaults will not have to be applied)
     * 
     * @param layerName the name of the layer to be retrieved
     * @param createIfMissing true will create a layer definition if one matching the requested name can't be found
     * @return the IceCadLayer for the layerName
     */
    public IceCadLayer getLayer(String layerName, boolean createIfMissing) {
        // With createIfMissing false, an unknown name returns null.
        IceCadLayer layer = LAYERS.get(layerName);
        if (layer == null && createIfMissing) {
            // A registered definition takes priority. Built-in defaults apply only when no
            // definition has this name.
            IceCadLayerDefinition layerDef = layerDefinitions.get(layerName);
            if (layerDef != null) {
                layer = layerDef.createLayer(this);
            } else {
                //this creates the layer using a set of defaults:
                layer = createLayerUsingDefaults(layerName);
            }
        }
        return layer;
    }
    
    /**
     * Creates the layer using a set of defaults.  Consider always using custom LayerDefinitions, so this
     * method will not be needed.
     * @param layerName
     * @return the IceCadLayer built with the supplied name
     */
    private IceCadLayer createLayerUsingDefaults(String layerName) {
        return new IceCadLayer(this, layerName, false, true, 1);
    }

    /**
     * Return the tag layer based on the details of the coordinates.  Tags closer to
     * the origin will be placed on the ICE Tags layer, where tags farther away from the
     * origin will be placed on editable layer so they can be moved.
     *
     * @param location
     * @return the tag layer to use to draw the tag.
     */
    public IceCadLayer getTagLayer(Point3f location) {
        // Both layers are fetched, and created if missing, even though only one is returned.
        IceCadLayer moveFromOriginLayer = this.getLayer("ICE Moveable Tags");
        IceCadLayer logoLayer = this.getLayer("ICE Tags");
        return getTagLayer(location, moveFromOriginLayer,logoLayer);
    }

    /**
     * Return the tag layer based on the details of the coordinates.  Tags closer to
     * the origin will be placed on the ICE Tags layer, where tags farther away from the
     * origin will be placed on editable layer so they can be moved.
     *
     * @param location
     * @return the tag layer to use to draw the tag.
     */
    public IceCadLayer getTagLayer(Point3f location, IceCadLayer moveFromOriginLayer, IceCadLayer logoLayer) {
        //place near tags over at 0,0,0 so fixed relative to design model:
        if(location != null) {
            //If tag is not within 0.1 of origin, move it for easy access
            if(!MathUtilities.isSamePoint(new Point3f(), location, .1f)) {
                // Points beyond the 0.1 tolerance from the origin go to the moveable layer. A null
                // location falls through to logoLayer.
                return moveFromOriginLayer;
            }
        }
        return logoLayer;
    }

    public AutoCADPaperDrawingSpace getOrCreatePaperDrawingSpace(String name) {
        // Created lazily and cached by name. The layout is only sent to AutoCAD later, by
        // createLayouts in drawCad.
        AutoCADPaperDrawingSpace space = PAPER_SPACE_LAYOUTS.get(name);
        if(space == null) {
            AutoCADPaperSpaceLayout newLayout = new AutoCADPaperSpaceLayout(this, name);
            space = new AutoCADPaperDrawingSpace(newLayout);
            PAPER_SPACE_LAYOUTS.put(name, space);
        }
        return space;
    }
    
    public IceCadVisualStyleNode getOrCreateVisualStyle(String name) {
        // Cached by name. Sending is deferred to createVisualStyles in drawCad.
        IceCadVisualStyleNode visualStyleNode = VISUAL_STYLES.get(name);
        if (visualStyleNode == null) {
            visualStyleNode = new IceCadVisualStyleNode(this, name);
            VISUAL_STYLES.put(name, visualStyleNode);
        }

        return visualStyleNode;
    }
    
    /**
     * Package protected for constructor to call.
     * 
     * @param child the Block to register with the container
     */
    void addBlock(IceCadBlock child) {
        // A block with an existing name replaces the earlier one.
        BLOCKS.put(child.getName(),child);
    }

    void removeBlock(IceCadBlock block) {
        BLOCKS.remove(block.getName());
    }

    /**
     * Returns the existing IceCadBlock associated with the provided name.
     * 
     * @param name a non-null valid name of a block
     * @returns the IceCadBlock object for the name or null
     */
    public IceCadBlock getBlock(String name) {
        // Lookup only. Returns null for an unknown name and never creates a block.
        return BLOCKS.get(name);
    }
    
    /**
     * Draw an updated version of the drawing tree into existing AutoCAD drawing.
     */
    public void drawCad() throws IceCadTransactionException {

        LOG.info("Starting ICEcad update...");
        // toProcess is the number of incrementToProcess calls since the last reset. The window's
        // total comes from it.
        IceProgressManager.startProgressStatus("Updating AutoCAD...",toProcess,IceProgressManager.ICEProgressStatusOwnerID.DIRECT_DRAW_ID);
        
        try {
            LOG.info("Sending ICEcad data");

            // Starts a non-nested buffer if nestStart was not called during this cycle. This also
            // fetches pre-buffer data.
            if(!bufferStarted){
                startBuffer(false);
            }

            //create layouts, do this first (i.e. before drawing blocks an model)
            createLayouts();

            //create styles, do this first (i.e. before drawing blocks an model)
            createVisualStyles();

            //The order of operations here is important.
            //blocks and layers need to be defined before they can be used.
            //also before blocks are drawn, it is possible that we are using
            //default layers, on layer zero.  This will prevent that from happening
            define(LAYERS.values());
            // Layers are defined before blocks, so that block contents do not fall back to layer
            // zero.
            define(BLOCKS.values());

            //drawCad blocks early on, so any layers or more complex entities that
            //refer to the block will work.
            drawCad(BLOCKS.values());

            //sort layers by their compare order before drawing them
            ArrayList<IceCadLayer> layers = new ArrayList<IceCadLayer>(LAYERS.values());
            // Integer.compare avoids the overflow that subtracting two compare values could cause.
            // The sort is stable, so equal values keep the map's unspecified iteration order.
            Collections.sort(layers,new Comparator<IceCadLayer>(){
              public int compare(IceCadLayer p1, IceCadLayer p2) {
                  return Integer.compare(p1.getCompare(), p2.getCompare());
              }
            });
            drawCad(layers);

            LOG.info("ICEcad updates send complete");
        } finally {
            // The cleanup below runs even when a draw throws. It hides the progress window, zeroes
            // the counters, stops any started buffer and clears pre-buffer data.
            IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.DIRECT_DRAW_ID);
            toProcess = 0;
            processed = 0;
            if(bufferStarted){
                iceCadIceApp.getCommandContainer().getCommand(StopIceMessageBufferCommand.class).stopBuffer();
                bufferStarted = false;
            }         
            resetPreBufferData();
        }
    }
    
    /**
     * Marks the buffer as started, so the next drawCad stops it in its finally.
     */
    public void nestStart() throws IceCadTransactionException{
        startBuffer(true);
    }
    
    private void startBuffer(boolean isNested) throws IceCadTransactionException{
        // The dimension style name is fetched before the buffer starts, once per cycle.
        initPreBufferData();       
        iceCadIceApp.getCommandContainer().getCommand(StartIceMessageBufferCommand.class).startBuffer(isNested);
        // Set only after startBuffer returns normally, so a failed start is never stopped.
        bufferStarted = true;
    }
    private void createLayouts(){
        for (AutoCADPaperDrawingSpace layoutSpace : PAPER_SPACE_LAYOUTS.values()) {
            // Layouts already created are skipped, so repeated drawCad calls do not resend them.
            if (!layoutSpace.getLayout().isCreated()) {
                layoutSpace.getLayout().drawCad(iceCadIceApp.getMessageService());
            }
        }
    }
    private void createVisualStyles() {
        for (IceCadVisualStyleNode visualStyleNode : VISUAL_STYLES.values()) {
            if (!visualStyleNode.isCreated()) {
                visualStyleNode.drawCad(iceCadIceApp.getMessageService());
            }
        }        
    }
    private void define(Collection<? extends IceCadSymbolTableRecord> collection) {
        for (IceCadSymbolTableRecord record : collection) {
            // Already-defined records are skipped.
            if (!record.isDefined()) {
                record.define (iceCadIceApp.getMessageService());
            }
        }
    }
    
    private void drawCad(Collection<? extends IceCadSymbolTableRecord> records) {
        // Detached records are collected and destroyed after the loop, so the collection being
        // iterated is not changed while it is walked.
        Set<IceCadSymbolTableRecord> destroyed = new HashSet<IceCadSymbolTableRecord>();
        
        for (IceCadSymbolTableRecord record : records) {
            record.drawCad(iceCadIceApp.getMessageService());
            
            // Detached entities are destroyed non-permanently once their record has drawn.
            for (IceCadEntity entity : record.getDetachedEntities()) {
                entity.destroy(false);
            }
            
            if (record.isDetached()) {
                destroyed.add(record);
            }
        }
        
        for (IceCadSymbolTableRecord record : destroyed) {
            record.destroy(false);
        }
    }
    
    private void destroyCad(Collection<? extends IceCadSymbolTableRecord> records, boolean permanent) {
        Set<IceCadSymbolTableRecord> newSet = new HashSet<IceCadSymbolTableRecord> (records);
        
        for (IceCadSymbolTableRecord record : newSet) {
            // Null entries in the copied set are skipped.
            if (record != null) {
                record.destroy(permanent);
            }
        }
    }
    
    /**
     * Increment the toProcess counter.<br/>
     * <br/>
     * This should only be called from Draw() of the various Nodes<br/>
     */
    public void incrementToProcess() {
        // Counts pending draw work. drawCad resets it to zero afterwards.
        toProcess++;
    }
    
    /**
     * Increment the processed counter and update progress status window.
     * This should only be called from completing Draw() of the various Nodes
     */
    public void incrementProcessed() {
        processed++;
        IceProgressManager.updateProgressStatus(processed,IceProgressManager.ICEProgressStatusOwnerID.DIRECT_DRAW_ID);
    }

    /**
     * Call this method to lock data before performing multi-threaded work.
     */
    public void getWriteLock() {
        // Reentrant: each lock needs a matching releaseWriteLock, ideally in a finally. Unlocking
        // from a thread that does not hold the lock throws IllegalMonitorStateException.
        wLock.lock();
    }

    /**
     * Call this method to release data lock after performing multi-threaded work.
     */
    public void releaseWriteLock() {
        wLock.unlock();
    }

    /**
     * Call this method to lock data before performing multi-threaded work.
     */
    public void getReadLock() {
        // A thread holding the read lock cannot upgrade. Requesting the write lock while still
        // holding it blocks forever.
        rLock.lock();
    }

    /**
     * Call this method to release data lock after performing multi-threaded work.
     */
    public void releaseReadLock() {
        rLock.unlock();
    }

    /**
     * Check if the write lock is held by any thread.
     */
    public boolean isWriteLocked() {
        // True when any thread holds the write lock, not necessarily the caller.
        return rwLock.isWriteLocked();
    }

    private void setCurrentDimensionStyleFromAutoCad() {
        try {
            // A failed command leaves the name null instead of propagating the failure.
            currentDimStyleName = iceCadIceApp.getCommandContainer().getCommand(InitDimStyleForCadCommand.class).getCurrentDimStyleName();
        }
        catch (CommandInvokeException ex) {
            //deal with failed command invoke by ignoring this value
            currentDimStyleName = null;
        }
    }
    
    /**
     * Null outside a drawCad cycle, or when the query failed.
     */
    public String getCurrentDimStyleName() {
        return currentDimStyleName;
    }
    private void resetPreBufferData(){
        currentDimStyleName = null;
        initializedPreBufferData = false;
    }
    
    public void initPreBufferData(){
        // Runs the dimension style query only on the first call per cycle. Later calls keep the
        // cached name, including a null one.
        if(!initializedPreBufferData){
            setCurrentDimensionStyleFromAutoCad();
            initializedPreBufferData = true;
        }
    }
}
