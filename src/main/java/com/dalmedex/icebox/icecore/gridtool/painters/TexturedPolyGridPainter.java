/*
 * Builds the 3D model of a textured grid tool. It reads the origin, the combined rotation, the
 * grid thickness, the reference point, the world matrix and the polygon from the host, then passes
 * them to PolyPaintingUtilities to fill a container group. The group sits under a Switch whose
 * child 1 is shown and whose child 0 is empty, so a caller can hide the slab by selecting child 0.
 * Each call to get3DModel replaces both public fields with new nodes.
 */
package com.dalmedex.icebox.icecore.gridtool.painters;

import com.dalmedex.icebox.icecore.gridtool.GridToolOrigin;
import com.dalmedex.icebox.icecore.gridtool.TexturedGridToolHost;
import com.dalmedex.icebox.icecore.simplepolygon.PolygonReferencePoint;

import java.io.IOException;
import java.util.List;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Texture2D;

/**
 * Paints the textured 3D slab of the grid.
 */
public class TexturedPolyGridPainter extends BasicGridLinePainter {

    private TexturedGridToolHost host;

    private static Logger logger = Logger.getLogger(TexturedPolyGridPainter.class);
    public Switch topSlabSwitch3DLayer;
    public Group topSlabContainerGroup;

    public TexturedPolyGridPainter(TexturedGridToolHost host) {
        super(host);
        this.host = host;
    }

    public Group get3DModel() {

        Group topGroup = new Group();

        // Child 0 is empty, child 1 holds the slab shapes
        topSlabSwitch3DLayer = new Switch();
        topSlabSwitch3DLayer.addChild(new Group());

        topSlabContainerGroup = new Group();
        topSlabSwitch3DLayer.addChild(topSlabContainerGroup);

        topSlabSwitch3DLayer.setWhichChild(1);

        GridToolOrigin origin = host.getOrigin();
        Point3f basePt = origin.getBasePointWorldSpace();
        // The painted rotation is the origin's rotation plus the host's own rotation.
        float rotation = origin.getRotation() + host.getRotation();
        float height3d = host.getGridThickness();
        PolygonReferencePoint polyRefPoint = host.getPolygonReferencePoint();
        Matrix4f entWorldSpaceTx = host.getEntWorldSpaceMatrix();
        List<Point3d> pp_transformedPolyData = host.getReferencePolygon().getTransformedPolyData();

        float xSpacing = getXSpacingFor3DPainting();
        float ySpacing = getYSpacingFor3DPainting();

        // A bottom-referenced polygon is raised by the grid thickness
        if (PolygonReferencePoint.BOTTOM.equals(polyRefPoint)) {
            // Adds the thickness directly to the point objects returned by the host. The caps and
            // edges below are then built from the raised points, with the bottom cap and the wall
            // bottoms sitting at the original height.
            for (Point3d pt : pp_transformedPolyData) {
                pt.z += height3d;
            }
        }

        try {
            Texture2D topTexture = host.getTopTexture();
            Texture2D bottomTexture = host.getBottomTexture();
            // Both cap textures are required; if either is missing, no caps are added, but the
            // edges can still be painted.
            if (topTexture != null && bottomTexture != null) {
                PolyPaintingUtilities.addTopShapes3D(topSlabContainerGroup, height3d, pp_transformedPolyData, xSpacing, ySpacing, basePt, rotation,
                        topTexture, bottomTexture, "GridTopShape", "GridBottomShape", entWorldSpaceTx);
            }
        } catch (IOException e) {
            logger.error(e);
        }

        // A separate try block, so a failure loading the cap textures does not stop the edges. It
        // runs after the caps because addEdge3D reverses pp_transformedPolyData in place.
        try {
            Texture2D edgeTexture = host.getEdgeTexture();
            if (edgeTexture != null) {
                PolyPaintingUtilities.addEdge3D(topSlabContainerGroup, pp_transformedPolyData, height3d, xSpacing, ySpacing, basePt, rotation, edgeTexture,
                        entWorldSpaceTx, "GridEdgeShape");
            }
        } catch (IOException e) {
            logger.error(e);
        }

        topGroup.addChild(topSlabSwitch3DLayer);

        return topGroup;
    }

    /**
     * Used as a divisor for texture coordinates, so a zero spacing gives infinite or NaN
     * coordinates.
     */
    public float getYSpacingFor3DPainting() {
        return host.getYSpacing();
    }

    public float getXSpacingFor3DPainting() {
        return host.getXSpacing();
    }
}
