/*
 * Builds textured Xith3D geometry for a polygon slab: triangulated top and bottom caps, and a ring
 * of wall quads around the outline. addTopShapes3D calls calculateSlabTG once per cap; that method
 * triangulates through calculateTopShapeTriangleArray, wraps the result with getTexturedShape and
 * offsets it along z in a TransformGroup. addEdge3D builds the wall quads with
 * calculateFloorEdgeArray and wraps them with getEdgeShape. Texture coordinates come from each
 * point passed through the given matrix, rotated by -rotation about basePoint and divided by the
 * spacing, so the texture repeats once per spacing. calculateFloorEdgeArray reverses the caller's
 * point list in place, so cap geometry must be built before the edges if both are to use the same
 * order.
 */
package com.dalmedex.icebox.icecore.gridtool.painters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.TriangleArray;

public class PolyPaintingUtilities {
    /**
     * Used only to warn when triangulation yields no vertices.
     */
    private static Logger logger = Logger.getLogger(PolyPaintingUtilities.class);

    /**
     * Adds the textured top and bottom shapes of the slab to the container
     */
    public static void addTopShapes3D(Group container, float slabHeight, List<Point3d> transformedPolyData, float xSpacing, float ySpacing,
            Point3f basePoint, float rotation, Texture2D topTexture, Texture2D bottomTexture, String topShapeName,
            String bottomShapeName, Matrix4f transform) {
        // The top cap passes isBottom false, which becomes isReversed true, so its points are
        // triangulated in reverse order. Its z offset is zero.
        TransformGroup topSlab = calculateSlabTG(false, 0.0f, transformedPolyData, xSpacing, ySpacing, basePoint,
                rotation, topTexture, topShapeName, transform);
        // The bottom cap keeps the original point order, so it has the opposite winding and, with
        // back faces culled, faces the other way. It is moved down by the slab height.
        TransformGroup bottomSlab = calculateSlabTG(true, -slabHeight * 1.0f, transformedPolyData, xSpacing, ySpacing, basePoint, rotation, bottomTexture,
                bottomShapeName, transform);

        // A cap is null when triangulation produced no vertices. The cap is then left out and
        // nothing else changes.
        if (topSlab != null) {
            container.addChild(topSlab);
        }

        if (bottomSlab != null) {
            container.addChild(bottomSlab);
        }

    }

    /**
     * slabHeight here is the z translation of the cap, not its thickness. isBottom is unboxed by
     * the negation, so a null Boolean throws NullPointerException. Returns null only when
     * calculateTopShapeTriangleArray returns null.
     */
    public static TransformGroup calculateSlabTG(Boolean isBottom, float slabHeight, List<Point3d> transformedPolyData, float xSpacing, float ySpacing,
            Point3f basePoint, float rotation, Texture2D texture, String shapeName, Matrix4f transform) {

        TriangleArray ta = calculateTopShapeTriangleArray(transformedPolyData, xSpacing, ySpacing, basePoint, transform, !isBottom, rotation);

        Shape3D shape = null;

        if (ta != null) {
            shape = getTexturedShape(ta, texture, shapeName);
        }
        TransformGroup topSlab = null;
        if (shape != null) {
            topSlab = new TransformGroup();

            Transform3D t3d = new Transform3D();

            t3d.setTranslation(new Vector3f(0.0F, 0.0F, slabHeight));
            topSlab.setTransform(t3d);

            topSlab.addChild(shape);
        }

        return topSlab;
    }

