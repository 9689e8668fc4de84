/*
 * Models an overhead bin entity with a fixed footprint, three named snap points and one snapping
 * edge, and draws it in the Xith3D scene graph. Each constructor registers the named points and
 * then builds world snapping data from the snap data set up during field initialization. solve
 * copies the height attribute into the base point's z, and translateBasePoint writes a moved z
 * back into that attribute so the next solve keeps it. setRealBounds refreshes the world snap
 * points from the named points and grows a 2D rectangle around the edge ends. draw3D rebuilds the
 * model only for a dirty solution, then draws the children on every call.
 */
package net.lanmerex.icelib.main;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icebox.ice3dviewer.TransparencyPolygon;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.snapping.LineToLineSnapRule;
import net.lanmerex.icelib.main.snapping.SnapPoint;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.main.snapping.SnappingData;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.lanmerex.icelib.main.snapping.WorldSnappingData;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.Utility3D;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.xith.TransformGroup;

import org.openmali.spatial.bounds.BoundingSphere;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;

public class TestOverheadBin extends TransformableEntity implements SnappableEntityInterface {


    // Snapping
    private float height;
    /**
     * World-space snap data built by populateSnapData and returned by getWorldSnapData; it holds
     * the lists cached in the two fields below.
     */
    private WorldSnappingData worldSnappingData;
    /**
     * updateSnappingPoint reads index 0 of this list, so it expects the single edge created by
     * hackSnappingData.
     */
    private ArrayList worldSpaceSnappingEdges;
    /**
     * updateSnappingPoint reads indices 0 to 2, matching the three points created by
     * hackSnappingData in the order P1, P2, P3.
     */
    private ArrayList worldSpaceSnappingPoints;

    private AffineTransform translateTransform = new AffineTransform();
    private AffineTransform transform = new AffineTransform();
    private AffineTransform rotationTransform = new AffineTransform();
    /**
     * Both bounding-rect getters return this object; it stays an empty rectangle until
     * setRealBounds runs.
     */
    private Rectangle realBounds = new Rectangle();
    /**
     * Field initializers run after the superclass constructor returns and before the constructor
     * body, so this is set before populateSnapData reads it through getSnapData.
     */
    protected SnappingData snappingData = hackSnappingData();
    private boolean isSnapHide = false;

    /**
     * Static, so the first hackSnappingData call creates the rule list and every later instance
     * reuses the same Vector.
     */
    private static Vector snappingRules = null;


    /**
     * All four constructors follow the same order: superclass state, then named points, then world
     * snap data, which needs both.
     */
    public TestOverheadBin(String id, String name, TypeObject type, OptionObject option, Point3fWithUndo origin)
    {
        super(id, name, type, option, origin);
        setupNamedPoints();
        populateSnapData();

    }

    public TestOverheadBin(String id, String name, TypeObject type, OptionObject option)
    {
        super(id, name, type, option);
        setupNamedPoints();
        populateSnapData();
    }


    public TestOverheadBin(String id, TypeObject obj, OptionObject opt)
    {
        super(id, obj, opt);
        setupNamedPoints();
        populateSnapData();
    }

    public TestOverheadBin(String id, TypeObject object)
    {
        super(id, object);
        setupNamedPoints();
        populateSnapData();
    }

    /**
     * Dimensions are constant (30 x 30 x 90), whatever the type or option.
     */
    protected void calculateDimensions()
    {
        setXDimension(30f);
        setYDimension(30f);
        setZDimension(90f);
    }


    /**
     * Builds a fresh bin from the id, type and option, and buildClone then copies superclass state
     * and the height.
     */
    public Object clone()
    {
        TestOverheadBin newGuy = new TestOverheadBin(this.getId(), this.currentType, this.currentOption);
        return buildClone(newGuy);
    }

    public EntityObject buildClone(TestOverheadBin newBin)
    {
        super.buildClone(newBin);
        newBin.height = height;
        return newBin;
    }

