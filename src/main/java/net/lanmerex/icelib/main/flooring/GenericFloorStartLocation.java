/*
 * Models the key tile of a floor snap set: a square tile whose placement anchors the floor grid.
 * solve() snaps the tile onto the nearest vertex of its parent snap set's outline, restores or
 * saves its position in the Key_Tile_Start_Point_X/Y attributes, and lifts it to the floor height.
 * When the entity was modified, solve() also rebuilds the grid intersection snap points and calls
 * the floor-post hook. corners and snapCorners are rebuilt from the world matrix by updateCorners,
 * and the snapping, the validity test and the 2D node all read them. draw2D and draw3D render the
 * tile, its grid and a textured floor top only while every corner lies inside the snap-set
 * outline.
 */
package net.lanmerex.icelib.main.flooring;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DFloorKeyTileNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.DesignEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.FloorEdge;
import net.lanmerex.icelib.main.FloorStartLocation;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.shape.gridmaker.GridLine;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.BasicAccessory;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.TriangleArray;

public abstract class GenericFloorStartLocation extends FloorStartLocation
{
    /**
     * World-space corners of a width-by-width square, replaced wholesale by updateCorners and null
     * until its first call; isValidPosition iterates them.
     */
    protected ArrayList<Point3f> corners=null;
    /**
     * The same square pushed 0.05 outward on every side in local space; used only to measure
     * distances to outline vertices when snapping.
     */
    protected ArrayList<Point3f> snapCorners=null;
    
    /**
     * Snap set that returnToTree re-attaches this tile to; assigned through
     * setGenericDataCenterFloorSnapSet.
     */
    protected GenericFloorSnapSet localFloorSnapSet;
    /**
     * Lines from createGrid, refreshed by calculateGridSnapPoints; draw2D draws them whenever this
     * is non-null.
     */
    protected ArrayList<GridLine> gridLines;

    /**
     * Crossing points between the grid lines of the two grid angles, published as snap targets.
     */
    protected Vector<Point3f> intersectionSnapPoints = new Vector<Point3f>();

    protected Point3f lastTilePosistion = new Point3f();

    /**
     * True until the first solve on a snap set, which restores the saved attribute position
     * exactly once.
     */
    protected boolean loading=true;

    /**
     * Recorded by set3DLayer only when the layer named there is this entity's own layer.
     */
    protected int transLevel=1;

    /**
     * Evaluated during this class's field initialisation, so a subclass override of
     * getFloorTextureUV3 runs before that subclass's own fields are initialised.
     */
    protected String UV3_FOR_MAPPING = getFloorTextureUV3();

    /**
     * Value returned by getGroudingSystemHeight unless a subclass overrides it.
     */
    private static final float DEFAULT_GROUNDING_HEIGHT=8.0f;

    /**
     * Because draw2D calls destroy2D first, and destroy2D nulls this field, every draw2D builds a
     * fresh node.
     */
    protected Ice2DFloorKeyTileNode ice2DNode = null;
    
    public GenericFloorStartLocation(final String name, final TypeObject typeObject)
    {
        super(name, typeObject);
    }

    public GenericFloorStartLocation(final String name, final String code, final TypeObject typeObject, final OptionObject optionObject)
    {
        super(name, code, typeObject, optionObject);
    }

    /**
     * Passes an empty code to the parent constructor and selects with red, unlike the other
     * constructors.
     */
    public GenericFloorStartLocation(final String name, final TypeObject typeObject, final OptionObject optionObject)
    {
        super(name, "", typeObject, optionObject);
        selectedColor = Color.RED;
    }

    @Override
    public String getDescription()
    {
        return "Key Tile (move to adjust grid)";
    }

    public String getFloorTextureUV3()
    {
        return "Generic_Data_Center_Floor_Texture";
    }