    /**
     * Uses one texture unit in MODULATE mode, so the texture colour is multiplied by the
     * underlying colour. The identity texture transform means the texture coordinates stored in
     * the array are used unchanged. Polygons are filled and back faces are culled, so only the
     * side whose winding faces the viewer is drawn.
     */
    public static Shape3D getTexturedShape(TriangleArray triangleArray, Texture2D texture, String shapeName) {

        TextureUnit[] textureUnits = new TextureUnit[1];
        TextureAttributes texAttr = new TextureAttributes();
        texAttr.setTextureMode(TextureMode.MODULATE);
        org.xith3d.scenegraph.Transform3D transform = new org.xith3d.scenegraph.Transform3D();
        transform.setIdentity();
        texAttr.setTextureTransform(transform);
        textureUnits[0] = Ice3dAppearance.getNewOrExistingTextureUnit(texture, texAttr);

        Appearance shapeAppearance = new Appearance();
        shapeAppearance.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK,
                0.0F));
        shapeAppearance.setTextureUnits(textureUnits);

        Shape3D topShape = new Shape3D(triangleArray, shapeAppearance);
        topShape.setName(shapeName);

        return topShape;

    }

    /** Triangulates the given coordinates into a textured TriangleArray */
    public static TriangleArray calculateTopShapeTriangleArray(List<Point3d> bldgBase, float imgWidth, float imgHeight, Point3f basePoint,
            Matrix4f transform, boolean isReversed, float rotation) {

        List<Point3f> data_flat = new ArrayList<Point3f>();

        // Reversing the order flips the polygon's winding, and that decides which side survives
        // back-face culling.
        if (isReversed) {
            data_flat = new ArrayList<Point3f>();

            for (int i = bldgBase.size() - 1; i > -1; i--) {
                Point3d next = bldgBase.get(i);
                data_flat.add(new Point3f(next));
            }
        } else {
            for (Point3d p : bldgBase) {
                data_flat.add(new Point3f(p));
            }
        }

        // A single contour spanning every point: the whole list is the outer boundary and no holes
        // are cut.
        int[] shapeContourIndexes = new int[1];
        shapeContourIndexes[0] = data_flat.size();

        ArrayList<Point3f> allCoordinatesForShape = new ArrayList<Point3f>();
        allCoordinatesForShape.addAll(data_flat);

        Point3f[] ptfArray = new Point3f[allCoordinatesForShape.size()];

        allCoordinatesForShape.toArray(ptfArray);

        // Vertex positions come straight from this triangulation, in the untransformed input
        // space. Only the texture coordinates below use the transform matrix.
        Point3f[] triangulatedCoords = Utility3D.triangulateShapeWithHoles(ptfArray, shapeContourIndexes);

        Matrix4f matrix = new Matrix4f();
        matrix.setIdentity();

        // Rotation needs to go in the other direction
        matrix.rotZ(-rotation);

        TriangleArray ta = null;

        // An empty result makes the method return null, which calculateSlabTG turns into a missing
        // cap.
        if (triangulatedCoords.length > 0) {

            ta = new TriangleArray(triangulatedCoords.length);

            ta.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(triangulatedCoords));

            TexCoord2f[] textureCoordinates = new TexCoord2f[triangulatedCoords.length];

            // Each vertex is transformed, rotated by -rotation about basePoint, and measured from
            // basePoint in spacing units. Example: basePoint (10,20,0), rotation 0, identity
            // transform, vertex (15,26,0), imgWidth 5, imgHeight 2 gives tx = 1 and ty = 3.
            for (int c = 0; c < triangulatedCoords.length; c++) {

                Point3f untransformed = new Point3f(triangulatedCoords[c]);
                // Transforms a copy, so the vertex already stored in the array keeps its position.
                transform.transform(untransformed);

                Point3f relative = new Point3f(untransformed);
                relative.sub(basePoint);
                matrix.transform(relative);
                relative.add(basePoint);

                float tx = (relative.x - basePoint.x) / imgWidth;
                float ty = (relative.y - basePoint.y) / imgHeight;

                TexCoord2f texturePt = new TexCoord2f();
                texturePt.set(tx, ty);
                textureCoordinates[c] = texturePt;
            }

            ta.setTextureCoordinates(0, 0, textureCoordinates);
        } else {
            logger.warn("PolyPaintingUtilities: calculateTopShapeTriangleArray: coordinates calculated yield 0 length array - coordinates are no good");
        }

        return ta;

    }

    /**
     * Builds one textured wall quad per outline edge. calculateFloorEdgeArray reverses
     * transformedPolyData in place, so the caller's list is left in reverse order afterwards.
     */
    public static void addEdge3D(Group container, List<Point3d> transformedPolyData, float slabHeight, float xSpacing, float ySpacing, Point3f basePoint,
            float rotation, Texture2D edgeTexture, Matrix4f transform, String shapeName) {

        QuadArray arrayEdge = calculateFloorEdgeArray(transformedPolyData, slabHeight, edgeTexture, basePoint, transform, xSpacing, ySpacing, rotation);
        Shape3D edge = getEdgeShape(arrayEdge, edgeTexture, rotation, shapeName);

        if (edge != null) {
            TransformGroup tg = new TransformGroup();
            Transform3D t3d = new Transform3D();
            t3d.setTranslation(new Vector3f(0.0F, 0.0F, 0.0F));
            tg.setTransform(t3d);

            tg.addChild(edge);

            container.addChild(tg);
        }

    }

    /**
     * Uses the same texture and polygon set-up as getTexturedShape, applied to the wall quads.
     */
    public static Shape3D getEdgeShape(QuadArray quadArray, Texture2D texture, float rotation, String shapeName) {

        TextureUnit[] textureUnits = new TextureUnit[1];
        TextureAttributes texAttr = new TextureAttributes();
        texAttr.setTextureMode(TextureMode.MODULATE);
        org.xith3d.scenegraph.Transform3D transform = new org.xith3d.scenegraph.Transform3D();
        transform.setIdentity();
        texAttr.setTextureTransform(transform);

        textureUnits[0] = Ice3dAppearance.getNewOrExistingTextureUnit(texture, texAttr);

        Appearance edgeAppearance = new Appearance();
        edgeAppearance.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK,
                0.0F));
        edgeAppearance.setTextureUnits(textureUnits);

        Shape3D edgeShape = new Shape3D(quadArray, edgeAppearance);
        edgeShape.setName(shapeName);

        return edgeShape;

    }

    // The key is that Y and Z have to be set according to the surface that is being painted
    public static QuadArray calculateFloorEdgeArray(List<Point3d> bldgBase, float height, Texture2D texture, Point3f basePoint, Matrix4f transform,
            float imgWidth, float imgHeight, float rotation) {

        // Reverses the given list in place
        Collections.reverse(bldgBase);
        // The lower ring of the wall: every outline point moved down by height along z.
        List<Point3d> offset = new ArrayList<Point3d>();

        for (Point3d p : bldgBase) {
            // Offset pt by -height in the z axis
            offset.add(new Point3d(p.x, p.y, p.z - height));
        }

        // Four vertices per outline point: top i, bottom i, bottom i+1, top i+1. Example: with 3
        // points there are 12 vertices, and the third quad joins point 2 back to point 0, closing
        // the loop. An empty list gives zero-length arrays.
        org.openmali.vecmath2.Point3f[] points = new org.openmali.vecmath2.Point3f[bldgBase.size() * 4];

        for (int p = 0, orig = 0; p < bldgBase.size() * 4; p += 4, orig++) {

            points[p] = MathLibraryConversions.toXithPoint3f(bldgBase.get(orig));
            points[p + 1] = MathLibraryConversions.toXithPoint3f((Tuple3d) offset.get(orig));

            if ((orig + 1) < bldgBase.size()) {

                points[p + 2] = MathLibraryConversions.toXithPoint3f((Tuple3d) offset.get(orig + 1));
                points[p + 3] = MathLibraryConversions.toXithPoint3f(bldgBase.get(orig + 1));

            } else {

                points[p + 2] = MathLibraryConversions.toXithPoint3f((Tuple3d) offset.get(0));
                points[p + 3] = MathLibraryConversions.toXithPoint3f(bldgBase.get(0));

            }

        }

        QuadArray allBuildingEdgeQuads = new QuadArray(points.length);
        allBuildingEdgeQuads.setCoordinates(0, points);

        Matrix4f matrix = new Matrix4f();
        matrix.setIdentity();

        // Unrotate it, which makes the polygon data look square
        matrix.rotZ(-rotation);

        TexCoord2f[] texturePts = new TexCoord2f[points.length];

        // Alternates the divisor between imgWidth and imgHeight on successive quads. Quads 0 and 2
        // use imgWidth, and quads 1 and 3 use imgHeight.
        boolean toggle = false;

        for (int p = 0; p < bldgBase.size() * 4; p += 4) {

            org.openmali.vecmath2.Point3f ptf0 = points[p]; // 0,4,8
            org.openmali.vecmath2.Point3f ptf1 = points[p + 1]; // 1,5,9
            org.openmali.vecmath2.Point3f ptf2 = points[p + 2]; // 2,6,10
            org.openmali.vecmath2.Point3f ptf3 = points[p + 3]; // 3,7,11

            Point3f raw0 = new Point3f(ptf0.x(), ptf0.y(), ptf0.z());
            Point3f raw1 = new Point3f(ptf1.x(), ptf1.y(), ptf1.z());
            Point3f raw2 = new Point3f(ptf2.x(), ptf2.y(), ptf2.z());
            Point3f raw3 = new Point3f(ptf3.x(), ptf3.y(), ptf3.z());

            // Translate basePt will move it to origin
            Matrix4f translateBasePt = new Matrix4f();
            translateBasePt.setIdentity();
            Vector3f vecBase = new Vector3f(-basePoint.x, -basePoint.y, -basePoint.z);
            translateBasePt.setTranslation(vecBase);

            // Reverse translation of basePt will move it back
            Matrix4f undoTranslateBasePt = new Matrix4f();
            undoTranslateBasePt.setIdentity();
            Vector3f vecBase2 = new Vector3f(basePoint.x, basePoint.y, basePoint.z);
            undoTranslateBasePt.setTranslation(vecBase2);

            // vecmath mul post-multiplies, so a point is first taken through transform, then
            // shifted by -basePoint, rotated by -rotation and shifted back. This matches the order
            // used for the cap texture coordinates.
            Matrix4f allOperations = new Matrix4f();
            allOperations.setIdentity();
            allOperations.mul(undoTranslateBasePt);
            allOperations.mul(matrix);
            allOperations.mul(translateBasePt);
            allOperations.mul(transform);

            allOperations.transform(raw0);
            allOperations.transform(raw1);
            allOperations.transform(raw2);
            allOperations.transform(raw3);

            // The quad's normal decides whether the texture runs along y or along x
            Vector3f v1 = new Vector3f(raw0);
            Vector3f v2 = new Vector3f(raw1);
            Vector3f v3 = new Vector3f(raw2);
            v3.sub(v2);
            v2.sub(v1);

            Vector3f norm = new Vector3f();
            norm.cross(v2, v3);

            boolean rotateWallSurface = false;

            if (Math.abs(norm.x) > Math.abs(norm.y)) {
                rotateWallSurface = true;
            } else {
                rotateWallSurface = false;
            }

            // ------
            float currentOffset = imgWidth;

            if (toggle) {
                currentOffset = imgHeight;
            }

            TexCoord2f tex00 = computeTextureCoordinate(rotateWallSurface, raw0, basePoint, currentOffset);
            TexCoord2f tex01 = computeTextureCoordinate(rotateWallSurface, raw1, basePoint, currentOffset);
            TexCoord2f tex02 = computeTextureCoordinate(rotateWallSurface, raw2, basePoint, currentOffset);
            TexCoord2f tex03 = computeTextureCoordinate(rotateWallSurface, raw3, basePoint, currentOffset);

            texturePts[p] = tex00;
            texturePts[p + 1] = tex01;
            texturePts[p + 2] = tex02;
            texturePts[p + 3] = tex03;
            // ------

            toggle = !toggle;
        }

        allBuildingEdgeQuads.setTextureCoordinates(0, 0, texturePts);

        return allBuildingEdgeQuads;

    }

    /**
     * The vertical texture coordinate is always z. The horizontal one is y when rotateInvert is
     * set and x otherwise. Both are measured from p and divided by the same offset. Example: raw00
     * (3,8,2), p (1,0,0), offset 2, rotateInvert false gives (1,1).
     */
    public static TexCoord2f computeTextureCoordinate(boolean rotateInvert, Point3f raw00, Point3f p, float currentOffset) {

        float tx = 0;
        float ty = 0;

        if (rotateInvert) {
            tx = (raw00.y - p.y) / currentOffset;
            ty = (raw00.z - p.z) / currentOffset;
        } else {
            tx = (raw00.x - p.x) / currentOffset;
            ty = (raw00.z - p.z) / currentOffset;
        }

        TexCoord2f put = new TexCoord2f(tx, ty);

        return put;
    }

    /**
     * Returns a four-slot array in which only slots 0 (minimum corner) and 1 (maximum corner) are
     * filled; slots 2 and 3 stay null. With an empty list the minimum stays at Double.MAX_VALUE
     * and the maximum at -Double.MAX_VALUE.
     */
    public static Point3d[] calculateBounds(LinkedList<Point3d> points) {

        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;

        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;

        double minZ = Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;

        for (Point3d p : points) {

            if (p.x < minX) {
                minX = p.x;
            }
            if (p.x > maxX) {
                maxX = p.x;
            }

            if (p.y < minY) {
                minY = p.y;
            }
            if (p.y > maxY) {
                maxY = p.y;
            }

            if (p.z < minZ) {
                minZ = p.z;
            }
            if (p.z > maxZ) {
                maxZ = p.z;
            }

        }

        Point3d[] bounds = new Point3d[4];

        Point3d lowerLeftPoint = new Point3d(minX, minY, minZ);
        Point3d upperRightPoint = new Point3d(maxX, maxY, maxZ);

        bounds[0] = lowerLeftPoint;
        bounds[1] = upperRightPoint;

        return bounds;

    }

    /**
     * Get the bounds of the given coordinate set
     * 
     * @param coordinates
     * @return Point3f[4] where p0 = min x/y and p1 = max x/y
     */
    public static Point3f[] calculateBoundsFloat(LinkedList<Point3f> coordinates) {

        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;

        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;

        // z is ignored and both corners get z 0. With an empty list the corners remain at
        // Float.MAX_VALUE and -Float.MAX_VALUE.
        for (Point3f p : coordinates) {

            if (p.x < minX) {
                minX = p.x;
            }
            if (p.x > maxX) {
                maxX = p.x;
            }

            if (p.y < minY) {
                minY = p.y;
            }
            if (p.y > maxY) {
                maxY = p.y;
            }

        }

        Point3f[] points = new Point3f[4];

        Point3f lowerLeftPoint = new Point3f(minX, minY, 0);
        Point3f upperRightPoint = new Point3f(maxX, maxY, 0);

        points[0] = lowerLeftPoint;
        points[1] = upperRightPoint;

        return points;

    }

    // Determines the winding order of the shape from the signed edge sum
    public static boolean arePointsClockwise(LinkedList<Point3f> coordinates) {

        // Sums (x2-x1)(y2+y1) over every edge, including the closing edge. A positive sum means
        // clockwise with y pointing up. Example: (0,0),(0,1),(1,1),(1,0) sums to 2, so it returns
        // true. A zero sum, as from collinear points, returns false. An empty list throws at
        // get(0).
        float sum = 0.0f;
        // Set the first point as the last to create the loop

        coordinates.add(coordinates.get(0));

        for (int i = 0; i < coordinates.size() - 1; i++) {
            Point3f p1 = coordinates.get(i);
            Point3f p2 = coordinates.get(i + 1);
            sum += (p2.x - p1.x) * (p2.y + p1.y);
        }

        // Remove last item again
        coordinates.remove(coordinates.size() - 1);

        // The caller's list is back to its original contents here, because the temporary closing
        // point was removed.
        if (sum > 0f) {
            return true;
        } else {
            return false;
        }

    }
}