    /**
     * All four points start at the origin. calculateNamedPoints later moves P1, P2 and the center
     * but never sets P3.
     */
    public void setupNamedPoints()
    {
        this.addNamedPoint("P1", new Point3f());
        this.addNamedPoint("P2", new Point3f());
        this.addNamedPoint("P3", new Point3f());
        this.addNamedPoint("geometricCenterPoint", new Point3f(0,0,0));
    }


    /**
     * P1 and P2 lie 20 units apart along x at y = 8. They are the ends of the snapping edge, so
     * the edge runs from (10,8) to (-10,8) in local space.
     */
    protected void calculateNamedPoints()
    {
        this.getNamedPointLocal("P1").set(10,8,0);
        this.getNamedPointLocal("P2").set(-10,8,0);
        this.getNamedPointLocal("geometricCenterPoint").set(0,0,-20);
    }


    /**
     * The height attribute must be present as a FloatAttribute. Only z changes. For example, a
     * base point of (5,7,0) with a height of 120 becomes (5,7,120) before calculate runs.
     */
    public void setFieldsFromAttributeHashMap()
    {
        height = ((FloatAttribute)getAttributeObject("OverheadBinHeight")).getCurrentValue();
        setBasePoint(getBasePoint3f().x, getBasePoint3f().y, height);
        calculate();
    }

    public void setBasePoint(float x, float y, float z)
    {
        super.setBasePoint(x,y,z);
    }

    /**
     * Attributes are read first, so the base point is current before child types are checked and
     * before the superclass solve runs.
     */
    public void solve()
    {
        setFieldsFromAttributeHashMap();
        if (isModified())
        {
            validateChildTypes();
        }

        super.solve();
    }


    /**
     * The bin always reports itself as free, and setFree has no effect.
     */
    public boolean isFree()
    {
        return true;
    }

    /**
     * These interface methods have empty bodies or fixed returns. getSnapCenterPoint and
     * getBoundingShape return null, so a call to transformWorldSnapData() has no effect here.
     */
    public void setFree(boolean free){}
    public void transformWorldSnapData(){}
    public Point3f getSnapCenterPoint(){ return null;}
    public WorldSnappingData getWorldSnapData(){return worldSnappingData;}
    public Shape getBoundingShape(){return null;}
    public void calculateSnap(Solution solution){}
    public boolean isSnapHide(){ return false; }
    public void freeAllEdges(){}
    public void setBounds(float bounds){}
    public void transformWorldSnapData(AffineTransform transform){}
    public void setSnapDebugPoint(Point3f point3f){}
    public void getDebugSnapDataInfo(Vector vPoints, Vector vEdges){}



    /**
     * Creates three snap points at the origin, with P1 and P2 sharing type OVH.SP.1 and P3 using
     * OVH.SP.2. The single edge OVH.SE.1 joins P1 to P2. The positions are placeholders that
     * updateSnappingPoint overwrites from the named points.
     */
    protected SnappingData hackSnappingData()
    {
        // setup edges
        Vector edges = new Vector(1);
        Vector vPoints = new Vector(3);

        SnapPoint testPoint = new SnapPoint("P1", new Point3f(0,0,0), "OVH.SP.1");
        SnapPoint testPoint2 = new SnapPoint("P2", new Point3f(0,0,0), "OVH.SP.1");
        SnapPoint testPoint3 = new SnapPoint("P3", new Point3f(0,0,0), "OVH.SP.2");

        SnappingEdge edge = new SnappingEdge(testPoint, testPoint2, "OVH.SE.1", "E1");
        vPoints.add(testPoint);
        vPoints.add(testPoint2);
        vPoints.add(testPoint3);
        edges.add(edge);

        // The rule that pairs edge type OVH.SE.1 with EX.SE.1 is added once. Every SnappingData
        // after that holds a reference to the same shared Vector.
        if(snappingRules == null)
        {
            snappingRules = new Vector();
            snappingRules.add(new LineToLineSnapRule("OVH.SE.1", "EX.SE.1", 1, "LineToLine Rule", 3.0f));
        }

        return new SnappingData(edges, vPoints, snappingRules);
    }


