package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DCubeNode;
import net.lanmerex.icebox.canvas2d.Ice2DSelectionLabelNode;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.TransformAttribute;
import net.lanmerex.icelib.main.materials.Material;
import net.lanmerex.icelib.undo.iceobjects.VectorWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.interfaces.Splitable;
import net.dalmedex.icecore.basemodule.interfaces.panels.ExtrusionInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.InnerExtrusionSetInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelChildrentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.StickLineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.spatial.bounds.BoundingSphere;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureUnit;

/**
 * A tile bounded by four edge slots (0..3), in which a null slot means that edge is missing.
 */
public class BasicTile extends TransformableTriggerUser implements TileInterface, Splitable, InfoPaintable, AutoDimensionable, PanelChildrentInterface {

    private boolean invalid = false;
    /**
     * Capacity 4, growing by one. checkValid reads indices 0..3, so four entries must be present.
     */
    private Vector<Point3f> corners = new Vector<>(4, 1);
    protected VectorWithUndo<StickLineInterface> edges = new VectorWithUndo<>(4, 1);

    //tile elevation stuff
    //sets the bounding area used for selections in the elevation
    private BoundingCube elevationCube = new BoundingCube();
    private Ice2DSelectionLabelNode selectionLabelNode;
    //vertical tile elevation dimension
    private IceDimension verticalIceDimension = null;
    //horizontal tile elevation dimension
    private IceDimension horizontalIceDimension = null;    


