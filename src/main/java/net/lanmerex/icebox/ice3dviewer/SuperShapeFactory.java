/*
 * Combines the geometry of many static Shape3D nodes into shared super shapes, one per appearance
 * hash, grouped under one Switch per layer. addShapes only queues shapes in shapesToAdd, bucketed
 * by generateHashFromAppearance. updateSuperShapesInSceneGraph later drains that queue in one
 * pass: it builds a new SuperShape for each unseen hash, or first fills holes in an existing one
 * and then grows its geometry for the shapes that are left. Each contributing entity records its
 * vertex and index ranges in a SuperShapeInfo, which removeModelFromSuperShape uses to leave holes
 * and to drop super shapes that become empty. The constructor attaches the root transform group
 * and publishes the instance as the static singleton.
 */
package net.lanmerex.icebox.ice3dviewer;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.SuperShapeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import javax.vecmath.Matrix4f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.HashUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.xith.MemorySensitiveGroup;

import org.apache.log4j.Logger;
import org.openmali.spatial.bounds.BoundingBox;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Point3f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.GLSLShaderProgram;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TransformGroup;

/**
 *
 * @{icon:Shapes}
 * @{category:3D}
 * @{keywords:super, shape, sceneGraph, performance}
 *
 * What is a super shape?  It is a 1 or more icebranchGroups whose geometry (vertices, indices, and appearances) have been combined to
 * gain better performance.  Only static models should belong to a super shape.  If a model ever moves, it will destroy all other models
 * in the super shape.
 */
public class SuperShapeFactory
{
    private static Logger logger = Logger.getLogger(SuperShapeFactory.class);



    /**
     * Set by the constructor, so it holds the most recently built factory; it stays null until one
     * is built, which is what hasSingleton reports.
     */
    private static SuperShapeFactory singleton = null;

    /**
     * Starts from the application-wide flag and is flipped by toggleSuperShapes. While it is
     * false, addShapes and updateSuperShapesInSceneGraph return at once.
     */
    private boolean superShapesEnabled = IceApp.allowSuperShapes;

    /* The root of all super shapes in the environment */
    private TransformGroup superShapeTG;
    /**
     * Parent that updateSuperShapesInSceneGraph and refresh re-attach superShapeTG to after
     * destroy has detached it.
     */
    private Group solutionGroup = null;

    /* Shapes to add are batched at the end of the frame.  This allows the following items to speed up the creation of super shapes:
     *  1) make adding to the scene graph voluntary by first storing the shapes in a list
     *  2) Prevent having to travel the scene graph gobbling up shapes breaking up their siblings and rearranging the structure.  Not
     *     batching the separation of the Shapes3D from their IceBranchGroups would result in a very sparse super shape with columns of
     *     empty vertices callled "holes".  Large amounts of holes are bad, but not as bad as having to reexecute all instructions to
     *     process the scene graph one object at a time. */
     private HashMap<Integer, SuperShapeList> shapesToAdd = new HashMap<Integer, SuperShapeList>();

    /* All super shapes use the APPEARANCE_HASH as their key. */
    private HashMap<Integer, SuperShape> superShapes = new HashMap<Integer, SuperShape>();

     /**
      * One Switch per layer name, each a child of superShapeTG. Every child of a switch is an
      * IceBranchGroup whose first child is a SuperShape, and other methods rely on that layout. An
      * entry is removed when its switch loses its last child.
      */
     private HashMap<String, Switch> layerSwitches= new HashMap<String, Switch>();

     /**
      * Returns null until a factory has been constructed.
      */
     public static SuperShapeFactory getSingleton()
     {
         return singleton;
     }