    /**
     * Runs the full update: re-attaches to the snap set, sizes and re-cornerises the tile, then
     * snaps, positions and persists it. If the parent is not a GenericFloorSnapSet or there is no
     * solution, the tile destroys itself.
     */
    @Override
    public void solve()
    {
        validateChildTypes();
        returnToTree();
        setDimensions(width, height,1);
        updateCorners();
        
        if((getParentEntity() instanceof GenericFloorSnapSet) && getSolution()!=null) // must be sitting on a GenericFloorSnapSet
        {
            markAllAffectedEntitiesModified();
            // Captured before snapping moves the tile; it alone decides whether the option, grid
            // snap points and floor posts are rebuilt later in this call.
            boolean wasModified = isModified();

            handleKeyTileSnapping();
        
            Point3f bp = getBasePoint3f();
            
            // Only the first solve restores the stored position, so later moves are not
            // overwritten by stale attributes.
            if(loading)
            {
                loading=false;
                final String oldX = getAttributeValueAsString("Key_Tile_Start_Point_X");
                final String oldY = getAttributeValueAsString("Key_Tile_Start_Point_Y");
    
                // Both stored values must be non-null and differ from the literal "0.0". For
                // example, X="0.0" and Y="12.5" restores nothing. The third argument to set is
                // replaced by the floor height just below.
                if(oldX!=null && !oldX.equals("0.0") && oldY!=null && !oldY.equals("0.0"))
                {
                    bp.set(Float.valueOf(oldX).floatValue(),Float.valueOf(oldY).floatValue(),bp.y);
                }
            }
            
            final float floorHeight = getFloorHeight();
            bp.z = floorHeight;

            setBasePoint(bp);
    
            // Persists the snapped position so the next load can restore it; a failure is printed
            // and ignored, so solving continues.
            try
            {
                setAttributeValue("Key_Tile_Start_Point_X", bp.x, Float.TYPE);
                setAttributeValue("Key_Tile_Start_Point_Y", bp.y, Float.TYPE);
            }
            catch (final Exception e)
            {
                System.out.println("Automatically Generated Exception Log(GenericDataCenterFloorStartLocation.java,138)["+e.getClass()+"]: "+e.getMessage());
                e.printStackTrace();
            }
    
            if(wasModified) modifyCurrentOption();
    
            super.solve();
    
            // Distance from the floor surface down to the grounding system. For example, a floor
            // height of 24 and the default 8 give -16.
            final float groundingOffset=-floorHeight+getGroudingSystemHeight();
            
            if(wasModified)
            {
                calculateGridSnapPoints();
            
                buildFloorPosts(groundingOffset);
            }
        }
        else
        {
            destroy();
        }
    }

    protected float getGroudingSystemHeight()
    {
        return DEFAULT_GROUNDING_HEIGHT;
    }
    
    /**
     * Compares the current base point object with the stored one by reference, stores it when they
     * differ, and reports whether they differed.
     */
    public boolean KeyTileHasMoved()
    {
        Point3f bp = getBasePoint3f();
        if(bp != lastTilePosistion)
        {
            lastTilePosistion = bp;
            return true;
        }
        return false;
    }

    @Override
    public void calculate()
    {
        super.calculate();
        updateCorners();
    }
    
    /**
     * Rebuilds the grid and collects the crossings between its two line directions. The first
     * differing angle found decides the pair, with the larger angle put first. For example, angles
     * 0 and 90 give first=90 and second=0. Each 90° line is then intersected with every 0° line in
     * the copy. Angles are compared after truncation to int, so 89.2 and 89.9 count as the same
     * direction.
     */
    private void calculateGridSnapPoints()
    {
        gridLines = createGrid();
        intersectionSnapPoints.clear();

        ArrayList<GridLine> gridLinesLeft = (ArrayList<GridLine>)gridLines.clone();

        float firstFloatingPointAngle = 0;
        float secondFloatingPointAngle = 0;
        
        // find the two grid line angles, then intersect every line of the first angle
        // with every line of the second angle
        
        if(gridLines != null && gridLines.size() > 0)
        {
            firstFloatingPointAngle = gridLines.get(0).getZAngle();
        }
        
        for(GridLine gridLine : gridLines)
        {
            if((int)gridLine.getZAngle() != (int)firstFloatingPointAngle)
            {
                if((int)gridLine.getZAngle() > (int)firstFloatingPointAngle)
                {
                    secondFloatingPointAngle = firstFloatingPointAngle;
                    firstFloatingPointAngle = gridLine.getZAngle();
                }
                else secondFloatingPointAngle = gridLine.getZAngle();

                break;
            }
        }
        
        for(GridLine firstGridLine : gridLines)
        {
            if((int)firstGridLine.getZAngle() == (int)firstFloatingPointAngle)
            {
                for(GridLine secondGridLine : gridLinesLeft)
                {
                    if((int)secondGridLine.getZAngle() == (int)secondFloatingPointAngle)
                    {
                        Point3f snapPoint = MathUtilities.getIntersectionPoint(firstGridLine.getStartPoint(), firstGridLine.getEndPoint(),
                                                                               secondGridLine.getStartPoint(), secondGridLine.getEndPoint(),false);
                        // Non-null intersections are kept; the final false argument is passed
                        // through to MathUtilities unchanged.
                        if(snapPoint!=null) intersectionSnapPoints.add(snapPoint);
                    }
                }
                gridLinesLeft.remove(firstGridLine);
            }
        }
    }
    