    /**
     * Sets the texture coordinates and texture units of every "_UV3_" shape of the tile
     * for multi-texturing (material on unit 1, light map on unit 0).
     */
    public void generateMultiTexMapping() {
        Vector shapes = new Vector();
        shapes = Utility3D.findShapesBySubstring(model3D, "_UV3_", shapes);

        for (int i = 0; i < shapes.size(); i++) {
            Shape3D currentShape = (Shape3D)shapes.get(i);
            // The parent panel must be present, because its mapping entity is read for every
            // QuadArray shape.
            PanelInterface panel = this.getParentPanel();

            Geometry geometry = currentShape.getGeometry();
            if (geometry instanceof QuadArray) {
                QuadArray quadArray = (QuadArray)geometry;

                EntityObject mappingEntity = panel.getParentMappingEntity();
                float xPos;
                float zPos;
                Point3f centerPoint = this.getGeometricCenterPointLocal();
                if (centerPoint == null) {
                    centerPoint = new Point3f(0, 0, 0);
                }
                // The texture start comes from the tile's position, so the pattern depends on
                // where the tile sits rather than restarting at each tile. Without a mapping
                // entity, the local centre is used with z raised by half the height.
                if (mappingEntity == null) {
                    xPos = centerPoint.x;
                    zPos = centerPoint.z + (this.getYDimension() / 2);

                }
                else {
                    Point3f point = MathUtilities.convertSpaces(centerPoint, this, mappingEntity);
                    xPos = point.x;
                    zPos = point.z;
                }
                // Example with no mapping entity, centre (0,0,0), X 38 and Y 38: xPos 0 and zPos
                // 19, so uStart = (0 - 19) / 19 = -1 and vStart = (19 - 19) / 19 = 0.
                float uStart = (-xPos - (this.getXDimension() * .5f)) / 19.0f;
                float vStart = (zPos - (this.getYDimension() * .5f)) / 19.0f;

                //set the side of the tile (which direction it faces) so that we can get the default x scale right
                int side = 1;
                // Side 0 makes the u scale negative. Every other side value keeps it positive.
                if (getSide() == 0)
                    side = -1;

                float uScale;
                float vScale;

                TransformAttribute transformAtt = this.getTextureTransformFromOption();
                if (transformAtt != null) {
                    Vector3d temp = this.getScaleFromAttribute(transformAtt);
                    // With a texture transform, its x and y scale replace the fixed 19 divisor.
                    // With no transform and X 38, uScale is 38 * side / 19 = ±2.
                    uScale = (this.getXDimension() * side) / (float)temp.x;
                    vScale = this.getYDimension() / (float)temp.y;
                }
                else {
                    uScale = (this.getXDimension() * side) / 19.0f;
                    vScale = this.getYDimension() / 19.0f;
                }

                // Side 1 puts uScale + uStart on vertices 0 and 1. Other sides put it on vertices
                // 2 and 3, so u runs the opposite way around the quad.
                if (getSide() == 1) {
                    quadArray.setTextureCoordinates(1, 0,
                            new TexCoord2f[] {new TexCoord2f(uScale + uStart, 0 + vStart),
                            new TexCoord2f(uScale + uStart, vScale + vStart),
                            new TexCoord2f(0 + uStart, vScale + vStart),
                            new TexCoord2f(0 + uStart, 0 + vStart)});
                }
                else {
                    quadArray.setTextureCoordinates(1, 0,
                            new TexCoord2f[] {new TexCoord2f(0 + uStart, 0 + vStart),
                            new TexCoord2f(0 + uStart, vScale + vStart),
                            new TexCoord2f(uScale + uStart, vScale + vStart),
                            new TexCoord2f(uScale + uStart, 0 + vStart)});
                }

                //light map coordinates
                float lightMapuScale = getXDimension() / (640 - 400f);
                // The light map uses its own divisors, with u over 240 and v over 150. For
                // example, X 48 gives lightMapuScale 0.2.
                float lightMapvScale = getYDimension() / 150.0f;

                float lightMapuStart = (-xPos - (this.getXDimension() * .5f)) / (640 - 400f);
                float lightMapvStart = (zPos - (this.getYDimension() * .5f)) / 150.0f;

                if (getSide() == 1) {
                    quadArray.setTextureCoordinates(0, 0,
                            new TexCoord2f[] {new TexCoord2f(lightMapuScale + lightMapuStart, 0 + lightMapvStart),
                            new TexCoord2f(lightMapuScale + lightMapuStart, lightMapvScale + lightMapvStart),
                            new TexCoord2f(0 + lightMapuStart, lightMapvScale + lightMapvStart),
                            new TexCoord2f(0 + lightMapuStart, 0 + lightMapvStart)});
                }
                else {
                    quadArray.setTextureCoordinates(0, 0,
                            new TexCoord2f[] {
                            new TexCoord2f(0 + lightMapuStart, 0 + lightMapvStart),
                            new TexCoord2f(0 + lightMapuStart, lightMapvScale + lightMapvStart),
                            new TexCoord2f(lightMapuScale + lightMapuStart, lightMapvScale + lightMapvStart),
                            new TexCoord2f(lightMapuScale + lightMapuStart, 0 + lightMapvStart)});
                }

                // Both attributes use COMBINE mode. Unit 1 gets the material image and unit 0 the
                // light map, matching the texture coordinate sets written above.
                TextureAttributes textureAttributes[] = new TextureAttributes[2];
                textureAttributes[0] =
                        Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.COMBINE);
                textureAttributes[1] =
                        Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.COMBINE);
                TextureUnit[] diffusTextureUnit = new TextureUnit[2];
                try {
                    diffusTextureUnit[1] =
                            Ice3dAppearance.getNewOrExistingTextureUnit(ImagePool.getImagePool().getTexture(Path.THREE_D, "NoMaterial.jpg", true),
                            textureAttributes[0]);

                    diffusTextureUnit[0] =
                            Ice3dAppearance.getNewOrExistingTextureUnit(ImagePool.getImagePool().getTexture(Path.THREE_D_POLYGON, "WallLightMap_Final4.jpg", true),
                            textureAttributes[1]);

                    // Bounds and polygon attributes are set only if both images load. On
                    // IOException the shape keeps its previous appearance, but its texture
                    // coordinates have already been changed.
                    currentShape.setBounds(new BoundingSphere(0, 0, 100, 200));

                    PolygonAttributes polygonAttributes = Ice3dAppearance.getNewOrExistingPolygonAttributes(
                            PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0.0f);

                    currentShape.getAppearance().setPolygonAttributes(polygonAttributes);
                    currentShape.getAppearance().setTextureUnits(diffusTextureUnit);

                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public TransformAttribute getTextureTransformFromOption() {
        TransformAttribute transformAtt = (TransformAttribute)getCurrentOption().getAttributeObject("Texture_Transform");
        if (transformAtt == null) {
            // The loop does not stop at the first Material, so a later Material child's result,
            // null included, replaces an earlier one.
            Iterator children = getChildren();
            while (children.hasNext()) {
                EntityObject child = (EntityObject)children.next();
                if (child instanceof Material) {
                    transformAtt = ((Material)child).getTextureTransformFromOption();
                }
            }
        }
        return transformAtt;
    }


    /**
     * Only x and y are used, and the result's z is always 0. The lines are treated as infinite (ua
     * is not clamped), so the point may lie outside both segments. Example: (0,0)-(2,0) with
     * (1,-1)-(1,1) gives ua_top 2, u_bottom 4, ua 0.5, result (1,0).
     */
    public Point3f getIntersectionPoint(Point3f p1, Point3f p2, Point3f p3, Point3f p4) {
//  Line 1 (p1 to p2) x = x1 + ua(x2-x1) and y = y1 + ua(y2-y1)
//  Line 2 (p3 to p4) x = x3 + ub(x4-x3) and y = y3 + ub(y4-y3)
//  Setting the x's and y's equal and solving for ua gives:
//  ua = [(x4-x3)(y1-y3) - (y4-y3)(x1-x3)] / [(y4-y3)(x2-x1) - (x4-x3)(y2-y1)]

        Point3f resultPoint = new Point3f();
        double x1 = p1.x;
        double y1 = p1.y;

        double x2 = p2.x;
        double y2 = p2.y;

        double x3 = p3.x;
        double y3 = p3.y;

        double x4 = p4.x;
        double y4 = p4.y;

        double ua_top = (x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3);
        double u_bottom = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);

        //if the determinant is zero then the lines are either coincident (same line), or parallel
        if (u_bottom == 0) {
            //a line given by two equal points yields that point, otherwise (0,0) is returned
            if (MathUtilities.isSamePoint(p1, p2, .01f)) {
                resultPoint.x = (float)x1;
                resultPoint.y = (float)y1;
            }
            else if (MathUtilities.isSamePoint(p3, p4, .01f)) {
                resultPoint.x = (float)x3;
                resultPoint.y = (float)y3;
            }
            return resultPoint;
        }

        double ua = ua_top / u_bottom;

        resultPoint.x = (float)(x1 + ua * (x2 - x1));
        resultPoint.y = (float)(y1 + ua * (y2 - y1));


        return resultPoint;
    }

    @Override
    public boolean isInvalid() {
        // Every call re-runs checkValid, so a read can remove edges and set the flag as a side
        // effect. checkValid only ever sets the flag to true; only setInvalid can clear it.
        checkValid();
        return invalid;
    }

    @Override
    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    public void checkValid() {
        // Expects corners to hold at least four entries. Indices 0 and 2 pair with edges 0 and 2
        // (the vertical pair); 1 and 3 pair with the horizontal pair.
        Point3f topRightCorner = corners.get(0);
        Point3f bottomRightCorner = corners.get(1);
        Point3f topLeftCorner = corners.get(2);
        Point3f bottomLeftCorner = corners.get(3);

        // When corner 3's x is not greater than corner 0's x, or is within 1.5 of it, one of edges
        // 0/2 is dropped and the tile is flagged invalid. The start and end edges' stick lengths
        // choose which one is tried first.
        if ((bottomLeftCorner != null) && (topRightCorner != null)) {
            if ((bottomLeftCorner.x <= topRightCorner.x) ||
                    (Math.abs(bottomLeftCorner.x - topRightCorner.x) <= 1.5f)) {
                float leftXDimension = 0;
                float rightXDimension = 0;
                if (getStartEdge() != null) {
                    leftXDimension = getStartEdge().getStickLength();
                }
                if (getEndEdge() != null) {
                    rightXDimension = getEndEdge().getStickLength();
                }
                if (leftXDimension < rightXDimension) {
                    //if edge 2 is still valid try to remove edge 0; if edge 0 is a frame extrusion
                    //and cannot be removed, remove edge 2 instead.
                    if ((edges != null) && (edges.size() > 0) && (edges.elementAt(2) != null) && !edges.elementAt(2).isInvalid()) {
                        if (!removeExtrusion(0)) {
                            removeExtrusion(2);
                        }
                    }
                }
                else {
                    if ((edges != null) && (edges.size() > 0) && (edges.elementAt(0) != null) && !edges.elementAt(0).isInvalid()) {
                        if (!removeExtrusion(2)) {
                            removeExtrusion(0);
                        }
                    }

                }
                //now set the tile to be invalid.
                invalid = true;
            }
        }

        float topLeftXDimension = 0;
        float topRightXDimension = 0;

        // The same check along y uses corners 0 and 1 and drops one of edges 1/3.
        if ((topRightCorner != null) && (bottomRightCorner != null)) {
            if ((bottomRightCorner.y <= topRightCorner.y) ||
                    (Math.abs(bottomRightCorner.y - topRightCorner.y) <= 1.5f)) {
                float topYDimension = 0;
                float bottomYDimension = 0;
                if (getTopEdge() != null) {
                    topYDimension = getTopEdge().getStickLength();
                }
                if (getBottomEdge() != null) {
                    bottomYDimension = getBottomEdge().getStickLength();
                }
                if (bottomYDimension < topYDimension) {
                    //if edge 1 is still valid try to remove edge 3; if edge 3 is a frame extrusion
                    //and cannot be removed, remove edge 1 instead.
                    if ((edges != null) && (edges.size() > 0) && (edges.elementAt(1) != null) && !edges.elementAt(1).isInvalid()) {
                        if (!removeExtrusion(3)) {
                            removeExtrusion(1);
                        }
                    }
                }
                else {
                    if ((edges != null) && (edges.size() > 0) && (edges.elementAt(3) != null) && !edges.elementAt(3).isInvalid()) {
                        if (!removeExtrusion(1)) {
                            removeExtrusion(3);
                        }
                    }
                }
                //now set the tile to be invalid.
                invalid = true;
            }
        }
    }

    /**
     * Frame extrusions are never removed. A null slot or a frame extrusion returns false, so the
     * caller falls back to the opposite edge. A removed edge is flagged as deleted by frame, and
     * its slot becomes null.
     */
    public boolean removeExtrusion(int index) {
        boolean successfullyRemoved = false;
        StickLineInterface edge = (StickLineInterface)edges.get(index);
        if ((edge != null) && !edge.isFrameExtrusion()) {
            edge.setDeletedByFrame(true);
            edges.setElementAt(null, index);
            successfullyRemoved = true;
        }
        return successfullyRemoved;
    }

    @Override
    public void deleteEdgeReference() {
        // Clears slots whose edge was flagged deleted by frame, e.g. by removeExtrusion here or
        // elsewhere. Slots that are already null stay null.
        for (int i = 0; i < edges.size(); i++) {
            StickLineInterface tempEdge = (StickLineInterface)edges.get(i);
            if (tempEdge != null) {
                if (tempEdge.isDeletedByFrame()) {
                    edges.setElementAt(null, i);
                }
            }
        }
    }

    @Override
    public int missingEdges() {
        // A null slot counts as a missing edge. The result ranges from 0 to edges.size().
        int edgesMissing = 0;
        Iterator iterator = edges.iterator();
        while (iterator.hasNext()) {
            StickLineInterface tempEdge = (StickLineInterface)iterator.next();
            if (tempEdge == null) {
                edgesMissing++;
            }
        }
        return edgesMissing;
    }

    public int findMissingEdge() {
        // Returns the lowest index of a null slot, or -1 when every slot is filled.
        int missingIndex = -1;
        for (int i = 0; i < edges.size(); i++) {
            StickLineInterface findMissingEdge = (StickLineInterface)edges.get(i);
            if (findMissingEdge == null) {
                missingIndex = i;
                break;
            }
        }
        return missingIndex;
    }

    @Override
    public void fixMeTwo() {
        try {
            fixMe();
            fixMe();
        }
        catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(BasicTile.java,1233)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
            setParentPanelNotIntegrated();
            destroy();
        }
    }