    /**
     * Folds a seed and the shape's geometry size, geometry class and render state into a long
     * accumulator, so shapes that can share one draw end up with the same int key.
     */
    public int generateHashFromAppearance(Shape3D shape3D, IceEntity entity, String layerName)
    {
        // The layer name seeds the hash, so otherwise identical shapes on different layers get
        // different keys when no entity is given.
        long hash = HashUtilities.hash(HashUtilities.startHash(), layerName);

        // A grouping entity replaces the layer-name seed with its own hashCode rather than folding
        // into it, so the key no longer depends on the layer.
        if (entity != null)
            hash = entity.hashCode();

        // A null shape yields a hash of the seed alone.
        if (shape3D != null)
        {
            Geometry geometry = shape3D.getGeometry();
            int indexCount = 0;
            // Non-indexed geometry contributes an index count of 0.
            if (geometry instanceof IndexedTriangleArray)
                indexCount = ((IndexedTriangleArray) geometry).getIndexCount();
            int vertexCount = geometry.getVertexCount();
            hash = HashUtilities.hash(hash, indexCount);
            hash = HashUtilities.hash(hash, vertexCount);
            // The class name keeps indexed and non-indexed arrays that have equal counts apart.
            hash = HashUtilities.hash(hash, geometry.getClass().getName());

            // The shape must have an appearance, because every branch below dereferences it.
            Appearance appearance = shape3D.getAppearance();
            if (appearance.getColoringAttributes() != null)
            {
                ColoringAttributes coloringAttributes = appearance.getColoringAttributes();
                Colorf color = appearance.getColoringAttributes().getColor();
                hash = HashUtilities.hash(hash, color.r());
                hash = HashUtilities.hash(hash, color.g());
                hash = HashUtilities.hash(hash, color.b());
                hash = HashUtilities.hash(hash, coloringAttributes.getShadeModel());
            }
            if (appearance.getLineAttributes() != null)
            {
                hash = HashUtilities.hash(hash, appearance.getLineAttributes().hashCode());
            }
            if (appearance.getPointAttributes() != null)
                hash = HashUtilities.hash(hash, appearance.getPointAttributes().hashCode());
            if (appearance.getPolygonAttributes() != null)
            {
                hash = HashUtilities.hash(hash, appearance.getPolygonAttributes().getDrawMode());
                hash = HashUtilities.hash(hash, appearance.getPolygonAttributes().getFaceCullMode());
                hash = HashUtilities.hash(hash, appearance.getPolygonAttributes().getPolygonOffset());
            }
            if (appearance.getRenderingAttributes() != null)
            {
                hash = HashUtilities.hash(hash, appearance.getRenderingAttributes().isDepthBufferEnabled());
                hash = HashUtilities.hash(hash, appearance.getRenderingAttributes().isDepthBufferWriteEnabled());
                hash = HashUtilities.hash(hash, appearance.getRenderingAttributes().getAlphaTestValue());
                hash = HashUtilities.hash(hash, appearance.getRenderingAttributes().getAlphaTestFunction());
                hash = HashUtilities.hash(hash, appearance.getRenderingAttributes().isStencilEnabled());
                hash = HashUtilities.hash(hash, appearance.getRenderingAttributes().getStencilRef());
                hash = HashUtilities.hash(hash, appearance.getRenderingAttributes().getStencilTestFunction());
                hash = HashUtilities.hash(hash, appearance.getRenderingAttributes().getStencilOpFail());
                hash = HashUtilities.hash(hash, appearance.getRenderingAttributes().getStencilOpZFail());
                hash = HashUtilities.hash(hash, appearance.getRenderingAttributes().getStencilOpZPass());
            }

            // The shader program counts only when both the context and its program are present,
            // and it is folded in by hashCode.
            if(appearance.getShaderProgramContext()!=null)
            	if(appearance.getShaderProgramContext().getProgram()!=null)
            		hash = HashUtilities.hash(hash, appearance.getShaderProgramContext().getProgram().hashCode());
			
            // Walks each texture unit slot. Null slots are skipped, and the texture and its
            // attributes are each hashed only when present.
            for (int counter = 0; counter < appearance.getTextureUnitsCount(); ++counter)
            {
                if (appearance.getTextureUnit(counter) != null)
                {
                    if (appearance.getTextureUnit(counter).getTexture() != null)
                        hash = HashUtilities.hash(hash, appearance.getTextureUnit(counter).getTexture().hashCode());
                    if (appearance.getTextureUnit(counter).getTextureAttributes() != null)
                    {
                        hash = HashUtilities.hash(hash, appearance.getTextureUnit(counter).getTextureAttributes().getCombineAlphaScale());
                        hash = HashUtilities.hash(hash, appearance.getTextureUnit(counter).getTextureAttributes().getCombineRGBScale());
                        hash = HashUtilities.hash(hash, appearance.getTextureUnit(counter).getTextureAttributes().getCompareFunction());
                        hash = HashUtilities.hash(hash, appearance.getTextureUnit(counter).getTextureAttributes().getCombineAlphaMode());
                        hash = HashUtilities.hash(hash, appearance.getTextureUnit(counter).getTextureAttributes().getCombineRGBMode());
                        hash = HashUtilities.hash(hash, appearance.getTextureUnit(counter).getTextureAttributes().getCompareMode());
                        hash = HashUtilities.hash(hash, appearance.getTextureUnit(counter).getTextureAttributes().getPerspectiveCorrectionMode());

                        if (appearance.getTextureUnit(counter).getTextureAttributes().getTextureBlendColor() != null)
                            hash = HashUtilities.hash(hash, appearance.getTextureUnit(counter).getTextureAttributes().getTextureBlendColor());
                        hash = HashUtilities.hash(hash, appearance.getTextureUnit(counter).getTextureAttributes().getTextureMode());
                    }
                }
            }
        }

        // Narrows the long accumulator to the int key used by both shapesToAdd and superShapes.
        return HashUtilities.hashToInt(hash);
    }