    @Override
    protected void calculateNamedPoints()
    {
        super.calculateNamedPoints();
    }
    
    /**
     * Adds each grid intersection as a world-space snap point under the "WireBasketSnaps" group,
     * after the inherited targets.
     */
    @Override
    protected void addSimpleSnapTargets(final SimpleSnapTargetCollection snapTargets)
    {
        super.addSimpleSnapTargets(snapTargets);
        
        for(int i=0;i<intersectionSnapPoints.size();i++)
        {
            snapTargets.addWorldSpaceSnapPoint("WireBasketSnaps", intersectionSnapPoints.get(i), null);
        }
    }

    /**
     * Tests every outline vertex against every snap corner. A pair closer than 5 units that also
     * beats the best distance so far shifts the tile at once, so later pairs are measured from the
     * moved corners. Example: a snap corner at (2,0) beside vertex (0,0) gives distance 2 and a
     * shift of (-2,0). Because snap corners sit 0.05 outside the tile, the real corner lands 0.05
     * inside the outline along each local axis. snapCorners must already be built, which solve
     * ensures by calling updateCorners first.
     */
    protected void handleKeyTileSnapping()
    {
        ArrayList<Point3f> polyPoints = getSnapSetShape();

        float distance = Float.MAX_VALUE;
        float bestDistance = Float.MAX_VALUE;
        for(Point3f ppIt : polyPoints)
        {
            for(Point3f kpcIt : snapCorners)
            {
                distance = kpcIt.distance(ppIt);
                if((distance < 5) && (distance < bestDistance)) // if close enough, offset right on top of the point
                {
                    bestDistance=distance;
                    Point3f offsetPoint = new Point3f(ppIt.x-kpcIt.x,ppIt.y-kpcIt.y,0);
                    offsetToBestPoint(offsetPoint);
                }
            }
        }
    }

    /**
     * Moves only in x and y, then rebuilds the corners so the next distance test in
     * handleKeyTileSnapping sees the new position.
     */
    protected void offsetToBestPoint(final Point3f offsetPoint)
    {
        translateBasePoint(offsetPoint.x,offsetPoint.y,0,false);
        updateCorners();
    }

    /**
     * Walks the whole solution breadth-first. Accessories and design entities are marked modified
     * outright. Other transformable entities are told whether their base point lies on the floor
     * snap set. Finally, the snap set's affected entities that are still in a solution are marked
     * modified. This needs a non-null solution and a GenericFloorSnapSet snap set, because both
     * are used without checks.
     */
    public void markAllAffectedEntitiesModified()
    {
        // mark top level entities modified
        
        Iterator<EntityObject> iterator = new EnumerationIterator<EntityObject>(getSolution().breadthFirstEnumeration());
        EntityObject entity;
        Point3f ecp;
        while(iterator.hasNext())
        {
            entity = iterator.next();
            if(entity instanceof BasicAccessory)
            {
                entity.setModified(true);
            }
            else if(entity instanceof DesignEntity)
            {
                entity.setModified(true);
            }
            else if(entity instanceof TransformableEntity)
            {
                // get the current position of the entity being considered
                GenericFloorSnapSet fSnapSet = ((GenericFloorSnapSet)getSnapSet());
                ecp = entity.getBasePoint3f();
                // The base point is passed as both arguments, so the test is for a single point
                // rather than a span.
                if(fSnapSet.intersectsFloorSnapSet(ecp, ecp))
                {
                    boolean intersect = true;
                    ((TransformableEntity)entity).handleFloorIntersection(getFloorSnapSet(), intersect);
                }
                else
                {
                    boolean intersect = false;
                    ((TransformableEntity)entity).handleFloorIntersection(getFloorSnapSet(), intersect);
                }
            }
        }
        ArrayList<TransformableEntity> ate = validateAffectedEntities(((GenericFloorSnapSet)getSnapSet()).getAffectedEntities());

        for(int i=0;i < ate.size() ; i++)
        {
            ate.get(i).setModified(true);
        }
    }