    @Override
    public void fixMe() {
        //get the tiles side because this will decide which way the tile is facing
        int side = getSide();

        //get the index for the missing edge
        int missingEdgeIndex = findMissingEdge();
        //get the parent panel
        PanelInterface panel = getParentPanel();
        //get the horizontal and vertical extrusions, removing any extrusions that may not apply because they
        //don't have a projection inside them for the point inbetween corner 0 and corner 2
        Vector<ExtrusionInterface> newHorizontalExtrusions = removeOutsideRangeExtrusions(panel.getAllHorizontalExtrusions(side));
        Vector<ExtrusionInterface> newVerticalExtrusions = removeOutsideRangeExtrusions(panel.getAllVerticalExtrusions(side));

        //switch on the index of the missing edge and write a custom routine to calculate the extrusion
        switch (missingEdgeIndex) {
            case 0: {
                //keep the valid vertical extrusions starting before edge 2 and pick the one starting farthest along x
                StickLineInterface leftVertical = (StickLineInterface)edges.get(2);
                for (int i = newVerticalExtrusions.size() - 1; i >= 0; i--) {
                    StickLineInterface vertExtrusion = (StickLineInterface)newVerticalExtrusions.get(i);
                    if (vertExtrusion.isInvalid() || (vertExtrusion.getStickStartExtrusionPoint().getPoint().x >= leftVertical.getStickStartExtrusionPoint().getPoint().x)) {
                        newVerticalExtrusions.remove(i);
                    }
                }

                StickLineInterface rightMostVertical = (StickLineInterface)newVerticalExtrusions.get(0);
                StickLineInterface currentMax = null;
                for (int i = 0; i < newVerticalExtrusions.size(); i++) {
                    StickLineInterface current = (StickLineInterface)newVerticalExtrusions.get(i);
                    if (current.getStickStartExtrusionPoint().getPoint().x > rightMostVertical.getStickStartExtrusionPoint().getPoint().x) {
                        if (!(current instanceof InnerExtrusionSetInterface)) {
                            rightMostVertical = current;
                            continue;
                        }
                        if (!((InnerExtrusionSetInterface)current).isNotBrokenTile()) {
                            rightMostVertical = current;
                        }
                    }
                }
                if (rightMostVertical != null) {
                    edges.setElementAt(rightMostVertical, 0);
                }
                break;
            }
            case 1: {
                //keep the valid horizontal extrusions starting above edge 3 and pick the lowest one
                for (int i = newHorizontalExtrusions.size() - 1; i >= 0; i--) {
                    StickLineInterface horizExtrusion = (StickLineInterface)newHorizontalExtrusions.get(i);
                    StickLineInterface bottomHoriz = (StickLineInterface)edges.get(3);
                    if ((horizExtrusion.isInvalid()) || (horizExtrusion.getStickStartExtrusionPoint().getPoint().y <= bottomHoriz.getStickStartExtrusionPoint().getPoint().y)) {
                        newHorizontalExtrusions.remove(i);
                    }
                }
                // The same acceptance rule as case 0 applies, picking the smallest start y. This
                // throws if edge 3 is empty or nothing survives the filter.
                StickLineInterface closestStartPointHoriz = (StickLineInterface)newHorizontalExtrusions.get(0);
                StickLineInterface currentMax = null;
                for (int i = 0; i < newHorizontalExtrusions.size(); i++) {
                    StickLineInterface current = (StickLineInterface)newHorizontalExtrusions.get(i);
                    if (current.getStickStartExtrusionPoint().getPoint().y < closestStartPointHoriz.getStickStartExtrusionPoint().getPoint().y) {
                        if (!(current instanceof InnerExtrusionSetInterface)) {
                            closestStartPointHoriz = current;
                            continue;
                        }
                        if (!((InnerExtrusionSetInterface)current).isNotBrokenTile()) {
                            closestStartPointHoriz = current;
                        }
                    }
                }
                edges.setElementAt(closestStartPointHoriz, 1);
                break;
            }
            case 2: {
                //keep the valid vertical extrusions starting after edge 0 and pick the one starting nearest along x
                for (int i = newVerticalExtrusions.size() - 1; i >= 0; i--) {
                    StickLineInterface vertExtrusion = (StickLineInterface)newVerticalExtrusions.get(i);
                    StickLineInterface rightVertical = (StickLineInterface)edges.get(0);
                    if ((vertExtrusion.isInvalid()) || (vertExtrusion.getStickStartExtrusionPoint().getPoint().x <= rightVertical.getStickStartExtrusionPoint().getPoint().x)) {
                        newVerticalExtrusions.remove(i);
                    }
                }
                // Picks the smallest start x under the same inner-extrusion rule. This throws if
                // edge 0 is empty or nothing survives the filter.
                StickLineInterface leftMostVertical = (StickLineInterface)newVerticalExtrusions.get(0);

                StickLineInterface currentMax = null;
                for (int i = 0; i < newVerticalExtrusions.size(); i++) {
                    StickLineInterface current = (StickLineInterface)newVerticalExtrusions.get(i);
                    if (current.getStickStartExtrusionPoint().getPoint().x < leftMostVertical.getStickStartExtrusionPoint().getPoint().x) {
                        if (!(current instanceof InnerExtrusionSetInterface)) {
                            leftMostVertical = current;
                            continue;
                        }
                        if (!((InnerExtrusionSetInterface)current).isNotBrokenTile()) {
                            leftMostVertical = current;
                        }
                    }
                }
                edges.setElementAt(leftMostVertical, 2);
                break;
            }
            case 3: {
                //keep the valid horizontal extrusions starting below edge 1 and pick the highest one
                StickLineInterface topHorizExtrusion = (StickLineInterface)edges.get(1);
                for (int i = newHorizontalExtrusions.size() - 1; i >= 0; i--) {
                    StickLineInterface horizExtrusion = (StickLineInterface)newHorizontalExtrusions.get(i);
                    if ((horizExtrusion.isInvalid()) || (horizExtrusion.getStickStartExtrusionPoint().getPoint().y >= topHorizExtrusion.getStickStartExtrusionPoint().getPoint().y)) {
                        newHorizontalExtrusions.remove(i);
                    }
                }
                // Picks the largest start y under the same inner-extrusion rule. This throws if
                // edge 1 is empty or nothing survives the filter.
                StickLineInterface farthestRightHorizontal = (StickLineInterface)newHorizontalExtrusions.get(0);
                StickLineInterface currentMax = null;
                for (int i = 0; i < newHorizontalExtrusions.size(); i++) {
                    StickLineInterface current = (StickLineInterface)newHorizontalExtrusions.get(i);
                    if (current.getStickStartExtrusionPoint().getPoint().y > farthestRightHorizontal.getStickStartExtrusionPoint().getPoint().y) {
                        if (!(current instanceof InnerExtrusionSetInterface)) {
                            farthestRightHorizontal = current;
                            continue;
                        }
                        if (!((InnerExtrusionSetInterface)current).isNotBrokenTile()) {
                            farthestRightHorizontal = current;
                        }
                    }
                }
                edges.setElementAt(farthestRightHorizontal, 3);
                break;
            }
            default:
                break;
        }
        this.calculate();
    }

