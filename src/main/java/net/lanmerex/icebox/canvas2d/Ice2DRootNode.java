/*
 * Acts as the root of a 2D scene tree whose direct children are layer nodes: nodes are routed into
 * layers that are created on demand and ordered by plan position, layers are painted back to
 * front, and ray picks query visible, unlocked layers front to back. A fair read/write lock guards
 * the tree, with edits such as removeAll and clearAllStamps taking the write lock while pick,
 * pickAll, selectAll and the boolean paint overload take the read lock. Two static maps, shared by
 * every root node, cache rendered stamps per GVT object and images keyed by name and elevation.
 * When a listened GVT object reports that rendering finished, its stamp is cached and a repaint of
 * the current renderer is scheduled. scheduleSVGReRender later asks every cached object to
 * re-render under a new transform on a background runnable.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.media.j3d.Transform3D;
import javax.swing.JList;
import javax.swing.tree.MutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.ui.Editor2DPanel;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.icelib.utils.IceGVTObjectListener;
import net.lanmerex.icelib.utils.IceGVTStamp;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.NoDuplicateVector;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.util.SizeOf;
import net.dalmedex.icecore.basemodule.util.TimeBufferedRunnable;
import net.dalmedex.icecore.memory.CacheRegistry;

import org.apache.log4j.Logger;

public class Ice2DRootNode extends Ice2DNode implements IceGVTObjectListener, Ice2DContainer {
    private static Logger logger = Logger.getLogger(Ice2DRootNode.class);

    /**
     * Caches the rendered stamp of each IceGVTObject.
     */
    private static HashMap<IceGVTObject, IceGVTStamp> imageHashMap = new HashMap<IceGVTObject, IceGVTStamp>();
    /**
     * A cache of pre-rasterized buffered elevation images keyed on their name and elevation.
     */
    private static HashMap<String, Image> elevationHashMap = new HashMap<String, Image>();

    static {//register static fields with the CacheRegistry
        // Only the elevation cache is handed to CacheRegistry; the stamp cache is emptied here
        // through clearAllStamps, clearRenderedStamp and removeImageFromHashmap.
        CacheRegistry.registerCache(elevationHashMap);
    }

    /**
     * May be null; the repainter checks for that before calling repaint.
     */
    protected Render2DInterface currentRenderer;
    /**
     * Starts as a clone of the shared identity matrix and is then replaced by calculateMatrix in
     * the constructor; it is the default matrix for the paint overloads that take none.
     */
    protected Matrix4f rootTransformMatrix = (Matrix4f) TransformableEntity.IDENTITY_MATRIX4F.clone();
    /**
     * In the shown code this vector is only cleared by removeAll and returned by getLayersVector;
     * the layers themselves live as tree children.
     */
    protected Vector layersVector = new Vector();
    private int styleSide;
    //TODO: These should become globals - too many pointers to Ice2DRootNode
    private boolean showFrameMode = true;
    private boolean showSideLabel = true;
    private Editor2DPanel editorPanel;

    /**
     * Fair mode makes blocking lock calls wait in arrival order, so a steady stream of readers
     * cannot hold off an editor waiting for the write lock; the tryLock calls used for painting do
     * not wait and ignore that order.
     */
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    /**
     * Both views share the one lock, so a write lock held by an edit blocks these read locks and
     * the reverse.
     */
    private ReentrantReadWriteLock.ReadLock rLock = rwLock.readLock();
    private ReentrantReadWriteLock.WriteLock wLock = rwLock.writeLock();

    /**
     * Level of detail used when painting.
     * Values should be set via the setPaint...LOD methods.
     * Default is the minimum paint LOD.
     */
    private byte levelOfDetail = getPaintMinimumLOD();

    private static DecimalFormat decimalFormat;

    static {
        // Two decimal places fix the elevation part of cache keys; an elevation of 0.5 radians is
        // 28.6478 degrees and formats as "28.65".
        decimalFormat = new DecimalFormat("0.00");
    }

    //TODO: Move this to an InputManager2D, not the RootNote
    private boolean isTemporary = true;

    // repaints the current renderer once GVT rendering has finished
    private TimeBufferedRunnable repainter = new TimeBufferedRunnable(100, 1000, "SVG-Repainter") {
        // scheduleRun is called from gvtObjectRenderingFinished; when this runs it repaints the
        // renderer set at that moment, if any.
        public void run() {
            if (currentRenderer != null) {
                currentRenderer.repaint();
            }
        }
    };

    public Ice2DRootNode(String s) {
        // The root node records itself as its own root, so code that asks any node for its root,
        // including this one, reaches this instance.
        super(s);
        calculateMatrix();
        setRootNode(this);
    }

    public Ice2DRootNode(String s, Render2DInterface renderer) {
        // The renderer is assigned after the delegated constructor has already reset the matrix
        // and the root pointer.
        this(s);
        currentRenderer = renderer;
    }

    public void calculateMatrix() {
        // A new Matrix4f is created rather than the old one being reset, so a matrix handed out
        // earlier by getRootMatrix keeps its values.
        rootTransformMatrix = new Matrix4f();
        rootTransformMatrix.setIdentity();
    }

    public void paint(Graphics2D g, Transform3D t3d) {
        // Takes no lock; callers that need to be safe against concurrent edits use the boolean
        // overload or hold the read lock themselves.
        paint(g, t3d, rootTransformMatrix, levelOfDetail);
    }

    /**
     * Paints everything at the highest level of detail when allAtMaxLOD is set.
     */
    public void paint(Graphics2D g, Transform3D t3d, boolean allAtMaxLOD) {
        // tryLock returns false when another thread holds the write lock, so the frame is skipped
        // instead of stalling the painting thread until the edit ends.
        if (!rLock.tryLock()) {
            // if we're editing now, don't paint
            return;
        }
        try {
            if (allAtMaxLOD) {
                // getPaintEverythingLOD overrides the stored level only for this call;
                // levelOfDetail itself is unchanged.
                paint(g, t3d, rootTransformMatrix, getPaintEverythingLOD());
            } else {
                paint(g, t3d, rootTransformMatrix, levelOfDetail);
            }
        } catch (Exception e) {
            // Any exception from painting is printed and swallowed, and the finally block still
            // releases the read lock.
            System.out.println("Automatically Generated Exception Log(Ice2DRootNode.java,116)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
        } finally {
            rLock.unlock();
        }
    }

    protected void paint(Graphics2D g, Transform3D t3d, byte paintLOD) {
        paint(g, t3d, rootTransformMatrix, paintLOD);
    }

    /**
     * This paint doesn't use the default paint matrix.
     */
    public void paint(Graphics2D g2d, Transform3D t3d, Matrix4f m4f) {
        paint(g2d, t3d, m4f, levelOfDetail);
    }

    protected void paint(Graphics2D g2d, Transform3D t3d, Matrix4f m4f, byte paintLOD) {
        //paint in reverse order.  That way layer0 will get painted last.
        for (int i = this.getChildCount() - 1; i >= 0; i--) {
            try {
                // Every child is expected to be an Ice2DLayerNode; if children are removed
                // mid-loop, getChildAt throws, the error is logged, and the loop goes on with
                // lower indices.
                Ice2DLayerNode layer = (Ice2DLayerNode) this.getChildAt(i);
                if (layer.isVisible()) {
                    layer.paint(g2d, t3d, m4f, paintLOD);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                logger.error("ArrayIndexOutOfBoundsException caught while painting Ice2DRootNode", e);
            }
        }
    }

    /**
     * Checks each visible, unlocked layer in turn to see whether its shapes 'contain' the given ray.
     *
     * @return TransformableEntity if found, otherwise null
     */
    @SuppressWarnings({"ConstantConditions"})
    public TransformableEntity contains(Ray ray) {
        Ice2DLayerNode layerNode = null;
        TransformableEntity tFound = null;
        // Layers are asked in child order, index 0 first, the reverse of paint order, so the layer
        // drawn on top answers first. No lock is taken here.
        Iterator childrenIt = getChildren();
        while (childrenIt.hasNext()) {
            layerNode = (Ice2DLayerNode) childrenIt.next();
            if (layerNode.isVisible() &&
                    !layerNode.isLocked()) {
                tFound = layerNode.contains(ray);
            } else {
                // Hidden or locked layers count as a miss, so the loop moves on to the next layer.
                tFound = null;
            }
            if (tFound != null) {
                return tFound;
            }
        }
        return null;
    }

    /**
     * Returns the first selectable picked by the ray in the visible, unlocked layers, or null.
     */
    @SuppressWarnings({"ConstantConditions"})
    public Selectable pick(Ray ray, Point3f closestPastOrClosestPoint) {
        // Blocks until the read lock is free, unlike the painting path, and the finally block
        // releases it on every return.
        lockReadLock();
        try {
            Selectable selectableFound = null;

            Iterator layersIter;

            //Reset any hacks here.
            Ice2DGVTQuestionNode.mouseOverHackString = null;

            Ice2DLayerNode layerNode;

            // The first non-null result wins; a skipped layer leaves selectableFound unchanged,
            // and it is still null there because any non-null result has already returned.
            layersIter = getChildren();
            while (layersIter.hasNext()) {
                layerNode = (Ice2DLayerNode) layersIter.next();
                if (layerNode.isVisible() &&
                        !layerNode.isLocked()) {
                    selectableFound = layerNode.pick(ray, closestPastOrClosestPoint);
                }

                if (selectableFound != null) {
                    return selectableFound;
                }
            }
            return null;

        } finally {
            unlockReadLock();
        }
    }

    /**
     * pickAll (Vector) collects every selectable picked by the ray in the visible, unlocked layers.
     *
     * @param ray Ray used to determine location of found item
     */
    public NoDuplicateVector<Selectable> pickAll(Ray ray, Point3f closestPastOrClosestPoint) {
        // Passes no map, so layers receive null for the selectable-to-node map.
        return pickAll(ray, closestPastOrClosestPoint, null);
    }

    @SuppressWarnings({"ConstantConditions"})
    public NoDuplicateVector<Selectable> pickAll(Ray ray, Point3f closestPastOrClosestPoint, Map<Selectable, Ice2DNode> selectableIce2DNodeMap) {
        Ice2DLayerNode layerNode;

        // Hits from every visible, unlocked layer are appended in child order; the caller's map,
        // which may be null, is handed to each layer unchanged.
        NoDuplicateVector<Selectable> retBoxes = new NoDuplicateVector<Selectable>();
        Vector<Selectable> vBoxes = null;

        lockReadLock();
        try {
            Iterator layersIter = getChildren();

            while (layersIter.hasNext()) {
                layerNode = (Ice2DLayerNode) layersIter.next();
                if (layerNode.isVisible() &&
                        !layerNode.isLocked()) {
                    vBoxes = layerNode.pickAll(ray, closestPastOrClosestPoint, selectableIce2DNodeMap);

                    // A layer may return null instead of an empty vector.
                    if (vBoxes != null) {
                        retBoxes.addAll(vBoxes);
                    }
                }
            }
        } finally {
            unlockReadLock();
        }

        return retBoxes;
    }

    public boolean pickAllPortals(Point3f closestPastOrClosestPoint) {
        boolean isRegion = false;
        Ice2DLayerNode layerNode;
        // Stops at the first visible, unlocked layer that reports true, so the result is true if
        // any of them does. No lock is taken.
        Iterator layersIter = getChildren();
        while (layersIter.hasNext()) {
            layerNode = (Ice2DLayerNode) layersIter.next();
            if (layerNode.isVisible() &&
                    !layerNode.isLocked()) {
                isRegion = layerNode.pickAllPortals(closestPastOrClosestPoint);
            }

            // found a portal, break out
            if (isRegion) {
                break;
            }
        }
        return isRegion;
    }

    public Set<Selectable> pickInCube(BoundingCube bb, Shape cubeFace, Set<Selectable> toReturn) {
        Ice2DLayerNode layerNode;
        Set<Selectable> setBoxes = toReturn;

        // With a null argument a LinkedHashSet is made, so results keep the order of layers and of
        // insertion. Otherwise the caller's set is filled. Each layer's returned set becomes the
        // accumulator for the next layer.
        if (setBoxes == null) {
            setBoxes = new LinkedHashSet<Selectable>();
        }

        Iterator layersIter = getChildren();
        while (layersIter.hasNext()) {
            layerNode = (Ice2DLayerNode) layersIter.next();
            if (layerNode.isVisible() &&
                    !layerNode.isLocked()) {
                setBoxes = layerNode.pickInCube(bb, cubeFace, setBoxes);
            }
        }
        return setBoxes;
    }

    public void addGVTObjectForListening(IceGVTObject gvtObject) {
        // Registering this root as listener is what later brings the gvtObjectRenderingFinished
        // callback; null is ignored.
        if (gvtObject != null) {
            gvtObject.addGVTObjectListener(this);
        }
    }

    public void gvtObjectRenderingFinished(IceGVTObject gvtObject, IceGVTStamp imageStamp) {
        // The stamp is cached before the repaint is scheduled, so the repaint can find it.
        addImageToHashMap(gvtObject, imageStamp);
        repainter.scheduleRun();
    }

    public boolean isGVTRendered(IceGVTObject gvtObject) {
        // Because the cache is static, a stamp stored through any root node counts as rendered
        // here.
        return imageHashMap.get(gvtObject) != null;
    }

    public void setDrawn(boolean visible) {
        Ice2DLayerNode layerNode;
        // Applies to every child and casts each one to a layer.
        for (Iterator i = this.getChildren(); i.hasNext();) {
            layerNode = (Ice2DLayerNode) i.next();
            layerNode.setVisible(visible);
        }
    }

    /**
     * Adds the node to the layer matching its layer id, creating that layer if needed.
     */
    public void add(Ice2DNode node) {
        // A null node is ignored. The root is set before placement so the node already refers to
        // this tree when it joins its layer. No lock is taken.
        if (node != null) {
            node.setRootNode(this);
            String layerId = node.getLayerId();
            if (layerId == null) {
                // Nodes with no layer id go to a layer named "Unknown", which is not passed to
                // makeSureLayerExists.
                layerId = "Unknown";
            } else {
                IceLayerDefinitions.makeSureLayerExists(layerId);
            }

            Ice2DLayerNode layerNode = getLayerNode(layerId);
            if (layerNode == null) {
                // Layers are only created here when lookup fails, so insertLayer's duplicate check
                // in handleLayering passes.
                layerNode = handleLayering(layerId);
            }

            // and finally set the parent
            node.addToParent(layerNode);
        }
    }

    public void scheduleSVGReRender(Transform3D transform) {
        // The transform is stored in a field that run reads when it executes, so the re-render
        // uses whatever transform was stored last by then.
        renderer.transform = transform;
        renderer.scheduleRun();
    }

    private SVGRenderer renderer = new SVGRenderer();

    private class SVGRenderer extends TimeBufferedRunnable {
        private Transform3D transform;

        public SVGRenderer() {
            super(100, 1000, "SVG-Renderer");
        }

        public void run() {
            reRenderSVGs(transform);
        }

        /**
         * Holds the stamp cache monitor for the whole pass, so adding, removing or clearing stamps
         * waits until every object has been asked to re-render; a null transform does nothing.
         */
        private void reRenderSVGs(Transform3D transform) {
            synchronized (imageHashMap) {
                if (transform != null) {
                    // find the question items and rerender them at current zoom
                    for (IceGVTObject gvtObject : imageHashMap.keySet()) {
                        gvtObject.reRender(transform);
                    }
                }
            }
        }
    }

    public void renderSVGS(Transform3D transform) {
        // Runs on the caller's thread right away with the given transform, without the scheduled
        // runnable or its stored transform.
        renderer.reRenderSVGs(transform);
    }

    /**
     * Creates a layer node for the given id and inserts it at the position given by its plan position.
     *
     * @param layerId the id of the layer being handled.
     * @return Ice2dLayerNode of the newly handled layer we just added.
     */
    private Ice2DLayerNode handleLayering(String layerId) {
        Ice2DLayerNode layerNode = new Ice2DLayerNode(layerId);
        layerNode.setRootNode(this);
        // The insertion index is found before the layer is inserted, from the plan position held
        // in the layer definitions.
        int position = findPosition(IceLayerDefinitions.getPlanPosition(layerId));
        handleLayerAttributes(layerId, layerNode);
        insertLayer(layerNode, position);
        return layerNode;
    }

    /**
     * Looks up the layer attributes for the particular layer defined by the layerID.  Used to set the visibility,
     * always-visible and lock state of the LayerNode.
     *
     * @param layerId   the id of the layer in question.
     * @param layerNode - the layer to have the attributes set on it.
     */
    private void handleLayerAttributes(String layerId, Ice2DLayerNode layerNode) {
        // The definitions must hold a layer for this id; the result is used without a null check.
        IceLayer layer = IceLayerDefinitions.getLayer(layerId);
        layerNode.setVisible(layer.isVisible());
        layerNode.setAlwaysVisible(layer.isAlwaysVisible());
        layerNode.setLocked(layer.getIceLockState());
    }

    /**
     * Returns the index of the first layer whose plan position is at least pos, or the child count if there is none.
     */
    private int findPosition(int pos) {
        Ice2DLayerNode layerNode = null;
        // Example: layers with plan positions 1, 3 and 5 and pos 4 give index 2, in front of the
        // 5; pos 6 gives 3, the end. An equal position puts the new layer before existing layers
        // with that position.
        int index = 0;
        Object child;
        for (Iterator i = this.getChildren(); i.hasNext();) {
            child = i.next();
            // Non-layer children are skipped for comparison but still counted in the index, so the
            // index matches the child position.
            if (child instanceof Ice2DLayerNode) {
                layerNode = (Ice2DLayerNode) child;
                try {
                    if (pos <= layerNode.getPlanPosition()) {
                        return index;
                    }
                } catch (NullPointerException e) {
                    // A NullPointerException from a layer is logged and the scan continues with
                    // the next child.
                    logger.error("Caught NullPointerException in Ice2DRootNode.findPosition: Could not find position for node: " + layerNode, e);
                }
            }
            index++;
        }
        return index;
    }

    public void removeAll() {
        try {
            // The write lock keeps painting and picking under the read lock out while both the
            // vector and the children are cleared.
            lockWriteLock();
            layersVector.clear();
            super.removeAllChildrenNodes();
        } finally {
            unlockWriteLock();
        }
    }

    /**
     * Empties every child node and removes the children that are not layers.
     */
    public void removeAllSpareLayers() {
        lockWriteLock();
        try {
            Ice2DNode childNode;
            for (Iterator i = this.getChildren(); i.hasNext();) {
                childNode = (Ice2DNode) i.next();
                // Every child, layer or not, is emptied; only non-layer children are then
                // detached, so layers remain as empty containers.
                childNode.removeAllChildrenNodes();
                if (!(childNode instanceof Ice2DLayerNode)) {
                    childNode.removeFromParent();
                }
            }
        } finally {
            unlockWriteLock();
        }
    }

    public void clearAllStamps() {
        lockWriteLock();
        try {
            IceGVTObject key = null;
            Object[] keysArray = null;

            //Walk the list and clean up each IceGVTStamp object (which has a reference to the image)
            synchronized (imageHashMap) {
                // The keys are copied to an array first so that removing entries inside the loop
                // does not disturb iteration over the key set.
                keysArray = imageHashMap.keySet().toArray();

                for (int i = 0; i < keysArray.length; i++) {
                    key = (IceGVTObject) keysArray[i];
                    // Each entry releases its stamp and then its GVT object before removal. If one
                    // throws, the catch below stops the loop and the remaining entries stay
                    // cached.
                    imageHashMap.get(key).cleanup();

                    //Ask the document if it can clean itself up
                    key.cleanup();

                    imageHashMap.remove(key);
                }
            }

            //Clear the elevation image cache
            synchronized (elevationHashMap) {
                // The stamp monitor is released before the elevation monitor is taken; the write
                // lock is held across both.
                elevationHashMap.clear();
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed; the finally block still releases the write
            // lock.
            System.out.println("Automatically Generated Exception Log(Ice2DRootNode.java,458)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
        } finally {
            unlockWriteLock();
        }
    }

    @Deprecated
    public void reOrder() {
    }

    //__________________________________________________
    //--------------------- CACHE ----------------------
    //__________________________________________________
    public void addBufferedImage(final String imageName, Image bufferedImage) {
        // Elevation 0 gives a key such as "name_0.00".
        addBufferedImage(imageName, bufferedImage, 0);
    }

    public void addBufferedImage(String floorStyleName, Image bufferedImage, float elevation) {
        // The key is the name, an underscore and the elevation in degrees at two decimals, so 0.5
        // radians gives "name_28.65". Elevations that round to the same value share one entry, and
        // a later put replaces the earlier image.
        String key = floorStyleName + "_" + decimalFormat.format(Math.toDegrees(elevation));
        synchronized (elevationHashMap) {
            elevationHashMap.put(key, bufferedImage);
        }
    }

    public BufferedImage getBufferedImage(String floorStyleName) {
        return getBufferedImage(floorStyleName, 0);
    }

    public BufferedImage getBufferedImage(String floorStyleName, float elevation) {
        // The key is built the same way as in addBufferedImage, and the elevation cache is
        // searched first. The result is cast to BufferedImage, so a stored Image of another class
        // throws ClassCastException here.
        String key = floorStyleName + "_" + decimalFormat.format(Math.toDegrees(elevation));
        Object result = elevationHashMap.get(key);
        if (result == null) {
            result = imageHashMap.get(key);
        }
        return (BufferedImage) result;
    }

    private void addImageToHashMap(IceGVTObject gvtObject, IceGVTStamp imageStamp) {
        synchronized (imageHashMap) {
            // put returns the stamp being replaced, which is cleaned up so its image is released
            // as soon as the new one takes its place.
            IceGVTStamp oldStamp = imageHashMap.put(gvtObject, imageStamp);

            if (oldStamp != null) {
                oldStamp.cleanup();
            }
        }
    }

    public void removeImageFromHashmap(IceGVTObject questionObject) {
        // Removes the entry without calling cleanup on the stamp, unlike clearAllStamps and
        // replacement in addImageToHashMap.
        synchronized (imageHashMap) {
            imageHashMap.remove(questionObject);
        }
    }

    public IceGVTStamp getStamp(IceGVTObject gvtObject) {
        // Returns null when neither map holds an entry for the object.
        Object stamp = elevationHashMap.get(gvtObject);
        if (stamp == null) {
            stamp = imageHashMap.get(gvtObject);
        }
        return (IceGVTStamp) stamp;
    }

    /**
     * Fill the list (JList) with descriptions of the stamp cache and the elevation image cache.
     */
    public void populateJList(JList jlstList) {
        // Lines for both caches are built under each map's monitor in turn. The running total is
        // known only after both loops, so the summary line is inserted at index 0 last.
        int totalSize = 0;
        Vector vCache = new Vector();
        Object key = null;

        synchronized (imageHashMap) {
            vCache.add("Ice2dRootNode.printGVTStampHashMap() - " + imageHashMap.size() + " entries");

            for (Iterator i = imageHashMap.keySet().iterator(); i.hasNext();) {
                key = i.next();
                IceGVTStamp stamp = imageHashMap.get(key);
                vCache.add("   " + key + ": " + stamp);

                int size = SizeOf.sizeof(stamp).size;
                totalSize += size;
                vCache.add("      Image Stamp Size: " + SizeOf.bytesToString(size));
            }
        }
        synchronized (elevationHashMap) {
            vCache.add("Ice2dRootNode.printElevationImageHashMap() - " + elevationHashMap.size() + " entries");

            for (Iterator i = elevationHashMap.keySet().iterator(); i.hasNext();) {
                key = i.next();
                Image image = elevationHashMap.get(key);
                vCache.add("   " + key + ": " + image);


                int size = SizeOf.sizeof(image).size;
                totalSize += size;
                vCache.add("     String Key Size: " + SizeOf.sizeofToString(key) + "  Image Size: " + SizeOf.bytesToString(size));
            }
        }

        //Add cache size message to top of list
        vCache.insertElementAt("ROOT CACHE SIZE: " + SizeOf.bytesToString(totalSize), 0);

        // setListData is called on the caller's thread with the finished vector.
        jlstList.setListData(vCache);
    }


    public void printGVTStampHashMap(PrintStream out) {
        out.println("Ice2dRootNode.printGVTStampHashMap()...");

        int totalSize = 0;
        Object key = null;

        // Sizes come from SizeOf per stamp and are summed for the closing line, all while the
        // stamp monitor is held.
        synchronized (imageHashMap) {
            for (Iterator i = imageHashMap.keySet().iterator(); i.hasNext();) {
                key = i.next();
                IceGVTStamp stamp = imageHashMap.get(key);
                out.println("   " + key + ": " + stamp);

                SizeOf.Size size = SizeOf.sizeof(stamp);
                out.println("     IceGVTObject Size: " + SizeOf.sizeofToString(key) + "  Image Stamp Size: " + SizeOf.size2String(size));
                totalSize += size.size;
            }

            out.println("  - Map Size: " + imageHashMap.size() + " Entries,   Total memory: " + SizeOf.bytesToString(totalSize));
        }
    }

    public void printElevationImageHashMap(PrintStream out) {
        // The map's hash code is printed in the header; the whole dump runs under the elevation
        // map's monitor.
        synchronized (elevationHashMap) {
            out.println("Ice2dRootNode.printElevationImageHashMap()..." + elevationHashMap.hashCode());
            Object key = null;

            int totalSize = 0;
            for (Iterator i = elevationHashMap.keySet().iterator(); i.hasNext();) {
                key = i.next();
                Image image = elevationHashMap.get(key);
                out.println("   " + key + ": " + image);

                SizeOf.Size size = SizeOf.sizeof(image);
                out.println("     String Key Size: " + SizeOf.sizeofToString(key) + "  Image Size: " + SizeOf.size2String(size));
                totalSize += size.size;
            }

            out.println("  - Map Size: " + elevationHashMap.size() + " Entries,   Total memory: " + SizeOf.bytesToString(totalSize));
        }
    }

    public Vector getLayersVector() {
        return this.layersVector;
    }

    public Render2DInterface getCurrentRenderer() {
        return this.currentRenderer;
    }

    public void setCurrentRenderer(Render2DInterface renderer) {
        this.currentRenderer = renderer;
    }

    public void setSide(int side) {
        this.styleSide = side;
    }

    public int getSide() {
        return this.styleSide;
    }


    public Editor2DPanel getEditor2DPanel() {
        return this.editorPanel;
    }

    public void setEditor2DPanel(Editor2DPanel editor) {
        this.editorPanel = editor;
    }

    public void setShowFrameMode(boolean showMode) {
        showFrameMode = showMode;
    }

    public boolean isShowFrameMode() {
        return showFrameMode;
    }

    public void addLayer(Ice2DLayerNode layerNode) {
        // Appends at the end, ignoring plan position; a layer whose id is already present is
        // ignored without notice.
        if (getLayerNode(layerNode.getLayerId()) == null) {
            super.add(layerNode);
            layerNode.setRootNode(this);
        }
    }

    public boolean insertLayer(Ice2DLayerNode layerNode, int index) {
        // Returns false and leaves the tree unchanged when a layer with the same id already
        // exists.
        if (getLayerNode(layerNode.getLayerId()) == null) {
            insertInternal(layerNode, index);
            return true;
        }
        return false;
    }

    public void insert(MutableTreeNode child, int index) {
        // Only Ice2DNode children are accepted; layers go through insertLayer, so a duplicate
        // layer passed to insert is dropped without notice.
        if (!(child instanceof Ice2DNode)) {
            throw new IllegalArgumentException(
                    "Can't add nodes that are not Ice2DNode");
        }
        if (child instanceof Ice2DLayerNode) {
            insertLayer((Ice2DLayerNode) child, index);
        } else {
            insertInternal((Ice2DNode) child, index);
        }
    }

    private void insertInternal(Ice2DNode child, int index) {
        // An index of -1 becomes 0, the front of the child list, which is painted last; other
        // values go to the superclass unchanged.
        if (index == -1)
            index = 0;
        super.insert(child, index);
        child.setRootNode(this);
    }

    /**
     * Each of these lock helpers must be paired with its unlock in a finally block; the lock is
     * reentrant, so a thread may nest calls of the same kind.
     */
    public void lockWriteLock() {
        wLock.lock();
    }

    public void unlockWriteLock() {
        wLock.unlock();

    }

    public void lockReadLock() {
        rLock.lock();

    }

    public void unlockReadLock() {
        rLock.unlock();
    }

    public void clearRenderedStamp(IceGVTObject gvtObject) {
        // Same effect as removeImageFromHashmap: the stamp is dropped without cleanup.
        synchronized (imageHashMap) {
            imageHashMap.remove(gvtObject);
        }
    }

    public void setPaintEverythingLOD() {
        // These setters change the level used by every later paint call that does not pass its own
        // level.
        levelOfDetail = getPaintEverythingLOD();
    }

    public void setPaintAllItemsBigEnoughLOD() {
        levelOfDetail = getPaintMinSizeLOD();
    }

    public void setPaintLeastPossibleLOD() {
        levelOfDetail = getPaintMinimumLOD();
    }

    public Matrix4f getRootMatrix() {
        return rootTransformMatrix;
    }

    public boolean containsNode(Ice2DNode newNode) {
        if (newNode == null) {
            return false;
        }
        // True only when this instance is the tree root of the node, so a node in another tree or
        // with no parent chain to here gives false.
        if (this == newNode.getRoot()) {
            return true;
        }
        return false;
    }

    public void removeNode(Ice2DNode node) {
        node.removeFromParent();
    }


    public boolean isGVTRenderingFinished() {
        // Walks the whole tree breadth-first and returns false at the first GVT node whose object
        // has no cached stamp; a tree with no GVT nodes gives true.
        Iterator nodeIter = new EnumerationIterator<>(breadthFirstEnumeration());
        while (nodeIter.hasNext()) {
            Object node = nodeIter.next();
            if (node instanceof Ice2DGVTNode) {
                if (!isGVTRendered(((Ice2DGVTNode) node).getGVTObject())) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean showSideLabel() {
        return showSideLabel;
    }

    public void setShowSideLabel(boolean showSideLabel) {
        this.showSideLabel = showSideLabel;
    }

    public void addFakeLayer(String fakeLayerLabel) {
        // The layer is appended at the end without attributes from the layer definitions, and
        // addLayer repeats the duplicate check.
        if (getLayerNode(fakeLayerLabel) == null) {
            Ice2DLayerNode fakeNode = new Ice2DLayerNode(fakeLayerLabel);
            addLayer(fakeNode);
        }
    }

    public boolean hasEditorPanel() {
        return editorPanel != null;
    }

    public boolean isWriteLocked() {
        return rwLock.isWriteLocked();
    }

    public void selectAll() {
        // Blocks until the read lock is free so selection does not run while the tree is being
        // edited.
        lockReadLock();
        try {
            super.selectAll();
        } finally {
            unlockReadLock();
        }
    }

    public boolean tryReadLock() {
        // Returns at once; a caller must call unlockReadLock only when this returned true.
        return rLock.tryLock();
    }


    /**
     * @return whether this root node is marked as temporary.
     */
    public boolean isTemporary() {
        return isTemporary;
    }

    /**
     * Marks this root node as temporary or not.
     *
     * @param paramIsTemporary the new temporary flag.
     */
    public void setTemporary(boolean paramIsTemporary) {
        isTemporary = paramIsTemporary;
    }

}