    /**
     * For each super shape the entity contributed to, turns the entity's ranges into a hole. When
     * nothing is left in a super shape, it detaches the shape and its branch group, queues a scene
     * update, removes the layer switch if that empties it, and forgets the hash.
     */
    public void removeModelFromSuperShape(IceEntity entity)
    {
        Iterable<SuperShapeInfo> superShapeInfos = SuperShapeAspectUtilities.getSuperShapeInfos(entity);
        for (SuperShapeInfo superShapeInfo : superShapeInfos)
        {
            SuperShape superShape = superShapeInfo.getSuperShape();
            superShape.removeEntityAndLeaveHole(entity);

            if (superShape.isEmpty()) // Nothing left in the super shape, so remove it.
            {
                IceBranchGroup iceBranchGroup = null;
                Node parentNode = superShape.getParent();
                // Climbs to the layer Switch and remembers the IceBranchGroup passed on the way.
                // It needs the super shape to sit below a Switch, as updateSuperShapesInSceneGraph
                // arranges.
                while (!(parentNode instanceof Switch))
                {
                    if (parentNode instanceof IceBranchGroup)
                        iceBranchGroup = (IceBranchGroup) parentNode;
                    parentNode = parentNode.getParent();
                }
                Switch layerSwitch = (Switch) parentNode;
                superShape.removeFromParentGroup();
                iceBranchGroup.removeFromParentGroup();

                // The update is queued under the super shape's first remaining entity, or under
                // the removed entity when none is found, keyed by the super shape's hashCode.
                IceEntity modelEntity = Utility3D.getFirstSuperShapeEntity(superShape);
                if (modelEntity == null)
                    modelEntity = entity;
                SceneGraphTransmitter.addToUpdateQueue(modelEntity, null, superShape.hashCode());

                // An empty switch is dropped from both the graph and the map, so the next shape on
                // this layer gets a fresh switch.
                if (layerSwitch.getTotalNumChildren() == 0)
                {
                    layerSwitches.remove(layerSwitch.getName());
                    layerSwitch.removeFromParentGroup();
                }

                // Once the hash is forgotten, later shapes with the same hash build a new super
                // shape instead of filling holes in this one.
                superShapes.remove(superShape.getAppearanceHash());
            }
        }
        // Clears every record the entity holds, whether or not its super shapes emptied.
        SuperShapeAspectUtilities.clearSuperShapeInfo(entity);
    }

    /**
     * Overload without a filter, so every Shape3D under groupNode is queued.
     */
    public void addShapes(IceEntity entity, GroupNode groupNode, String layerName, IceEntity superShapeEntity)
    {
        addShapes(entity, groupNode, layerName, superShapeEntity, null);
    }