    /**
     * Copies the local and world named-point positions into the world snap points by index. That
     * index order must match the order in which hackSnappingData added the points. The edge is
     * then re-pointed at points 0 and 1 and given this bin as owner.
     */
    protected void updateSnappingPoint()
    {
        SnapPoint updateTestPoint = (SnapPoint)worldSpaceSnappingPoints.get(0);
        SnapPoint updateTestPoint2 = (SnapPoint)worldSpaceSnappingPoints.get(1);
        SnapPoint updateTestPoint3 = (SnapPoint)worldSpaceSnappingPoints.get(2);

        updateTestPoint.setLocalPoint(getNamedPointLocal("P1"));
        updateTestPoint2.setLocalPoint(getNamedPointLocal("P2"));
        updateTestPoint3.setLocalPoint(getNamedPointLocal("P3"));

        updateTestPoint.setWorldPoint(getNamedPointWorld("P1"));
        updateTestPoint2.setWorldPoint(getNamedPointWorld("P2"));
        updateTestPoint3.setWorldPoint(getNamedPointWorld("P3"));

        worldSnappingData.setOwner(this);
        ((SnappingEdge)worldSpaceSnappingEdges.get(0)).setStartPoint(updateTestPoint);
        ((SnappingEdge)worldSpaceSnappingEdges.get(0)).setEndPoint(updateTestPoint2);
        ((SnappingEdge)worldSpaceSnappingEdges.get(0)).setOwner(this);
    }




    /**
     * Each edge end is cut to whole units and padded by 10 on every side. Example: world ends
     * (10.9, 8) and (-10, 8) give minX -20, maxX 20, minY -2, maxY 18, so the rectangle is (-20,
     * -2, 40, 20).
     */
    public void setRealBounds()
    {
        realBounds = new Rectangle();

        float maxX = -Float.MAX_VALUE;
        float minX = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;

        // The world points must be refreshed before the loop reads them, or the bounds would
        // reflect the previous position.
        updateSnappingPoint();
        transformWorldSnapData();

        for(SnappingEdge edge : (ArrayList<SnappingEdge>)worldSpaceSnappingEdges)
        {
            // Get x and y values of both ends of the edge
            SnapPoint startPoint = edge.getStartPoint();
            SnapPoint endPoint = edge.getEndPoint();
            int startX = (int)startPoint.getWorldPoint().x;
            int startY = (int)startPoint.getWorldPoint().y;
            int endX = (int)endPoint.getWorldPoint().x;
            int endY = (int)endPoint.getWorldPoint().y;

            if(startX-10 < minX)
            {
                minX = startX-10;
            }
            if(endX-10 < minX)
            {
                minX = endX-10;
            }

            if(startY-10 < minY)
            {
                minY = startY-10;
            }
            if(endY-10 < minY)
            {
                minY = endY-10;
            }
            if(endX+10 > maxX)
            {
                maxX = endX+10;
            }
            if(startX+10 > maxX)
            {
                maxX = startX+10;
            }
            if(endY+10 > maxY)
            {
                maxY = endY+10;
            }
            if(startY+10 > maxY)
            {
                maxY = startY+10;
            }
        }
        // A new Rectangle object replaces the old one, so a rectangle a caller already holds does
        // not change.
        realBounds.setBounds((int)minX, (int)minY, (int)(maxX - minX), (int)(maxY - minY));
    }

    /**
     * Hide state is not stored, and isSnapHide always returns false.
     */
    public void setSnapHide(boolean isSnapHide)
    {
    }


    /**
     * If building the world data throws NullPointerException, for example when getSnapData returns
     * null, it logs the error and falls back to empty point and edge vectors. The owner and cached
     * list fields are set either way.
     */
    public void populateSnapData()
    {
        try
        {
            worldSnappingData = new WorldSnappingData (getSnapData().getSnappingPoints(), getSnapData().getSnappingEdges(), getNamedPointsHashMap());

        }
        catch(NullPointerException e)
        {
            System.err.println("[Overhead.populateSnapData()] worldSnappingData is null");
            worldSnappingData = new WorldSnappingData(new Vector(), new Vector(), getNamedPointsHashMap());
        }

        worldSnappingData.setOwner(this);
        // The lists are fetched once here, and later updates write through these same references.
        worldSpaceSnappingEdges = worldSnappingData.getWorldSnappingEdges();
        worldSpaceSnappingPoints = worldSnappingData.getWorldSnappingPoints();
    }