    /**
     * Filters the given list in place and returns that same list. Only extrusions whose projection
     * contains the midpoint of corners 0 and 2 are kept.
     */
    private Vector<ExtrusionInterface> removeOutsideRangeExtrusions(Vector<ExtrusionInterface> inList) {
        InnerExtrusionSetInterface extrusion = null;
        Point3f midPoint = MathUtilities.calculateMidpoint((Point3f)this.corners.get(0), (Point3f)this.corners.get(2));
        for (int i = inList.size() - 1; i >= 0; i--) {
            StickLineInterface tmpEdge = (StickLineInterface)inList.get(i);
            if (!tmpEdge.projectionInsideExtrusion(midPoint)) {
                inList.remove(i);
            }
        }
        return inList;
    }

    public void drawSelectionCubeNode(Ice2DContainer appletPanel, String layerName, Matrix4f matrix) {  	
    	// The cube node is sized from elevationCube, so it only matches the tile after
    	// calcSelectionCubeSize has copied the current bounding cube.
    	selectionCubeNode = new Ice2DCubeNode(layerName, this, matrix);
        appletPanel.add(selectionCubeNode);
        selectionCubeNode.setSize(elevationCube);
        selectionCubeNode.setColor(Color.RED);
        selectionCubeNode.setSelectedColor(new Color(251, 106, 0));
    }