    /**
     * Only queues shapes; nothing reaches the scene graph until updateSuperShapesInSceneGraph
     * runs. It does nothing while disabled or when the entity's solution is not the main one.
     */
    public void addShapes(IceEntity entity, GroupNode groupNode, String layerName,
                          final IceEntity groupingEntity, final Predicate<Shape3D> shapeTest)
    {
        if (!superShapesEnabled)
            return;

        Solution solution = NodeAspectUtilities.getSolution(entity);
        if (!solution.isMainSolution())
            return;
        
        // final copies so the callback below can use them
        final IceEntity passedEntity = entity;
        final String passedLayerName = layerName;

        Utility3D.ShapeCallback addShapeToList = new Utility3D.ShapeCallback()
        {
            @Override
            public void function(Shape3D shape)
            {
                // A null filter accepts every shape.
                if (shapeTest == null || shapeTest.test(shape))
                {
                    // Shapes under a common grouping entity share a key. With a null grouping
                    // entity the key depends on layer and appearance only.
                    Integer shapeHash = generateHashFromAppearance(shape, groupingEntity, passedLayerName);
    
                    IceEntity shapeEntity = (IceEntity) Utility3D.getEntityFromNode(shape);
                    // Reference check: the shape must already resolve to the very entity being
                    // added, so its data can later be credited to that entity.
                    if (shapeEntity != passedEntity)
                        throw new IllegalStateException("A Shape3D should be added to the iceBranch of the entity before using this.  Did you forget to call iceBranch.add?");
    
                    // Buckets are created lazily per hash, and each keeps the layer name of the
                    // call that created it.
                    SuperShapeList superShapeList = shapesToAdd.get(shapeHash);
                    if (superShapeList == null)
                    {
                        ArrayList<Shape3D> newList = new ArrayList<Shape3D>();
                        superShapeList = new SuperShapeList(newList, passedLayerName);
                        shapesToAdd.put(shapeHash, superShapeList);
                    }
    
                    superShapeList.add(shape);
                }
            }
        };
        // Runs the callback on each Shape3D found under groupNode.
        Utility3D.forEachShape(groupNode, addShapeToList);
    }

    /**
     * Pending shapes for one hash, plus the layer name that selects the Switch a new super shape
     * goes under. The outer class reads both fields directly.
     */
    private static class SuperShapeList
    {
        private List<Shape3D> shapesToAdd;
        private String layerName;

        public SuperShapeList(List<Shape3D> shapesToAdd, String layerName)
        {
            this.shapesToAdd = shapesToAdd;
            this.layerName = layerName;
        }

        public void add(Shape3D shape)
        {
            shapesToAdd.add(shape);
        }
    }

    /**
     * Drains the queue bucket by bucket, then clears holes that went unfilled, destroys the sub
     * shapes held by every super shape, and empties shapesToAdd, so a shape queued once is merged
     * once.
     */
    public void updateSuperShapesInSceneGraph()
    {
        if (!superShapesEnabled)
            return;

        // Re-attaches the root if destroy detached it.
        if (superShapeTG.getParent() == null)
            solutionGroup.addChild(superShapeTG);

        Matrix4f matrix = new Matrix4f();
        matrix.setIdentity();
        for (Integer shapeHash : shapesToAdd.keySet())
        {
            SuperShapeList shapeList = shapesToAdd.get(shapeHash);
            // Empty buckets are skipped.
            if (shapeList.shapesToAdd.size() > 0)
            {
                SuperShape superShape = superShapes.get(shapeHash);
                if (superShape == null) // The super shell does not exist.  Create the first one.
                {
                    // First shape is created blank without adding it to the scene graph
                    Shape3D firstShape = shapeList.shapesToAdd.get(0);
                    // The new geometry is sized for the whole bucket, with the first shape as
                    // template. For example, shapes of 24 and 36 vertices with 36 and 60 indices
                    // give 60 vertices and 96 indices.
                    Geometry newGeometry = SuperShape.createGeometry(firstShape, calculateSuperShapeVertCount(shapeList.shapesToAdd), 
                            calculateSuperShapeIndexCount(shapeList.shapesToAdd));
                    superShape = createSuperShape(shapeHash, shapeList.shapesToAdd, newGeometry, firstShape);

                    // The layer Switch is created on first use. Its child mode -2 is the value
                    // set3DLayer uses for a shown layer.
                    Switch layerSwitch = layerSwitches.get(shapeList.layerName);
                    if (layerSwitch == null)
                    {
                        layerSwitch = new Switch();
                        layerSwitch.setName(shapeList.layerName);
                        layerSwitch.setWhichChild(-2);
                        superShapeTG.addChild(layerSwitch);
                        layerSwitches.put(shapeList.layerName, layerSwitch);
                    }

                    // The branch group is built from the super shape's first entity. That set is
                    // non-empty because createSuperShape added each queued shape's entity, and the
                    // entity must be Paintable.
                    IceBranchGroup iceBranchGroup = new IceBranchGroup((Paintable) superShape.getEntities().iterator().next());
                    layerSwitch.addChild(iceBranchGroup);
                    iceBranchGroup.addChild(superShape);

                    // The originals leave their own parents only after their data was copied, so
                    // each is drawn only through the super shape.
                    shapeList.shapesToAdd.forEach((shape) -> { shape.removeFromParentGroup(); });
                    reload3DTransparencySettings(layerSwitch, superShape);
                }
                else
                {
                    // Holes are tried first, and whatever did not fit grows the geometry. If every
                    // shape fit and no holes remain, only the bounds are recomputed. If holes
                    // remain, clearRemainingHoles below deals with them.
                    fillHolesInSuperShape(superShape, shapeList.shapesToAdd);
                    if (!shapeList.shapesToAdd.isEmpty()) // If the size is not 0, grow the super shape with the remaining shapes in shapesToAdd.
                        growSuperShapeAndAddRemainingShapes(superShape, shapeList.shapesToAdd);
                    else if (!superShape.hasHoles()) // Was not filled and had no holes.  Better reclaculate the bounds since things were added.
                        superShape.calculateAndSetBounds();
                    // The grandparent is the layer Switch in the Switch, IceBranchGroup,
                    // SuperShape layout.
                    reload3DTransparencySettings((Switch) superShape.getParent().getParent(), superShape);
                }
            }
        }

        for (SuperShape superShape : superShapes.values()) // All holes that did not get filled are now cleared.
            if (superShape.hasHoles())
                superShape.clearRemainingHoles();
        clear3DNodesOnEntities();
        shapesToAdd.clear();
    }