    public SnappingData getSnapData()
    {
        return snappingData;
    }


    public Rectangle getBoundingRect()
    {
        return realBounds;
    }


    public Rectangle getRealBoundingRect()
    {
        return realBounds;
    }


    /**
     * The height attribute gets the new z first. Without that, the next solve would reset z from
     * the stale attribute. Example: a z of 100 with dz 5 stores 105 in both the attribute and the
     * base point.
     */
    public void translateBasePoint(float dx, float dy, float dz, boolean updateEnds)
    {
        ((FloatAttribute)getAttributeObject("OverheadBinHeight")).setCurrentValue(getBasePoint3f().z + dz);
        setBasePoint(this.getBasePoint3f().x + dx, this.getBasePoint3f().y + dy, this.getBasePoint3f().z + dz);

        setModified(true);
    }

    /**
     * Selection children come from createSelectionIterator rather than the full child list.
     */
    public Iterator getSelectionChildren()
    {
        return createSelectionIterator();
    }

    /**
     * After the bin's own selection, only MaterialEntity children get the same usurp and solution;
     * other children keep their state.
     */
    public void setSelected(boolean usurp, Solution solution)
    {
        super.setSelected(usurp, solution);

        // pass it down in to children
        Iterator ir = null;
        ir = getChildren();

        while (ir.hasNext())
        {
            EntityObject entity = (EntityObject)ir.next();
            if (entity instanceof MaterialEntity)
            {
                ((MaterialEntity)entity).setSelected(usurp, solution);
            }
        }
    }