    /**
     * Returns a new list holding only the entries that still belong to a solution; the input list
     * is left unchanged.
     */
    public ArrayList<TransformableEntity> validateAffectedEntities(final ArrayList<TransformableEntity> list)
    {
        ArrayList<TransformableEntity> newList = new ArrayList<TransformableEntity>();

        for(int i=0;i < list.size(); i++)
        {
            if(list.get(i).getSolution() != null) newList.add(list.get(i));
        }
        return newList;
    }
    
    @Override
    public abstract float getFloorHeight();
    
    @Override
    public String getDefaultLayerName()
    {
        return "Floor";
    }
    
    /**
     * Draws the children first, then rebuilds the key-tile node at the current world matrix and
     * redraws the grid only when the tile position is valid; otherwise any grid node is removed.
     */
    @Override
    public void draw2D(final int transLevel, final Ice2DContainer iceCanvasContainer, final SolutionSetting solutionSetting)
    {
        drawChildren2D(transLevel, iceCanvasContainer, solutionSetting);

        destroy2D();

        // After destroy2D above, this branch is the one taken, so the node is rebuilt from the
        // current corners.
        if(ice2DNode==null)
        {
            ice2DNode = new Ice2DFloorKeyTileNode(getLayerName(), this, getEntWorldSpaceMatrix(), corners, corners);
        }
        else
        {
            ice2DNode.setMatrix(getEntWorldSpaceMatrix());
        }

        if(ice2DNode.getParent()==null)
        {
            iceCanvasContainer.add(ice2DNode);
        }
        
        if(isValidPosition())
        {
            {
                // When gridLines is non-null, the node re-added here is removed and replaced
                // below. When gridLines is null, the previous grid stays on screen.
                if(gridNode!=null)
                {
                    iceCanvasContainer.add(gridNode);
                }
                if(gridLines!=null)
                {
                    // Each line is appended unconnected, so the path is a set of separate segments
                    // rather than one polyline.
                    GeneralPath generalPath = new GeneralPath();
                    for (final GridLine gridLine : gridLines)
                    {
                        Line2D.Float line = new Line2D.Float(gridLine.getStartPoint().x, gridLine.getStartPoint().y, gridLine.getEndPoint().x, gridLine.getEndPoint().y);
                        generalPath.append(line, false);
                    }
    
                    // grid lines are already in world space
                    final Matrix4f noRotationMat = new Matrix4f();
                    noRotationMat.setIdentity();
    
                    if (gridNode != null)
                        gridNode.removeFromParent();
                    gridNode = new Ice2DShapeNode("Floor", this, noRotationMat, generalPath);
                    gridNode.setColor(Color.GREEN);
                    iceCanvasContainer.add(gridNode);
                }
            }
        }
        else
        {
            if (gridNode != null)
                gridNode.removeFromParent();
        }

        // Clears the dirty flag for this translucency level so the next redraw is skipped until
        // something changes.
        setNotDirty(transLevel);
    }
    
    /**
     * True only when a floor snap set exists and all four corners lie inside its outline. The
     * outline is recomputed for each corner.
     */
    @Override
    public boolean isValidPosition()
    {
        if(getFloorSnapSet()==null)
        {
            return false;
        }
        
        boolean positionOK=true;
        
        for(Point3f corner : corners)
        {
            positionOK&=MathUtilities.shapeContainsPoint(getSnapSetShape(), corner);
        }
        
        return positionOK;
    }
    
    /**
     * Converts the snap set's sorted outline points to z=0 and drops any point within 0.02 of one
     * already kept, preserving the sorted order.
     */
    public ArrayList<Point3f> getSnapSetShape()
    {
        Point2D[] pointsSorted = getFloorSnapSet().getSortedPointsForShape();
        ArrayList<Point3f> pointsViaEdges=new ArrayList<Point3f>();
        
        for(int i=0;i<pointsSorted.length;i++)
        {
            Point3f edgeStartPoint=new Point3f((float)pointsSorted[i].getX(), (float)pointsSorted[i].getY(), 0);
            
            boolean contained=false;;
            for(Point3f p : pointsViaEdges)
            {
                if(MathUtilities.isSamePoint(p, edgeStartPoint, 0.02f))
                {
                    contained=true;
                    break;
                }
            }
            
            if(!contained)
            {
                pointsViaEdges.add(edgeStartPoint); // add each distinct point only once
            }
        }
        return pointsViaEdges;
    }