    protected void clear3DNodesOnEntities()
    {
        for (SuperShape superShape : superShapes.values())
            superShape.destroySubShapes();
    }

    /**
     * Finds the solution through the first Paintable entity. A layer hidden in the viewer is
     * hidden through set3DLayer with 0, otherwise the layer's transparency is applied to the whole
     * switch. Nothing happens when no Paintable entity or no viewer is found.
     */
    private void reload3DTransparencySettings(Switch layerSwitch, SuperShape superShape)
    {
        String layerName = layerSwitch.getName();
        
        Solution solution = null;
        for (IceEntity entity : superShape.getEntities())
        {
            if (entity instanceof Paintable)
            {
                solution = ((Paintable)entity ).getSolution();
                break;
            }
        }            
        
        if (solution != null)
        {
            Viewer3D viewer3D = solution.getViewer3D();
    
            if (viewer3D != null)
            {
                if (!viewer3D.isLayerVisible3D(layerName)) // The layer is hidden in 3D, so hide its super shapes as well.
                    set3DLayer(layerSwitch, 0);
                else
                {
                    float layerTransparency = viewer3D.getLayerTransparency(layerName);
                    // Values up to 0.01 count as opaque and skip the traversal; for example, 0.005
                    // leaves the layer untouched.
                    if (layerTransparency > 0.01f)
                        Utility3D.traverseSetLayerTransparency(layerSwitch, layerTransparency);
                }
            }
        }
    }

    /**
     * A positive whichChild shows the switch (-2). Zero or a negative value hides it (-1). Zero
     * also queues a scene update for each super shape, while any other value asks for the shapes
     * in the group to be updated, but only when the first entity is Paintable. The mode is set
     * inside the loop, so a switch with no children stays as it is.
     */
    private void set3DLayer(Switch layerSwitch, int whichChild)
    {
        if (layerSwitch != null)
        {
            for (int i = 0; i < layerSwitch.getTotalNumChildren(); ++i)
            {
                // Relies on each child being an IceBranchGroup whose first child is the
                // SuperShape.
                SuperShape superShape = (SuperShape) ((IceBranchGroup) layerSwitch.getChild(i)).getChild(0);
                IceEntity firstEntity = Utility3D.getFirstSuperShapeEntity(superShape);
                if (whichChild > 0)
                    layerSwitch.setWhichChild(-2);
                else
                    layerSwitch.setWhichChild(-1);
                
                // add super shape to update queue so it can remove or add itself and all the contained shapes as necessary to fill holes
                //   the solutionTransmitter can decide what the correct thing is to do.
                if (whichChild == 0)
                    SceneGraphTransmitter.addToUpdateQueue(firstEntity, null, superShape.hashCode());
                else if (firstEntity instanceof Paintable)
                    SceneGraphTransmitter.updateShapesInGroup(layerSwitch, (Paintable)firstEntity, superShape.hashCode()); 
            }
        }
    }