    /**
     * Sets the elevation selection cube to the tile's bounding cube.
     */
    public void calcSelectionCubeSize() {
      elevationCube.setLower(boundingCube.getLower());
      elevationCube.setUpper(boundingCube.getUpper());
    }


    
    /*
     * Draw the 2D for Tile Entity. Create and change dimension if option is set.
     */

	@Override
	public void draw2DElevation(int angle, Ice2DContainer appletPanel, boolean recursive, SolutionSetting currentSolutionSettings) {

		// super.draw2DElevation runs whether or not this tile draws itself.
		if (shouldDraw()) {
			// Keep old elevation system if new system not in use
			if (!ElevationEntity.USE_NEW_ELEVATION_SYSTEM && !use3DElevation()) {
		    	drawElevation(angle, appletPanel, recursive, currentSolutionSettings);
			}
		    else {
		    	setCustomElevationLayerName(getElevationLayerName());
		    }
		    
		    /* If plan auto dimension is enabled, draw the dimensions. The vertical one gets a matrix with its rotation offset
		     * so the elevation height dimension also shows up in plan.
		     */
		    BooleanAttribute planDimensions = (BooleanAttribute) this.getAttributeObject("PlanAutoDimension");			
			if (planDimensions != null && (Boolean) planDimensions.getCurrentValue()) {
				// The dimensions are created on first use and kept between draws. They are
				// recalculated if either one is missing.
				if(verticalIceDimension == null || horizontalIceDimension == null) {
					calculateAutoDimension();
				}
				
				 // The rotation is multiplied onto a copy of the world matrix, so it turns the
				 // vertical dimension about z in the tile's own frame. The shared world matrix
				 // itself is left unchanged.
				 Matrix4f rotatedPlanMatrix =  new Matrix4f(this.getEntWorldSpaceMatrix());
				     
				    Matrix4f rotationMatrix = new Matrix4f();
				    rotationMatrix.setIdentity();
					rotationMatrix.rotZ(verticalIceDimension.getRotationOffset());
					rotatedPlanMatrix.mul(rotationMatrix);
					
				verticalIceDimension.draw2D(angle, appletPanel, currentSolutionSettings, rotatedPlanMatrix);
				verticalIceDimension.setNodeSelectable(false);
	
				horizontalIceDimension.draw2D(angle, appletPanel, currentSolutionSettings, this.getEntWorldSpaceMatrix());
				horizontalIceDimension.setNodeSelectable(false);
			}
			else if(verticalIceDimension != null && horizontalIceDimension != null) {
				verticalIceDimension.destroy();
				verticalIceDimension = null;
				
				horizontalIceDimension.destroy();
				horizontalIceDimension = null;
			}
		}
	    super.draw2DElevation(angle, appletPanel, recursive, currentSolutionSettings);
	  }
	
	
	/**
	 * Check to see if we should render the tile.
	 */		
	public boolean shouldDraw() {
		// A tile that is not drawn in 3D, or that is sub-tiled, is never drawn in elevation.
		if(!draw3D()) {
			return false;
		}
		return !isSubTiled();
	}