    @Override
    public void destroy2D()
    {
        if(ice2DNode!=null)
        {
            ice2DNode.removeFromParent();
            ice2DNode=null;
        }

        super.destroy2D();
    }
    
    @Override
    public Ice2DNode getIce2DNode()
    {
        return ice2DNode;
    }
    
    /**
     * Builds both squares from width on both axes; height is not used. For example, width 24 gives
     * local corners (0,0) to (24,24) and snap corners (-0.05,-0.05) to (24.05,24.05), all
     * transformed to world space.
     */
    protected void updateCorners()
    {
        corners = new ArrayList<Point3f>();
        snapCorners = new ArrayList<Point3f>();

        Point3f p0 = new Point3f(0,0,0);
        Point3f p1 = new Point3f(width,0,0);
        Point3f p2 = new Point3f(width,width,0);
        Point3f p3 = new Point3f(0,width,0);

        getEntWorldSpaceMatrix().transform(p0);
        getEntWorldSpaceMatrix().transform(p1);
        getEntWorldSpaceMatrix().transform(p2);
        getEntWorldSpaceMatrix().transform(p3);

        final float epsilon=-0.05f;
        
        Point3f snapP0 = new Point3f(epsilon,epsilon,0);
        Point3f snapP1 = new Point3f(width-epsilon,epsilon,0);
        Point3f snapP2 = new Point3f(width-epsilon,width-epsilon,0);
        Point3f snapP3 = new Point3f(epsilon, width-epsilon,0);
        
        getEntWorldSpaceMatrix().transform(snapP0);
        getEntWorldSpaceMatrix().transform(snapP1);
        getEntWorldSpaceMatrix().transform(snapP2);
        getEntWorldSpaceMatrix().transform(snapP3);
        
        corners.add(p0);
        corners.add(p1);
        corners.add(p2);
        corners.add(p3);
        
        snapCorners.add(snapP0);
        snapCorners.add(snapP1);
        snapCorners.add(snapP2);
        snapCorners.add(snapP3);
    }
    
    /**
     * Re-attaches the tile to its snap set whenever it has a different parent, such as after being
     * moved in the tree.
     */
    public void returnToTree()
    {
        if(localFloorSnapSet != null && getParent() != localFloorSnapSet)
        {
        localFloorSnapSet.addToTree(this);
        }
    }
    
    public void setGenericDataCenterFloorSnapSet(final GenericFloorSnapSet pset)
    {
        localFloorSnapSet=pset;
    }
    
    /**
     * Uses the world base point with width and height, ignoring any rotation in the world matrix.
     */
    @Override
    public void calculateBoundingRect()
    {
        localBoundingRect.setFrame(getBasePointWorldSpace().x, getBasePointWorldSpace().y, width, height);
    }

    @Override
    public void set3DLayer (String layer, final int transLevel)
    {
        super.set3DLayer (layer,transLevel);

        if(getLayerName().equals(layer))
        {
            this.transLevel=transLevel;
        }
    }