    /**
     * Allocates geometry for the old plus the new counts, copies the old data to the front,
     * appends the new shapes after it, then swaps in the geometry and bounds. For example, 100
     * vertices and 150 indices plus 20 and 30 give 120 and 180, and the new data starts at vertex
     * 100 and index 150.
     */
    private void growSuperShapeAndAddRemainingShapes(SuperShape superShape, List<Shape3D> shapesToAdd)
    {
        int additionalVertexCount = calculateSuperShapeVertCount(shapesToAdd);
        int additionalIndexCount = calculateSuperShapeIndexCount(shapesToAdd);

        int originalShapeIndexCount = 0;
        if (superShape.getGeometry() instanceof IndexedTriangleArray) // If this is an indexed super shape, set the number of additional indices to be added.
            originalShapeIndexCount = ((IndexedTriangleArray) superShape.getGeometry()).getIndexCount();


        Geometry sourceGeometry = superShape.getGeometry();
        Geometry destinationGeometry = SuperShape.createGeometry(superShape, superShape.getGeometry().getVertexCount() + additionalVertexCount,
                originalShapeIndexCount + additionalIndexCount);

        // The corners start inverted so the first copied vertex sets both; they then widen over
        // the old and new vertices alike.
        Point3f lowerCorner = new Point3f(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
        Point3f upperCorner = new Point3f(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);


        // The old data goes to offset 0 with a vertex base of 0, so its existing indices stay
        // valid.
        SuperShape.copyVerticesFromShapeToNewGeometry(0, 0, Integer.MAX_VALUE, destinationGeometry, superShape, lowerCorner, upperCorner);
        SuperShape.copyIndicesFromShapeToNewGeometry(0, 0, Integer.MAX_VALUE, destinationGeometry, superShape, 0);
        int destinationIndexIndex = 0;
        int destinationVertexIndex = sourceGeometry.getVertexCount();
        if (sourceGeometry instanceof IndexedTriangleArray)
            destinationIndexIndex = ((IndexedTriangleArray) sourceGeometry).getIndexCount();
        // Arguments map to high, low, the first free vertex, the first free index, and the vertex
        // base, so appended indices are shifted past the old vertices.
        addShapesToSuperShapeGeometry(superShape.getAppearanceHash(), shapesToAdd, destinationGeometry, superShape, upperCorner, lowerCorner,
                sourceGeometry.getVertexCount(), destinationIndexIndex, destinationVertexIndex);

        // The geometry is swapped only after all data has been copied.
        superShape.setGeometry(destinationGeometry);
        superShape.setBounds(new BoundingBox(lowerCorner, upperCorner));

    }

    /**
     * Stops as soon as the super shape has no holes. Each shape that fits a hole by its vertex and
     * index counts is written straight into the live geometry and removed from the list, so only
     * unplaced shapes reach growSuperShapeAndAddRemainingShapes.
     */
    private void fillHolesInSuperShape(SuperShape superShape, List<Shape3D> shapesToAdd)
    {
        for (Iterator<Shape3D> shapeIterator = shapesToAdd.iterator(); shapeIterator.hasNext();)
        {
            if (!superShape.hasHoles())
                break;
            Shape3D shape3D = shapeIterator.next();
            Geometry geometry = superShape.getGeometry();
            int indexCount = 0;
            if (shape3D.getGeometry() instanceof IndexedTriangleArray)
                indexCount = ((IndexedTriangleArray) shape3D.getGeometry()).getIndexCount();
            SuperShapeInfo.GeometryIndices geometryIndices = superShape.findHoleThatFits(shape3D.getGeometry().getVertexCount(), indexCount);
            if (geometryIndices != null)
            {
                // Null corners leave the bounds untouched here, which is why the caller recomputes
                // or rebuilds the bounds afterwards.
                SuperShape.copyVerticesFromShapeToNewGeometry(geometryIndices.getVertexStartIndex(), 0, Integer.MAX_VALUE,
                        geometry, shape3D, null, null);

                // Indices are offset by the hole's first vertex so they point at the relocated
                // vertices. With a hole starting at vertex 40, a shape's index 3 becomes 43.
                SuperShape.copyIndicesFromShapeToNewGeometry(geometryIndices.getIndexStartIndex(), 0, Integer.MAX_VALUE,
                        geometry, shape3D, geometryIndices.getVertexStartIndex());

                shapeIterator.remove();
            }

            final IceEntity finalEntity = (IceEntity) Utility3D.getEntityFromNode(shape3D);

            SuperShapeInfo superShapeInfo = getSuperShapeInfoFromEntity(superShape.getAppearanceHash(), superShape, finalEntity);
            superShapeInfo.addGeometry(geometryIndices);

            superShape.addContributingEntity(finalEntity);
        }
    }

    /**
     * Builds the super shape from the first shape's appearance and name, writes every queued shape
     * from offset 0, sets its bounds, and registers it under its hash so later batches find it.
     */
    private SuperShape createSuperShape(Integer superShapeHash, List<Shape3D> shapesToAdd, Geometry geometry, Shape3D firstShape)
    {
        SuperShape superShape = new SuperShape(geometry, firstShape.getAppearance(), superShapeHash);
        superShape.setName(firstShape.getName());

        Point3f high = new Point3f(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        Point3f low = new Point3f(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);

        addShapesToSuperShapeGeometry(superShapeHash, shapesToAdd, geometry, superShape, high, low, 0, 0, 0);

        superShape.setBounds(new BoundingBox(low, high));

        superShapes.put(superShapeHash, superShape);
        return superShape;
    }

    /**
     * Appends the shapes one after another and offsets each shape's indices by the vertices
     * written before it. For example, shapes of 4 vertices with 6 indices and 3 vertices with 3
     * indices, starting at 0, take vertices 0..3 and indices 0..5, then vertices 4..6 and indices
     * 6..8, the latter shifted by 4. Each range is recorded inclusively on the owning entity.
     */
    private void addShapesToSuperShapeGeometry(Integer superShapeHash, List<Shape3D> shapesToAdd, Geometry geometry, SuperShape superShape,
            Point3f high, Point3f low, int destinationVertexIndex, int destinationIndexIndex, int superVertexCount)
    {
        for (Shape3D shape3D : shapesToAdd)
        {
            // Tries a second lookup before failing, so shapes under either kind of entity group
            // are accepted.
            IceEntity entity = (IceEntity) Utility3D.getEntityFromNode(shape3D);
            if (entity == null)
                entity = Utility3D.getIceEntityFromNode(shape3D);
            if (entity == null)
                throw new IllegalStateException("Shape does not belong to an entity, was it added to an IceBranchGroup or IceEntityGroup?");

            SuperShapeInfo superShapeInfo = getSuperShapeInfoFromEntity(superShapeHash, superShape, entity);

            int vertexStartIndex = destinationVertexIndex;
            // Returns the next free vertex slot, which becomes the start of the following shape.
            destinationVertexIndex = SuperShape.copyVerticesFromShapeToNewGeometry(destinationVertexIndex, 0, Integer.MAX_VALUE, geometry,
                    shape3D, low, high);

            int indexStartIndex = destinationIndexIndex;
            destinationIndexIndex = SuperShape.copyIndicesFromShapeToNewGeometry(destinationIndexIndex, 0, Integer.MAX_VALUE, geometry,
                    shape3D, superVertexCount);
            // The following shape's indices are offset by every vertex written so far.
            superVertexCount = destinationVertexIndex;

            //Minus 1 because the addGeometry allows for end points to be included.
            int vertexEndIndex = destinationVertexIndex - 1;
            int indexEndIndex = destinationIndexIndex - 1;

            // Non-indexed shapes record -1 for both index bounds.
            if (shape3D.getGeometry() instanceof IndexedTriangleArray)
                superShapeInfo.addGeometry(vertexStartIndex, vertexEndIndex, indexStartIndex, indexEndIndex);
            else
                superShapeInfo.addGeometry(vertexStartIndex, vertexEndIndex, -1, -1);

            superShape.addContributingEntity(entity);
        }
    }

    /**
     * One SuperShapeInfo per entity and hash, created lazily and stored on the entity, so several
     * shapes from one entity accumulate ranges in the same record.
     */
    private SuperShapeInfo getSuperShapeInfoFromEntity(Integer superShapeHash, SuperShape superShape, IceEntity entity)
    {
        // All entities will have information regarding what shapes was contributed to a super shape.
        SuperShapeInfo superShapeInfo = SuperShapeAspectUtilities.getSuperShapeInfo(entity, superShapeHash);
        if (superShapeInfo == null)
        {
            superShapeInfo = new SuperShapeInfo();
            superShapeInfo.setSuperShape(superShape);
            SuperShapeAspectUtilities.setSuperShapeInfo(entity, superShapeHash, superShapeInfo);
        }

        return superShapeInfo;
    }

    /**
     * Sums vertex counts; an empty list gives 0.
     */
    private int calculateSuperShapeVertCount(List<Shape3D> shapesToCombine)
    {
        int vertexCount = 0;
        for (Shape3D shape3D : shapesToCombine)
            vertexCount += shape3D.getGeometry().getVertexCount();
        return vertexCount;
    }

    /**
     * Only indexed geometry adds to the total; other shapes count as 0.
     */
    private int calculateSuperShapeIndexCount(List<Shape3D> shapesToCombine)
    {
        int indexCount = 0;
        for (Shape3D shape3D : shapesToCombine)
            if (shape3D.getGeometry() instanceof IndexedTriangleArray)
                indexCount += ((IndexedTriangleArray) shape3D.getGeometry()).getIndexCount();
        return indexCount;
    }

    /**
     * Attaches an identity-transform root at once and replaces any earlier singleton.
     */
    public SuperShapeFactory(Group solutionGroup)
    {
        org.openmali.vecmath2.Matrix4f matrix4f = org.openmali.vecmath2.Matrix4f.IDENTITY;
        Transform3D transform3D = new Transform3D(matrix4f);
        superShapeTG = new TransformGroup(transform3D);
        superShapeTG.setName("superShapeTG");
        solutionGroup.addChild(superShapeTG);
        this.solutionGroup = solutionGroup;

        singleton   = this;
    }

    /**
     * Marks everything under the root pickable, across all layers.
     */
    public void setSuperShapesPickable()
    {    	 
        Utility3D.traverseSetPickable(superShapeTG);
    }

    /**
     * Visits every Shape3D under the root, across all layers.
     */
    public void forEachSuperShape(MemorySensitiveGroup superShapes, Utility3D.ShapeCallback callback)    
    {
        Utility3D.forEachShape(superShapeTG, callback);
    }

    /**
     * Unknown layers are ignored. The meaning of whichChild is as in set3DLayer.
     */
    public void setSuperShapes3DLayer(String layerName, int whichChild)
    {
        Switch layerSwitch = layerSwitches.get(layerName);
        if (layerSwitch != null)
            set3DLayer(layerSwitch, whichChild);
    }

    /**
     * Applies alphaValue directly, without the 0.01 threshold used when settings are reloaded.
     */
    public void setSuperShapes3DTransparency(String layerName, float alphaValue)
    {
        Switch layerSwitch = layerSwitches.get(layerName);
        if (layerSwitch != null)
            Utility3D.traverseSetLayerTransparency(layerSwitch, alphaValue);
    }

    /**
     * Affects only later calls to addShapes and updateSuperShapesInSceneGraph; existing super
     * shapes stay in place.
     */
    public void toggleSuperShapes()
    {
        superShapesEnabled = !superShapesEnabled;
    }

    /**
     * Detaches and empties the root, queues a scene update under each super shape's first entity,
     * clears every contributing entity's records, and empties both maps.
     */
    public void destroy()
    {
        // everything of which this singleton is part must be cleared.
        superShapeTG.removeAllChildren();
        
        if (superShapeTG.getParent() != null)
            superShapeTG.removeFromParentGroup();

        for (SuperShape superShape : superShapes.values())
        {
            SceneGraphTransmitter.addToUpdateQueue(Utility3D.getFirstSuperShapeEntity(superShape), null, superShape.hashCode());
            for (IceEntity entity : superShape.getEntities())
            {
                SuperShapeAspectUtilities.clearSuperShapeInfo(entity);
            }
        }
        layerSwitches.clear();
        superShapes.clear();
    }

    /**
     * Re-attaches the now empty root. Super shapes come back only as shapes are queued again and
     * updateSuperShapesInSceneGraph runs.
     */
    public void refresh()
    {
        destroy();
        solutionGroup.addChild(superShapeTG);
    }

    public static boolean hasSingleton()
    {
        return singleton != null;
    }
}