    /**
     * Draw the selection label node with the current option's description.
     */
    protected void drawSelectionLabelNode(Ice2DContainer appletPanel, boolean isMirrored) {
        String labelText = getCurrentOption().getDescription();
        //create an Ice2DSelectionLabelNode for the labeltext
        boolean mirrored = isMirrored;

        Matrix4f textMatrix = new Matrix4f();
        textMatrix.setIdentity();
        // worldMatrix and textMatrix are the same object. Multiplying the identity by the world
        // matrix leaves a copy of the entity's world matrix.
        Matrix4f worldMatrix = textMatrix;

        worldMatrix.mul(getEntWorldSpaceMatrix());

        float xTranslate = 0;
        // The mirrored case turns the label by pi about y, so it faces the other way.
        if (mirrored) {
            Matrix4f tempMatrix = new Matrix4f();
            tempMatrix.setIdentity();
            tempMatrix.rotY(3.1415927f);
            worldMatrix.mul(tempMatrix);
        }

        if (appletPanel.getSide() == 1) {
            xTranslate = -getWidth();
        }

        Matrix4f matrix = new Matrix4f();
        matrix.setIdentity();

        Vector3f translationVector = new Vector3f();
        Point3f bottomCorner = getBasePointWorldSpace();
        translationVector.x = 0;
        // The label sits 6 below the base point's z. For example, base z 30 gives a y translation
        // of -36.
        translationVector.y = -bottomCorner.z - 6f;
        translationVector.z = 0;
        matrix.setTranslation(translationVector);
        worldMatrix.mul(matrix);

        selectionLabelNode = new Ice2DSelectionLabelNode("Elevation Selection", this, worldMatrix, labelText);
        // The label is shown only while the tile is selected.
        selectionLabelNode.setVisible(isSelected());
        selectionLabelNode.setFont(new Font("Arial", Font.PLAIN, 4));
        selectionLabelNode.setSelectionColor(Color.BLACK);
        appletPanel.add(selectionLabelNode);
    }

}