    /**
     * Rebuilds 3D only when dirty at this level and the position is valid. The floor top, named
     * for UV mapping and given the material for the material key, goes under a transform made from
     * the current view matrix. Children are drawn after this entity.
     */
    @Override
    public void draw3D(final Group mainBG, final int transLevel)
    {
        if(isDirty(transLevel))
        {
            destroy3D();

            if(isValidPosition())
            {
                entityMainTG = new TransformGroup();
                entityMainT = new Transform3D();

                final Matrix4f viewMatrix = Xith3DViewTransform.getViewMatrix();

                final Matrix4f itViewMatrix = new Matrix4f();
                itViewMatrix.setIdentity();
                itViewMatrix.mul(viewMatrix);

                entityDebugT = new Transform3D();
                Matrix4f dbgMat = (Matrix4f)itViewMatrix.clone();
                dbgMat.mul(getEntWorldSpaceMatrix());

                entityDebugT.set(dbgMat);

                entityMainT.set(itViewMatrix);
                entityMainTG.setTransform(entityMainT);

                iceBranch = new IceBranchGroup(this);
                
                // The Grid
                Shape3D gridShape = new Shape3D();
                ArrayList<GridLine> list = createGrid();
                
                Shape3D top = getTopShape3D();
                // The mapping name is doubled around "_UV3_", so the default name yields
                // Generic_Data_Center_Floor_Texture_UV3_Generic_Data_Center_Floor_Texture.
                top.setName(UV3_FOR_MAPPING+"_UV3_"+UV3_FOR_MAPPING);
                
                Point3f[] linePoints = new Point3f[list.size()*2];
                
                int count = 0;
                
                for (int i=0; i<list.size(); i++)
                {
                    linePoints[count] = list.get(i).getStartPoint();
                    linePoints[count].z = getFloorHeight()+0.1f;
                    count++;
                    linePoints[count] = list.get(i).getEndPoint();
                    linePoints[count].z = getFloorHeight()+0.1f;
                    count++;
                }
                
                LineArray lineArray = new LineArray(linePoints.length);
                lineArray.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(linePoints));
                
                Colorf gridColor = new Colorf(0.0f, 0.5f, 0.0f);
                
                ColoringAttributes coloringAttributes = Ice3dAppearance.getNewOrExistingColoringAttributes(gridColor,ColoringAttributes.NICEST);
                
                LineAttributes lineAttributes = new LineAttributes(1.0f, LineAttributes.PATTERN_SOLID, false);
                
                Appearance lineAppearance = new Appearance();
                PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_LINE, PolygonAttributes.CULL_NONE, 0.0f);
                lineAppearance.setPolygonAttributes(pa);
                lineAppearance.setColoringAttributes(coloringAttributes);
                lineAppearance.setLineAttributes(lineAttributes);
                gridShape.setGeometry(lineArray);
                gridShape.setAppearance(lineAppearance);

                if(IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE)
                {
                    Utility3D.traverseSetTransparency(top, IceBoxApp.TRANSPARENCY_LEVEL_3D);
                    Utility3D.traverseSetTransparency(gridShape, IceBoxApp.TRANSPARENCY_LEVEL_3D);
                }

                IceMaterial material = getIceMaterial(getMaterialKey());

                if(material!=null)
                {
                    oldApplyMaterialsTo3DShape(top.getName(), material, top);
                }
                
                entityMainTG.addChild(top);
                
                // Child 0 is an empty group and child 1 the content. Translucency level 0 selects
                // the empty group, which hides the floor.
                layer3DSwitch = new Switch();
                layer3DSwitch.addChild(new Group());
                layer3DSwitch.addChild(entityMainTG);

                if(transLevel==0)
                {
                    layer3DSwitch.setWhichChild(0);
                }
                else
                {
                    layer3DSwitch.setWhichChild(1);
                }

                iceBranch.addChild(layer3DSwitch);

                mainBG.addChild(iceBranch);

                // Selection state is re-synced because the branch was rebuilt after destroy3D.
                syncSelections();

                setNotDirty(transLevel);

                drawChildren3D (mainBG,transLevel);
            }
        }
    }

    /**
     * Empty hook that solve calls with the grounding offset after the grid snap points are
     * rebuilt; subclasses add posts here.
     */
    public void buildFloorPosts(final float groundingOffset)
    {
    }

    /**
     * Children are destroyed before the inherited cut handling runs.
     */
    @Override
    public void addToCutSolution(final Vector oldTransEntVector, final Vector newTransEntVector, final Solution cutS, final boolean doSelectedOnly)
    {
        destroyChildren();
        
        super.addToCutSolution(oldTransEntVector, newTransEntVector, cutS, doSelectedOnly);
    }

    /**
     * Children go first, then the inherited teardown.
     */
    @Override
    public void destroy()
    {
        destroyChildren();
        
        super.destroy();
    }
    
    /**
     * Builds the floor surface from the snap set's edges. The edges are wound counter-clockwise,
     * and their start points, taken at z=0, are triangulated and set to the floor height. Every
     * vertex gets a 0.9 grey colour and two texture units share one set of coordinates.
     */
    @Override
    public Shape3D getTopShape3D()
    {
        ArrayList<FloorEdge> worldEdges = getFloorSnapSet().getEdges();

        // sort edges so they are in contiguous order, 
        // we will need to do it from one point to another in the standard xy axis
        ArrayList<GridLine> ae = sortEdgesWindingCCW(worldEdges);

        ArrayList<Point3f> verticies = new ArrayList<Point3f>();

        // build a list of just the start point of the vectors
        for(int i=0;i<ae.size();i++)
        {
            GridLine segment = ae.get(i);
            Point3f v0=segment.getStartPoint();
            verticies.add(new Point3f(v0.x,v0.y,0));
        }

        float minX = 0f, minY = 0f, maxX = 0f, maxY = 0f;

        // find max and min extents for x and y in the object/shape.
        for(int i=0;i<ae.size();i++)
        {
            GridLine segment = ae.get(i);
            Point3f v0=segment.getStartPoint();

            if(i == 0)
            {
                minX = v0.x;
                minY = v0.y;
                maxX = v0.x;
                maxY = v0.y;
            }

            if(v0.x < minX) minX = v0.x;
            if(v0.x > maxX) maxX = v0.x;

            if(v0.y > maxY) maxY = v0.y;
            if(v0.y < minY) minY = v0.y;
        }
        // prevent divide by zero errors
        if(maxX == 0) maxX=0.0001f;
        if(maxY == 0) maxY=0.0001f;
        
        //// build shape of floor
        
        ArrayList<Point3f> triangulatedTopPolygon = Utility3D.getTriangulation(verticies);

        Shape3D topShape = new Shape3D();

        TriangleArray triangles = new TriangleArray(triangulatedTopPolygon.size());
        Point3f[] points = new Point3f[triangulatedTopPolygon.size()];
        Colorf[] colors = new Colorf[triangulatedTopPolygon.size()];

        TexCoord2f[] bumpTexCoord = new TexCoord2f[triangulatedTopPolygon.size()];

        // Keyed by the point's string form, so triangle vertices at the same position share one
        // Colorf instance.
        HashMap<String,Colorf> colorByPointHashMap = new HashMap<String,Colorf>();

        // calculate the tex coords and colors for each point in the polygon
        for(int i=0;i<triangulatedTopPolygon.size();i++)
        {
            Point3f p = new Point3f(triangulatedTopPolygon.get(i));
            p.z = getFloorHeight();
            points[i] = p;
            bumpTexCoord[i] = new TexCoord2f((p.x-minX/maxX), (p.y-minY/maxY));
            //                  S Coord                         T  Coord

            Colorf c = colorByPointHashMap.get(p.toString());
            
            if(c == null)
            {
                final float COLOR_PERCENT=0.90f;
                c = new Colorf(COLOR_PERCENT,COLOR_PERCENT,COLOR_PERCENT);

                colorByPointHashMap.put(p.toString(), c);
            }

            colors[i] = c;
        }

        // set the texture coordinates
        triangles.setTextureCoordinates(0, 0, bumpTexCoord);
        triangles.setTextureCoordinates(1, 0, bumpTexCoord);

        // set coordinates
        triangles.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(points));
        // set the color at each point in the triangle array
        triangles.setColors(0,colors);

        TextureAttributes[] texAtts = new TextureAttributes[2];
        texAtts[0] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.COMBINE);
        texAtts[1] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.COMBINE);

        TextureUnit[] textureUnits = new TextureUnit[2];

        Appearance appearance = new Appearance();

        PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_NONE, 0.0f);
        appearance.setPolygonAttributes(pa);

        // Unit 0 gets the light map and unit 1 the plain texture. On an IOException the trace is
        // printed and the shape is still returned without texture units.
        try
        {
            textureUnits[1] = Ice3dAppearance.getNewOrExistingTextureUnit(ImagePool.getImagePool().getTexture(Path.THREE_D, "NoMaterial.jpg",true), texAtts[0]);
            textureUnits[0] = Ice3dAppearance.getNewOrExistingTextureUnit(ImagePool.getImagePool().getTexture(Path.THREE_D_POLYGON, "WallLightMap_Final47.jpg",true), texAtts[1]);
            appearance.setTextureUnits(textureUnits);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        topShape.setAppearance(appearance);
        topShape.setGeometry(triangles);
        return topShape;
    }
}