    /**
     * Nothing is rebuilt unless this solution index is dirty, and the flag is cleared right away
     * so a later call in the same state skips the rebuild.
     */
    public void draw3D(Group rootTG, int solutionIndex)
    {
        if (isDirty(solutionIndex)) // Model changed, update appearance
        {
            setNotDirty(solutionIndex);
            this.destroy3D();                           // Reset this entity
            entityMainTG = new TransformGroup(); // Set transform group for main shape
            entityMainT = new Transform3D();
            // The view matrix is multiplied by the entity's world matrix. The debug transform
            // copies this product before the ASE transform is applied, so debug shapes do not get
            // the ASE adjustment.
            Matrix4f world = Xith3DViewTransform.getViewMatrix();
            Matrix4f entityOrient = new Matrix4f();
            entityOrient.setIdentity();
            entityOrient.mul(world);
            Matrix4f entityWorld = getEntWorldSpaceMatrix();
            entityOrient.mul(entityWorld);

            entityDebugTG = new TransformGroup();
            debugSwitch = new Switch();
            entityDebugT = new Transform3D();     // Set transform groups for debug shapes
            Matrix4f debugTemp = (Matrix4f)entityOrient.clone();
            entityDebugT.set(debugTemp);

            Matrix4f aseTrans = getEntityASETransformMatrix();
            entityOrient.mul(aseTrans);
            entityMainT.set(entityOrient);

            entityMainTG.setTransform(entityMainT);

            iceBranch = new IceBranchGroup(this);    // Set branch group for entity
            // The model is fetched again from the current option on every rebuild.
            this.model3D = this.currentOption.get3dModel(null, null);

            // Retexturing happens only when a material key is set and some shape name contains
            // "_UV3".
            if (this.getMaterialKey()!= null)
            {
                if (Utility3D.findShapeBySubstring(model3D, "_UV3") != null)
                {

                    Vector toUV3 = new Vector();
                    toUV3 = Utility3D.findShapesBySubstring(model3D, "_UV3", toUV3);
                    if (toUV3.size()>0)
                    {
                        Shape3D currentShape = null;
                        Shape3D uv3Shape = null;

                        for (java.util.Iterator i = toUV3.iterator(); i.hasNext(); )
                        {
                            //get the original shape
                            currentShape = (Shape3D)i.next();
                            Appearance originalAppearance = currentShape.getAppearance();

                            //build new appearance
                            Appearance newAppearance = currentShape.getAppearance().cloneNodeComponent(true);
                            newAppearance.setTextureUnit(0, originalAppearance.getTextureUnit(0));
                            newAppearance.setTextureUnit(1,
                                Ice3dAppearance.getNewOrExistingTextureUnit());

                            //build new shape
                            uv3Shape = new Shape3D(currentShape.getGeometry(), newAppearance);

                            // If no material is found for the key, the original shape is left in
                            // place and no shadow is added for it.
                            IceMaterial currentMaterial = getIceMaterial(this.getMaterialKey());
                            if (currentMaterial != null)
                            {
                                currentMaterial.applyTo(uv3Shape);

                                // The original is detached, and the replacement goes under the
                                // model root rather than the original's parent group.
                                currentShape.removeFromParentGroup();
                                model3D.addChild(uv3Shape); //make sure it gets threaded into the sg
                                // Shadow quad in the x = 0 plane. With r = sphere radius / 1.1 it
                                // spans y from -r + 5 to r + 60 and z from -r to r. Example: a
                                // radius of 55 gives r = 50, so y runs from -45 to 110 and z from
                                // -50 to 50. One shadow is added for each retextured shape.
                                BoundingSphere newSphere = (BoundingSphere) currentOption.get3dModel(null, null).getBounds();
                                float shadowScale = 1.1f;
                                float radius = newSphere.getRadius()/shadowScale;
                                float shadowYOffset = 60f;
                                float startingYAdjust = 5f;
                                Point3f p1 = new Point3f(0f, radius*-1f + startingYAdjust, radius*-1f );
                                Point3f p2 = new Point3f(0f, radius + shadowYOffset, radius*-1f );
                                Point3f p3 = new Point3f(0f, radius + shadowYOffset, radius);
                                Point3f p4 = new Point3f(0f, radius*-1f + startingYAdjust, radius);
                                try
                                {
                                    Shape3D shadowShape =
                                        new TransparencyPolygon(p4, p3, p2, p1, ImagePool.getImagePool().getTexture(Path.THREE_D_IMAGES,
                                            "VladShadow4.tga", true), .5f);
                                    shadowShape.setName("Shadow");
                                    model3D.addChild(shadowShape);
                                } catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }


                        }

                    }

                }
            }

            // A global toggle applies one transparency level to the whole model tree.
            if(IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE)
            {
                Utility3D.traverseSetTransparency(model3D, IceBoxApp.TRANSPARENCY_LEVEL_3D);
            }

            entityMainTG.addChild(model3D);
            // Child 0 is an empty group and child 1 is the model. Choosing child 1 shows the bin,
            // and switching to 0 hides it without rebuilding.
            layer3DSwitch = new Switch();
            layer3DSwitch.addChild(new Group());
            layer3DSwitch.addChild(entityMainTG);
            layer3DSwitch.setWhichChild(1);
            iceBranch.addChild(layer3DSwitch);                    // Add main shape to branch
            rootTG.addChild(iceBranch);                    // Add branch to root
            // Selection state is reapplied to the rebuilt scene graph.
            syncSelections();    // Sync selections
        }


        // Children are drawn even when this entity was not rebuilt, since their own dirty state
        // decides their rebuild.
        drawChildren3D(rootTG, solutionIndex);

    }

    /**
     * The bin is added to the cut solution at most once. Its own children are removed from the
     * children vector so they are not cut separately. Both vectors are changed in place.
     */
    public void addToCutSolution(Vector children, Vector cutSolution, Solution solution, boolean maintainTiles)
    {
        if (!VectorUtilities.vectorContains(cutSolution, this))
        {
            cutSolution.add(this);
        }

        Iterator childIter = getChildren();

        while (childIter.hasNext())
        {
            EntityObject child = (EntityObject)childIter.next();
            if (children.contains(child))
            {

                children.remove(child);
            }
        }

    }


    /**
     * Snapping is allowed with any snappable, and shouldSnap likewise always returns true.
     */
    public boolean canSnapWith(Snappable snappable)
    {
        return true;
    }

    public boolean shouldSnap()
    {
        return true;
    }
}
